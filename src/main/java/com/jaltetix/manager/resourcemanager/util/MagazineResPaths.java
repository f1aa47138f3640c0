/*
 * Builds the lists of resource URLs to download for one magazine issue: page blocks, page
 * thumbnails, zoom tiles and active-data images. The constructor decides from the bought ids
 * whether only the preview pages are covered. loadMagazineResURLs then picks the pages into
 * mPages, and the private loaders read mPages and the shared parser to expand the URL patterns.
 * The first two first-layer URLs and the first two thumbnail URLs are set apart as high-priority
 * URLs, which loadHighPriorityResUrls returns only after loadMagazineResURLs has run.
 */
package com.jaltetix.manager.resourcemanager.util;

import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.data.magazinedata.Page;
import com.jaltetix.data.magazinedata.activedata.ActiveData;
import com.jaltetix.data.magazinedata.activedata.ActiveDataParent;
import com.jaltetix.data.magazinedata.activedata.GalleryActiveData;
import com.jaltetix.data.magazinedata.activedata.GalleryImageData;
import com.jaltetix.data.magazinedata.magazinemobilefull.MagazineMobileFull;
import com.jaltetix.manager.resourcemanager.MagazineResInfo;
import com.jaltetix.misc.DetailLevelPatternParserDefault;
import com.jaltetix.utils.MagazineUtils;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;
import com.jaltetix.utils.ServerSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MagazineResPaths {
    /**
     * May be null, and then the full page list is used even when isPreview is true.
     */
    private List<Integer> mPreviewPagePositions;
    private DetailLevelPatternParserDefault mParser;
    private MagazineMobileFull mMagazineMobileFull;
    /**
     * Reset at the start of each loadMagazineResURLs call, so repeated calls don't pile up URLs;
     * loadThumbnailUrls fills and returns this same list.
     */
    private ArrayList<String> mThumbnailPaths;
    private List<Page> mPages;
    private String mLayoutType;
    /**
     * Null until loadMagazineResURLs first runs, and replaced by a new list on each call.
     */
    private ArrayList<String> mHighPriorityResUrls;
    private int mMagazineTotalResCount;
    /**
     * Set only here in the constructor, when MagazineUtils.isIssuePayable accepts the magazine
     * against the bought ids; otherwise it stays false.
     */
    private boolean isPreview;

    public MagazineResPaths(MagazineMobileFull magazineMobileFull) {
        mParser = new DetailLevelPatternParserDefault();
        mMagazineMobileFull = magazineMobileFull;
        Magazine magazine = magazineMobileFull.getMagazine();
        mPreviewPagePositions = MagazineUtils.getPreviewPagePositions(magazine.getPreviewPages());
        Set<String> boughtMagazineIds = MagazineResInfo.getInstance().getBoughtIds();
        if (MagazineUtils.isIssuePayable(magazine, boughtMagazineIds)) {
            isPreview = true;
        }
    }

    /**
     * Returns the normal-priority URLs and, as side effects, sets mPages, mLayoutType,
     * mThumbnailPaths, mHighPriorityResUrls and the total count; every private loader reads
     * mPages, so the pages must be chosen first.
     */
    public ArrayList<String> loadMagazineResURLs() {
        ArrayList<String> magazineResURLs = new ArrayList<>();

        ArrayList<String> thumbnailUrls = new ArrayList<>();
        ArrayList<String> firstLayerUrls = new ArrayList<>();

        mHighPriorityResUrls = new ArrayList<>();

        if (isPreview && mPreviewPagePositions != null) {
            int lastPreviewPagePos = mPreviewPagePositions.size() - 1;
            mPages = new ArrayList<>();
            // Keeps page 0 plus the pages from preview position index 1 through the last position,
            // inclusive; a cover-only preview, with one position, keeps page 0 alone. Example:
            // positions [0, 3, 5] give pages 0, 3, 4 and 5.
            mPages.add(mMagazineMobileFull.getPages().get(0));
            // Preview positions must lie within the page list, or subList throws
            // IndexOutOfBoundsException.
            mPages.addAll(mMagazineMobileFull.getPages().subList(lastPreviewPagePos > 0 ? mPreviewPagePositions.get(1) : 1, mPreviewPagePositions.get(lastPreviewPagePos) + 1));
        } else {
            mPages = mMagazineMobileFull.getPages();
        }

        Magazine magazine = mMagazineMobileFull.getMagazine();
        long lastModified = magazine.getLastModified();
        mLayoutType = magazine.getLayoutType();
        String baseUrl = magazine.getHrUrl().getBase();
        String blockSuffixFixedUrl = baseUrl + magazine.getHrUrl().getBlockSuffixFixed();
        mThumbnailPaths = new ArrayList<>();

        // In preview the count is one less than mPages, because loadThumbnailUrls adds the first
        // page's thumbnail separately.
        if (isPreview && mPreviewPagePositions != null) {
            thumbnailUrls.addAll(loadThumbnailUrls(magazine.getId(), mPages.size() - 1));
        } else {
            thumbnailUrls.addAll(loadThumbnailUrls(magazine.getId(), mPages.size()));
        }

        String pagePattern;
        // Tablets take the medium page suffix, and other devices the plain one; both are appended
        // to the base URL.
        if (DeviceMetricsUtils.isTablet()) {
            pagePattern = magazine.getHrUrl().getPageSuffixMedium();
        } else {
            pagePattern = magazine.getHrUrl().getPageSuffix();
        }
        pagePattern = baseUrl + pagePattern;
        int magazineHeight = magazine.getHeight();
        firstLayerUrls.addAll(loadSinglePageBlockUrls(pagePattern, lastModified, magazineHeight));

        List<String> subNPThumbnailUrls = new ArrayList<>();
        List<String> subHPThumbnailUrls = new ArrayList<>();
        // The split happens only with more than two URLs; with two or fewer, all of them are high
        // priority and none are normal. Example: 5 thumbnail URLs give 2 high-priority and 3
        // normal.
        if (thumbnailUrls.size() > 2) {
            subHPThumbnailUrls = thumbnailUrls.subList(0, 2);
            subNPThumbnailUrls = thumbnailUrls.subList(2, thumbnailUrls.size());
        } else {
            subHPThumbnailUrls.addAll(thumbnailUrls);
        }
        List<String> subNPFirstLayerUrls = new ArrayList<>();
        List<String> subHPFirstLayerUrls = new ArrayList<>();
        if (firstLayerUrls.size() > 2) {
            subHPFirstLayerUrls = firstLayerUrls.subList(0, 2);
            subNPFirstLayerUrls = firstLayerUrls.subList(2, firstLayerUrls.size());
        } else {
            subHPFirstLayerUrls.addAll(firstLayerUrls);
        }

        // High-priority order is first-layer blocks, then thumbnails.
        mHighPriorityResUrls.addAll(subHPFirstLayerUrls);
        mHighPriorityResUrls.addAll(subHPThumbnailUrls);

        magazineResURLs.addAll(subNPFirstLayerUrls);
        magazineResURLs.addAll(subNPThumbnailUrls);

        // The normal list ends up as the remaining first-layer blocks, the remaining thumbnails,
        // active-data URLs, then zoom tiles.
        magazineResURLs.addAll(loadCurrentPageActiveDataResURL());
        magazineResURLs.addAll(loadZoomLayerTileUrls(blockSuffixFixedUrl, lastModified, magazine.getHeight(),
                                                     magazine.getZ2TileWidth(), magazine.getZ2TileHeight()));

        // Counts both lists, so the total covers everything the issue needs.
        mMagazineTotalResCount = magazineResURLs.size() + mHighPriorityResUrls.size();
        return magazineResURLs;
    }

    /**
     * Returns the field itself, not a copy, and null if loadMagazineResURLs has not run yet.
     */
    public ArrayList<String> loadHighPriorityResUrls() {
        return mHighPriorityResUrls;
    }

    /**
     * Gives one URL per two pages, so pageCount pages from startPos yield ceil(pageCount/2) URLs,
     * plus one start=0 URL in preview. Example: full issue of 5 pages gives starts 0, 2, 4;
     * preview positions [0, 3, 5] give pageCount 3, startPos 3, starts 0, 3, 5.
     */
    private List<String> loadThumbnailUrls(String magazineId, int pageCount) {
        int startPos = 0;
        int itemsOnPage = 1;
        //add the first page. Done only for previews
        if (isPreview && mPreviewPagePositions != null) {
            startPos = mPreviewPagePositions.size() > 1 ? mPreviewPagePositions.get(1).intValue() : 1;
            String url = ServerSetting.url("https://www.jaltetix.com/Frontend/WebService/pageThumbnailList.php?mID=") + magazineId + "&height=400&start=0&num=1";
            mThumbnailPaths.add(url);
        }
        //add the other pages, every second page of the pageCount pages from startPos
        for (int pos = startPos; pos < startPos + pageCount; pos++) {
            String url = ServerSetting.url("https://www.jaltetix.com/Frontend/WebService/pageThumbnailList.php?mID=") + magazineId + "&height=400&start=" + pos + "&num=" +
                    itemsOnPage;
            mThumbnailPaths.add(url);
            // Together with the loop's pos++, this moves pos by two per pass.
            pos += itemsOnPage;
        }
        return mThumbnailPaths;
    }

    /**
     * One page-full URL per position of the given list, each using that page's second-layer type
     * and the list index as the position.
     */
    private ArrayList<String> loadPageFullUrls(String url, long lastModified, List<Page> pages) {
        ArrayList<String> urls = new ArrayList<>();
        for (int pagePosition = 0; pagePosition < pages.size(); pagePosition++) {
            String pagePattern = mParser.pagefullSuffix(url, pagePosition, pages.get(pagePosition).getL2Type(), lastModified);
            urls.add(pagePattern);
        }
        return urls;
    }

    private List<String> loadSinglePageBlockUrls(String url, long lastModified, int magazineHeight) {
        ArrayList<String> singlePageMagazineResURLs = new ArrayList<>();

        for (int pagePosition = 0; pagePosition < mPages.size(); pagePosition++) {
            Page page = mPages.get(pagePosition);
            int pageHeight;
            if (page.getHeight() != 0) {
                pageHeight = page.getHeight();
            } else {
                pageHeight = magazineHeight;
            }
            // Blocks per page are ceil(pageHeight / magazineHeight). Example: page height 2400
            // with issue height 1000 gives 2.4, so 3 blocks with %Y% set to 0, 1 and 2; a page of
            // height 0 gets one block.
            float magazinesInPageFloat = (float) pageHeight / magazineHeight;
            int magazinesInPageInt = (int) Math.ceil(magazinesInPageFloat);
            // the reader's page blocks: its page number, %TYPE% as is, %Y% the block
            String suffixUrl = mParser.parse(url, page.getNumber(), page.getL1Type(), lastModified);
            for (int i = 0; i < magazinesInPageInt; i++) {
                singlePageMagazineResURLs.add(suffixUrl.replace("%Y%", Integer.toString(i)));
            }
        }
        return singlePageMagazineResURLs;
    }

    /**
     * For each page in mPages, emits a z2X by z2Y grid of block URLs, row by row, from its
     * page-full suffix with the first-layer type.
     */
    private ArrayList<String> loadPageTileResURL(String url, long lastModified, int z2X, int z2Y) {
        ArrayList<String> tilesResURL = new ArrayList<>();
        for (int pagePosition = 0; pagePosition < mPages.size(); pagePosition++) {
            String l1Type = mPages.get(pagePosition).getL1Type();
            String pageSuffix = mParser.pagefullSuffix(url, pagePosition, l1Type, lastModified);
            for (int y = 0; y < z2Y; y++) {
                for (int x = 0; x < z2X; x++) {
                    tilesResURL.add(mParser.blockSuffix(pageSuffix, y, x));
                }
            }
        }
        return tilesResURL;
    }

    private ArrayList<String> loadZoomLayerTileUrls(String url, long lastModified, int magazineHeight, int tileWidth, int tileHeight) {
        ArrayList<String> tilesResURL = new ArrayList<>();
        for (int pagePosition = 0; pagePosition < mPages.size(); pagePosition++) {
            Page page = mPages.get(pagePosition);
            // the reader's zoom tiles: its page number, the second layer's type
            String pageSuffix = mParser.parse(url, page.getNumber(), page.getL2Type(), lastModified);
            int pageWidth = page.getWidth();
            int imgL2W = page.getL2Width();
            int pageHeight;
            // a page height of 0 stands for the issue height
            if (mLayoutType.equals("single_spread") && page.getHeight() != 0) {
                pageHeight = page.getHeight();
            } else {
                pageHeight = magazineHeight;
            }
            // Scales the page height to the second-layer width, then counts tiles by rounding up.
            // Example: L2 width 2000, page 1000x1500, tiles 512x512 give height 3000, z2X 4, z2Y
            // 6, so 24 tiles, row by row.
            int imgHz2 = (int) (imgL2W * ((double) pageHeight / pageWidth));
            int z2X = (int) Math.ceil((double) imgL2W / tileWidth);
            int z2Y = (int) Math.ceil((double) imgHz2 / tileHeight);

            for (int y = 0; y < z2Y; y++) {
                for (int x = 0; x < z2X; x++) {
                    tilesResURL.add(mParser.blockSuffix(pageSuffix, y, x));
                }
            }
        }
        return tilesResURL;
    }

    /**
     * Walks every page's active-data list, skipping null data or lists, and collects the image URL
     * of each gallery image plus the thumbnail URL of types 12 and 14; other types add nothing.
     */
    private ArrayList<String> loadCurrentPageActiveDataResURL() {
        ArrayList<String> paths = new ArrayList<>();
        for (int pagePosition = 0; pagePosition < mPages.size(); pagePosition++) {
            ActiveData activeDatas = mPages.get(pagePosition).getActiveData();
            if (activeDatas != null) {
                List<ActiveDataParent> activeDataList = activeDatas.getList();
                if (activeDataList != null) {
                    for (int i = 0; i < activeDataList.size(); i++) {
                        ActiveDataParent activeData = activeDataList.get(i);
                        int activeDataType = activeData.getActiveDataType();
                        // 15: gallery active data
                        if (activeDataType == 15) {
                            ArrayList<GalleryImageData> galleryImageDatas = ((GalleryActiveData) activeData).getGalleryImageData();
                            if (galleryImageDatas != null) {
                                for (int j = 0; j < galleryImageDatas.size(); j++) {
                                    // Gallery images without an active-data URL are skipped.
                                    if (galleryImageDatas.get(j).getActiveDataUrl() != null) {
                                        paths.add(galleryImageDatas.get(j).getActiveDataUrl().getPath(""));
                                    }
                                }
                            }
                        } else if (activeDataType == 12 || activeDataType == 14) {
                            paths.add(activeData.getThumbnailURL());
                        }
                    }
                }
            }
        }
        return paths;
    }


    /**
     * Rebuilds all lists on each call, replacing mPages and the high-priority list, to count them.
     */
    public int getMagazineResTotalCount() {
        loadMagazineResURLs();
        return mMagazineTotalResCount;
    }
}
