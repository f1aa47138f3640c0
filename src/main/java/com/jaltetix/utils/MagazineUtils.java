/*
 * Static magazine helpers: parse a preview page range into page positions, classify issues by
 * volume text, price, purchases and subscriptions, fit a page size to a window, read layout flags
 * and find a magazine's index by id.
 */
package com.jaltetix.utils;

import android.text.TextUtils;

import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.data.magazinedata.MagazineSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MagazineUtils {

    /**
     * Returns null for null or empty input. "a-b" gives 0 followed by a-1 through b-1, so "3-5"
     * gives [0, 2, 3, 4]; "3" alone leaves the upper limit 0 and gives [0].
     */
    public static List<Integer> getPreviewPagePositions(String strPreviewPages) {
        List<Integer> previewPagePositions = null;

        if (!TextUtils.isEmpty(strPreviewPages)) {
            int[] pagesLimits = new int[2];
            String[] pagesStrLimits = strPreviewPages.split("-");
            int i;

            for (i = 0; i < pagesStrLimits.length; i++) {
                pagesLimits[i] = Integer.parseInt(pagesStrLimits[i]);
            }

            int previewPageCount = pagesLimits[1] - pagesLimits[0] + 1;

            previewPagePositions = new ArrayList<>();
            previewPagePositions.add(0);

            for (i = 0; i < previewPageCount; i++) {
                previewPagePositions.add((pagesLimits[0] - 1) + i);
            }
        }

        return previewPagePositions;
    }

    //Todo find better way to distinguish Huffington
    public static boolean isHuffingtonNewIssues(String volume) {
        String strNumber = "";
        if (volume.contains(" ")) {
            String[] volumeArray = volume.split(" ");
            if (volumeArray.length >1) {
                strNumber = volumeArray[1];
                if (strNumber.contains("-")) {
                    String[] numberArray = strNumber.split("-");
                    if (numberArray.length>1) {
                        strNumber = numberArray[1];
                    }
                }
            }
            if (!strNumber.equals("") && Integer.parseInt(strNumber) > 147) {
                return true;
            }
        }
        return false;
    }
    /**
     * A null issue counts as payable; a zero price or an id in boughtMagazineIds makes it free to
     * read.
     */
    public static boolean isIssuePayable(Magazine issue, Set<String> boughtMagazineIds) {
        boolean payable = true;
        if (issue != null) {
            String magazineId = issue.getId();
            boolean isFree = issue.getInAppPrice() == 0;
            if (isFree || (boughtMagazineIds != null && boughtMagazineIds.contains(magazineId))) {
                payable = false;
            }
        }
        return payable;
    }
    /**
     * Same rule as isIssuePayable, keyed by the issue's set id against subscribed sets.
     */
    public static boolean isMagazineSubscribable(Magazine issue, Set<String> subscribeSetIds) {
        boolean subscribable = true;
        if (issue != null) {
            String magazineSetId = issue.getSetID();
            boolean isFree = issue.getInAppPrice() == 0;
            if (isFree || (subscribeSetIds != null && subscribeSetIds.contains(magazineSetId))) {
                subscribable = false;
            }
        }
        return subscribable;
    }
    /**
     * With isAlignSmall false the larger ratio wins, filling the window; with true the smaller
     * wins, fitting inside it. Example: window 1000x800, page 500x800: false gives 1000x1600, true
     * gives 500x800. Sizes are truncated, and a zero scale falls back to 1.
     */
    public static MagazineSize getMagazineOptimalSize(int windowWidth, int windowHeight, int magazineWidth, int magazineHeight, boolean isAlignSmall) {
        double heightRatio = (float) windowHeight / magazineHeight;
        double widthRatio = (float) windowWidth / magazineWidth;
        double ratio = isAlignSmall ? heightRatio / widthRatio : widthRatio / heightRatio;

        int width, height;
        float multi;
        if (ratio > 1) {
            multi = (float) windowWidth / magazineWidth;
            if (multi == 0) {
                multi = 1;
            }
            width = (int) (magazineWidth * multi);
            height = (int) (magazineHeight * multi);
        } else {
            multi = (float) windowHeight / magazineHeight;
            if (multi == 0) {
                multi = 1;
            }
            width = (int) (magazineWidth * multi);
            height = (int) (magazineHeight * multi);
        }
        return MagazineSize.getInstance(width, height);
    }
    public static boolean isPagePerPageMode(Magazine magazine) {
        // Constant first, so a null mode yields false rather than throwing.
        return "page_per_page".equals(magazine.getPageTransitionMode());
    }
    public static boolean isDoubleSpreadMode(Magazine magazine) {
        return "double_spread".equals(magazine.getLayoutType());
    }

    public static boolean isDoubleSpreadMode(com.jaltetix.models.jcsip.Magazine magazine) {
        return "double_spread".equals(magazine.layoutType);
    }
    /**
     * Returns -1 when no id matches; the match's position comes from indexOf, which uses equals.
     */
    public static int findIndexByMagazineId(List<Magazine> magazines, Magazine mag) {
        String magazineId = mag.getId();

        int index = -1;
        for (Magazine m : magazines) {
            if (magazineId.equals(m.getId())) {
                index = magazines.indexOf(m);
                break;
            }
        }
        return index;
    }
}
