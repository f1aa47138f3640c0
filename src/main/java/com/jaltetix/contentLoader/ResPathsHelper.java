/*
 * Turns an issue's MagazineMobileFull into one download list of URLs. The constructor decides
 * preview mode, and loadMagazineResURLs then puts the chosen pages into mPages, which most loaders
 * read directly, so it must be set before they run. Thumbnail and first-layer lists are built
 * separately and the first two entries of each are moved to the front. Gallery and video URLs
 * follow, then zoom-layer tiles. Each static call builds a fresh helper, so no state carries over
 * between issues.
 */
package com.jaltetix.contentLoader;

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

/**
 * Builds the ordered list of URLs for an issue: first-layer images and thumbnails first, then
 * gallery images and video thumbnails, then zoom tiles.
 */
public class ResPathsHelper {

    /**
     * Passed to getPath of every gallery image when its URL is built.
     */
    public static String GALLERY_SCALE_DOWN_PREFIX = "_3";
    /**
     * Expands the issue's URL patterns into per-page and per-tile file names.
     */
    private DetailLevelPatternParserDefault mParser = new DetailLevelPatternParserDefault();
    private String mLayoutType;

    /**
     * Pages whose resources are listed, filled in loadMagazineResURLs with either the preview
     * subset or the issue's full page list.
     */
    private List<Page> mPages;
    private MagazineMobileFull mMagazineMobileFull;
    /**
     * May be null; each preview branch checks it, and when it is null the full page list is used
     * even for a payable issue.
     */
    private List<Integer> mPreviewPagePositions;
    private boolean isPreview;

    /**
     * Reset in loadMagazineResURLs and filled by loadThumbnailUrls, which returns this same list.
     */
    private ArrayList<String> mThumbnailPaths;

    private ResPathsHelper(MagazineMobileFull magazineMobileFull){
        this.mMagazineMobileFull = magazineMobileFull;
        Magazine magazine = magazineMobileFull.getMagazine();

        mPreviewPagePositions = MagazineUtils.getPreviewPagePositions(magazine.getPreviewPages());
        Set<String> boughtIds = MagazineResInfo.getInstance().getBoughtIds();
        // A payable issue that is not bought is handled as a preview.
        if(MagazineUtils.isIssuePayable(magazine,boughtIds)){
            isPreview = true;
        }
    }

    /**
     * Entry point that creates a new helper for every call.
     */
    static ArrayList<String> getAllMagazineResURLs(MagazineMobileFull magazineMobileFull){
        ResPathsHelper helper = new ResPathsHelper(magazineMobileFull);
        return helper.loadMagazineResURLs();
    }


    private ArrayList<String> loadMagazineResURLs() {
        ArrayList<String> magazineResURLs = new ArrayList<>();
        ArrayList<String> thumbnailUrls = new ArrayList<>();
        ArrayList<String> firstLayerUrls = new ArrayList<>();

        // Index 1 of mPreviewPagePositions is the first preview page and the last entry is the
        // last one; a cover-only preview has no index 1 and adds no other page. The +1 makes the
        // end inclusive. For example, get(1)=3 and last=5 give pages 0, 3, 4 and 5.
        if(isPreview && mPreviewPagePositions != null){
            // Index of the last preview position; 0 means only one entry exists.
            int lastPreviewPagePos = mPreviewPagePositions.size() - 1;
            // Preview: the first page plus the range of preview pages.
            mPages = new ArrayList<>();
            mPages.add(mMagazineMobileFull.getPages().get(0));
            mPages.addAll(mMagazineMobileFull.getPages().subList(lastPreviewPagePos > 0 ? mPreviewPagePositions.get(1) : 1, mPreviewPagePositions.get(lastPreviewPagePos) + 1));
        } else {
            mPages = mMagazineMobileFull.getPages();
        }

        Magazine magazine = mMagazineMobileFull.getMagazine();

        long lastModified = magazine.getLastModified();
        mLayoutType = magazine.getLayoutType();

        final String baseUrl = magazine.getHrUrl().getBase();
        // Zoom tiles use this fixed block suffix, not the page or full suffix.
        final String blockSuffixFixedUrl = baseUrl + magazine.getHrUrl().getBlockSuffixFixed();

        // Cleared here because loadThumbnailUrls appends to this field and returns it.
        mThumbnailPaths = new ArrayList<>();

        // Thumbnail url load
        if(isPreview && mPreviewPagePositions != null){
            // One is subtracted because loadThumbnailUrls adds the first page's thumbnail
            // separately in preview.
            thumbnailUrls.addAll(loadThumbnailUrls(magazine.getId(), mPages.size()-1));
        } else {
            // Non-preview gives one URL per two pages; for example, 10 pages give starts 0, 2, 4,
            // 6 and 8.
            thumbnailUrls.addAll(loadThumbnailUrls(magazine.getId(), mPages.size()));
        }

        // First layer url load
        if(mLayoutType.equals("single_spread")){
            // single_spread issues list block images per page, split by page height; other layouts
            // list one full-page image per page.
            String pageSuffixUrl = baseUrl + magazine.getHrUrl().getPageSuffix();
            final int magazineHeight = magazine.getHeight();
            firstLayerUrls.addAll(loadSinglePageBlockUrls(pageSuffixUrl, lastModified, magazineHeight));
        } else {
            firstLayerUrls.addAll(loadPageFullUrls(baseUrl, magazine.getHrUrl().getFullSuffix(), lastModified, mPages));
        }

        List<String> subHPThumbnailUrls = new ArrayList<>();
        List<String> subNPThumbnailUrls = new ArrayList<>();

        // The first two entries of each list form the high-priority group. With more than two,
        // subList views split the list; with two or fewer, all of them go into the high-priority
        // part and the rest stays empty.
        if(thumbnailUrls.size() > 2){
            subHPThumbnailUrls = thumbnailUrls.subList(0, 2);
            subNPThumbnailUrls = thumbnailUrls.subList(2, thumbnailUrls.size());
        } else {
            subHPThumbnailUrls.addAll(thumbnailUrls);
        }

        List<String> subNPFirstLayerUrls = new ArrayList<>();
        List<String> subHPFirstLayerUrls = new ArrayList<>();

        if(firstLayerUrls.size() > 2){
            subHPFirstLayerUrls = firstLayerUrls.subList(0, 2);
            subNPFirstLayerUrls = firstLayerUrls.subList(2, firstLayerUrls.size());
        } else {
            subHPFirstLayerUrls.addAll(firstLayerUrls);
        }

        // Resulting order is two first-layer URLs, two thumbnails, then the remaining first-layer
        // URLs and thumbnails. For 5 first-layer URLs F0 to F4 and 3 thumbnails T0 to T2 this
        // gives F0, F1, T0, T1, F2, F3, F4, T2.
        magazineResURLs.addAll(subHPFirstLayerUrls);
        magazineResURLs.addAll(subHPThumbnailUrls);
        magazineResURLs.addAll(subNPFirstLayerUrls);
        magazineResURLs.addAll(subNPThumbnailUrls);

        // Gallery image and video thumbnail urls
        magazineResURLs.addAll(loadCurrentPageActiveDataResURL());

        // Zoom tiles come last, after the gallery and video URLs.
        magazineResURLs.addAll(loadZoomLayerTileUrls(blockSuffixFixedUrl, lastModified, magazine.getHeight(),magazine.getZ2TileWidth(), magazine.getZ2TileHeight()));

        return magazineResURLs;
    }

    /**
     * One thumbnail URL is built for every second page of the pageSize pages from startPos. For
     * example, startPos 0 and pageSize 6 give starts 0, 2 and 4, and startPos 3 and pageSize 3
     * give 3 and 5. The returned list is mThumbnailPaths itself.
     */
    private List<String> loadThumbnailUrls(String mID, int pageSize) {
        // pageCount stays 1, so every URL carries num=1 and differs only in its start value.
        int startPos = 0;
        int pageCount = 1;

        if(isPreview && mPreviewPagePositions != null){
            // Starts at the first preview page, matching the subList start in loadMagazineResURLs;
            // a cover-only preview starts at 1.
            startPos = mPreviewPagePositions.size() > 1 ? mPreviewPagePositions.get(1) : 1;
            // In preview mode the cover's thumbnail, with start=0, goes in first.
            String url = ServerSetting.url("https://www.publisher.example/Frontend/WebService/pageThumbnailList.php?mID=") + mID + "&height=400&start=" + 0 + "&num=" + pageCount;
            mThumbnailPaths.add(url);
        }

        for (int i = startPos; i < startPos + pageSize; i += 2) {
            String url = ServerSetting.url("https://www.publisher.example/Frontend/WebService/pageThumbnailList.php?mID=") + mID + "&height=400&start=" + i + "&num=" + pageCount;
            mThumbnailPaths.add(url);
        }

        return mThumbnailPaths;
    }


    /**
     * One URL per page, in order: baseUrl plus the suffix the parser builds from the pattern, the
     * page number, its L2 type and lastModified.
     */
    private ArrayList<String> loadPageFullUrls(String baseUrl, String pattern, long lastModified, List<Page> pages) {
        ArrayList<String> pageUrls = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            String pagePattern = mParser.pagefullSuffix(pattern, pages.get(i).getNumber(), pages.get(i).getL2Type(), lastModified);
            pageUrls.add(baseUrl + pagePattern);
        }
        return pageUrls;
    }


    private List<String> loadSinglePageBlockUrls(String url, long lastModified, int magazineHeight){
        List<String> singlePageMagazineResURLs = new ArrayList<>();

        // Tablets get the parser's second-layer pattern, other devices the plain one.
        boolean isTablet = DeviceMetricsUtils.isTablet();

        for (int i = 0; i < mPages.size(); i++){
            Page page = mPages.get(i);

            int pageHeight;

            // A page height of 0 falls back to the issue height, which gives one block.
            if(page.getHeight() != 0)
                pageHeight = page.getHeight();
            else pageHeight = magazineHeight;

            // Number of blocks for the page: a page height of 2500 over an issue height of 1000 is
            // 2.5, rounded up to 3, so %Y% is replaced with 0, 1 and 2.
            float magazinesInPageFloat = (float) pageHeight / magazineHeight;
            int magazinesInPageInt = (int) Math.ceil(magazinesInPageFloat);

            String singlePageTilePattern;
            if(isTablet)
                singlePageTilePattern  = mParser.parseSecondLayer(url, page.getNumber(), page.getL1Type(), lastModified);
            else singlePageTilePattern  = mParser.parse(url, page.getNumber(), page.getL1Type(), lastModified);

            for (int j = 0; j < magazinesInPageInt; j++) {
                singlePageMagazineResURLs.add(singlePageTilePattern.replace("%Y%", Integer.toString(j)));
            }
        }
        return singlePageMagazineResURLs;
    }

    private ArrayList<String> loadPageTileResURL(String url, long lastModified, int z2X, int z2Y) {
        ArrayList<String> tilesResURL = new ArrayList<>();
        for (int k = 0; k < mPages.size(); k++) {
            String tilePattern = mParser.parse(url, k, mPages.get(k).getL1Type(), lastModified);

            for (int j = 0; j < z2Y; j++) {
                for (int i = 0; i < z2X; i++) {
                    String fileName = mParser.blockSuffix(tilePattern, j, i);
                    tilesResURL.add(fileName);
                }
            }
        }
        return tilesResURL;
    }


    private ArrayList<String> loadZoomLayerTileUrls(String url, long lastModified, int magazineHeight, int tileWidth, int tileHeight) {
        ArrayList<String> tilesResURL = new ArrayList<>();

        for (int k = 0; k < mPages.size(); k++) {

            Page page = mPages.get(k);

            // the reader's tiles: its page number and the second layer's type
            String tilePattern = mParser.parse(url, page.getNumber(), page.getL2Type(), lastModified);

            int pageWidth = page.getWidth();

            int l2Width = page.getL2Width();

            int pageHeight;

            // "single_spread" uses each page's own height, where the page has one. Other layouts
            // use the issue height.
            if (mLayoutType.equals("single_spread") && page.getHeight() != 0) {
                pageHeight = page.getHeight();
            } else {
                pageHeight = magazineHeight;
            }

            // Applies the page's aspect ratio to the L2 width and truncates: l2Width 2000 on a
            // page 1000 wide and 1500 high gives l2Height 3000.
            int l2Height = (int) ((double) l2Width * ((double) pageHeight / (double) pageWidth));

            // Tiles per row and per column are rounded up so a partial tile still counts; with 512
            // by 512 tiles that example gives 4 columns and 6 rows, or 24 URLs.
            int z2X = (int) Math.ceil((double) l2Width / (double) tileWidth);
            int z2Y = (int) Math.ceil((double) l2Height / (double) tileHeight);

            // Rows come first: blockSuffix gets the row j, then the column i.
            for (int j = 0; j < z2Y; j++) {
                for (int i = 0; i < z2X; i++) {
                    String fileName = mParser.blockSuffix(tilePattern, j, i);
                    tilesResURL.add(fileName);
                }
            }

        }
        return tilesResURL;
    }

    private ArrayList<String> loadCurrentPageActiveDataResURL() {
        ArrayList<String> paths = new ArrayList<>();

        // Walks all listed pages and skips any level that is null.
        for (int j = 0; j < mPages.size(); j++) {
            ActiveData activeDatas = mPages.get(j).getActiveData();
            if (activeDatas != null) {
                List<ActiveDataParent> activeDataList = activeDatas.getList();
                if (activeDataList != null) {
                    for (int i = 0; i < activeDataList.size(); i++) {
                        ActiveDataParent activeData = activeDataList.get(i);
                        // 15 marks a gallery
                        if (activeData.getActiveDataType() == 15) {
                            // Each gallery image with a URL adds one path; images without one are
                            // skipped.
                            GalleryActiveData activeDataGallery = (GalleryActiveData) activeData;
                            ArrayList<GalleryImageData> galleryImageDatas = activeDataGallery.getGalleryImageData();
                            if (galleryImageDatas != null) {
                                for (int k = 0; k < galleryImageDatas.size(); k++) {
                                    if (galleryImageDatas.get(k).getActiveDataUrl() != null) {
                                        paths.add(galleryImageDatas.get(k).getActiveDataUrl().getPath(GALLERY_SCALE_DOWN_PREFIX));
                                    }
                                }
                            }
                        } else if (activeData.getActiveDataType() == 12 || activeData.getActiveDataType() == 14) {
                            // video and YouTube thumbnails, as the download service fetches them
                            paths.add(activeData.getThumbnailURL());
                        }
                    }
                }
            }
        }
        return paths;
    }

}
