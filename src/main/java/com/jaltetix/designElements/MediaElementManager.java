/*
 * Builds and manages the on-page media elements for a one- or two-page spread. The constructor
 * gathers the active data of both pages into one list, left page first. drawActiveData turns each
 * entry into a MediaElement by its type code and adds it to the TileView. It also counts the
 * elements that must draw before the spread is ready, and reports ready through the manager
 * callback once all of them have called back. Clicks, visibility, pause, resume and destroy are
 * passed on to every element. Clicks and activation use the detail manager that drawActiveData
 * stores, so drawing must come first.
 */
package com.jaltetix.designElements;

import android.content.Context;
import android.graphics.Rect;

import com.jaltetix.constants.ActiveDataType;
import com.jaltetix.data.magazinedata.Page;
import com.jaltetix.data.magazinedata.activedata.ActiveData;
import com.jaltetix.data.magazinedata.activedata.ActiveDataParent;
import com.jaltetix.data.magazinedata.activedata.GalleryActiveData;
import com.jaltetix.data.magazinedata.activedata.HotSpotActiveData;
import com.jaltetix.data.magazinedata.activedata.VideoActiveData;
import com.jaltetix.data.magazinedata.activedata.VimeoActiveData;
import com.jaltetix.data.magazinedata.activedata.YoutubeActiveData;
import com.jaltetix.data.magazinedata.activedata.plugins.CallBackData;
import com.jaltetix.data.magazinedata.activedata.plugins.FbSharePluginData;
import com.jaltetix.data.magazinedata.activedata.plugins.FeedbackPluginData;
import com.jaltetix.data.magazinedata.activedata.plugins.PluginDataParent;
import com.jaltetix.data.magazinedata.activedata.plugins.RatingData;
import com.jaltetix.data.magazinedata.activedata.plugins.ShoutBoxData;
import com.jaltetix.data.magazinedata.activedata.plugins.SubscribeFormData;
import com.jaltetix.designElements.hotspots.HotspotCall;
import com.jaltetix.designElements.hotspots.HotspotMailTo;
import com.jaltetix.designElements.hotspots.HotspotMoveToPage;
import com.jaltetix.designElements.hotspots.HotspotPopupHtml;
import com.jaltetix.designElements.hotspots.HotspotPopupImage;
import com.jaltetix.designElements.hotspots.HotspotPopupVideo;
import com.jaltetix.designElements.hotspots.HotspotPopupVimeo;
import com.jaltetix.designElements.hotspots.HotspotPopupYouTube;
import com.jaltetix.designElements.hotspots.HotspotSubscription;
import com.jaltetix.designElements.hotspots.HotspotWeb;
import com.jaltetix.designElements.media.AudioElement;
import com.jaltetix.designElements.media.AudioPlayableElement;
import com.jaltetix.designElements.media.Gallery;
import com.jaltetix.designElements.media.InlineVideo;
import com.jaltetix.designElements.media.InlineVimeo;
import com.jaltetix.designElements.media.InlineYoutube;
import com.jaltetix.designElements.media.SoundCloudElement;
import com.jaltetix.designElements.media.SoundElement;
import com.jaltetix.designElements.plugins.FacebookSharePlugin;
import com.jaltetix.designElements.plugins.callback.CallBackPlugin;
import com.jaltetix.designElements.plugins.feedback.FeedBackPlugin;
import com.jaltetix.designElements.plugins.rating.RatingPlugin;
import com.jaltetix.designElements.plugins.shoutBox.ShoutBoxPlugin;
import com.jaltetix.designElements.plugins.subscribe.SubscribePlugin;
import com.jaltetix.reader.tileView.TileView;
import com.jaltetix.reader.tileView.detail.DetailLevelManager;

import java.util.ArrayList;
import java.util.List;

public class MediaElementManager {
    /**
     * Combined active data of both pages, left-page entries before right-page ones; it is fixed in
     * the constructor.
     */
    private List<ActiveDataParent> mDataParents;
    /**
     * Elements in the order they were built; handleElementClick searches it from the end.
     */
    private List<MediaElement> mMediaElementList = new ArrayList<>();
    /**
     * Gates activateElements and onResume, and lets a hide call notify elements only once.
     */
    private boolean isPageVisible;
    /**
     * Number of elements given mMediaElementsCallBack; the spread is ready once
     * mReadyElementsCount reaches this.
     */
    private int mMandatoryDrawElementsCount;
    private int mReadyElementsCount;

    private MediaElement.ManagerCallBack mManagerCallBack;
    /**
     * Last audio element that reported play; it is force-stopped when a different one starts.
     */
    private AudioPlayableElement mCurrentPlayingElement;
    private Page mLeft;
    private Page mRight;

    /**
     * Null until drawActiveData runs, and while it is null actionActivate and onResume do nothing.
     */
    private DetailLevelManager mDetailManager;

    /**
     * store MediaElement list from two page (left and right one)
     *
     * @param left
     * @param right
     * @param managerCallBack
     */
    public MediaElementManager(final Page left, final Page right, final MediaElement.ManagerCallBack managerCallBack) {
        mLeft = left;
        mRight = right;
        mDataParents = getCurrentPageActiveDatas(left, right);
        mManagerCallBack = managerCallBack;
    }

    public void drawActiveData(TileView drawLayout, MediaElement.SizeDetailBox pageDetailBox) {
        mDetailManager = drawLayout.getDetailLevelManager();
        for (final ActiveDataParent activeData : mDataParents) {
            // newMediaElement returns null for unsupported type codes, so those entries get no
            // element.
            final MediaElement element = newMediaElement(drawLayout.getContext(), pageDetailBox, activeData);
            if (element != null) {
                // Only mandatory-draw elements get the counting callback, so only their ready
                // calls move the count.
                if (element.isNeedMandatoryDraw()) {
                    element.setManagerCallBack(mMediaElementsCallBack);
                    mMandatoryDrawElementsCount++;
                }
                mMediaElementList.add(element);
                // Resizable elements also get the layout so they can pass multi-touch gestures to
                // it; all others go to the scaling list.
                if (element instanceof ResizableElement) {
                    ((ResizableElement) element).setZoomPanLayout(drawLayout);
                    drawLayout.addResizableMediaElement(element);
                } else {
                    drawLayout.addScalingMediaElement(element);
                }
            }
        }
        // With no mandatory elements no element ready call will ever come, so the manager reports
        // ready itself.
        if (mMandatoryDrawElementsCount == 0) {
            mManagerCallBack.ready();
        }
        drawLayout.updateLayout();
    }

    public boolean isActiveState() {
        // True when either page has any active data, even if none of it maps to a supported
        // element.
        return !mDataParents.isEmpty();
    }

    private MediaElement newMediaElement(Context context,
                                         MediaElement.SizeDetailBox pageDetailBox,
                                         ActiveDataParent rowElement) {
        MediaElement mediaElement = null;
        // Maps the data's type code to an element class; a code without a case leaves the result
        // null. Code 0 goes through newWrappedHotspot.
        switch (rowElement.getActiveDataType()) {
            case 0:
                mediaElement = newWrappedHotspot(context, pageDetailBox, (HotSpotActiveData) rowElement);
                break;
            case 15:
                mediaElement = new Gallery(context, (GalleryActiveData) rowElement, pageDetailBox);
                break;
            case 12:
                mediaElement = new InlineVideo(context, (VideoActiveData) rowElement, pageDetailBox);
                break;
            case 13:
                mediaElement = new InlineVimeo(context, (VimeoActiveData) rowElement, pageDetailBox);
                break;
            case 14:
                mediaElement = new InlineYoutube(context, (YoutubeActiveData) rowElement, pageDetailBox);
                break;
            case 17:
                // Both audio types share mAudioCallBack, so starting one stops whichever was
                // playing before.
                mediaElement = new SoundElement(context, (AudioElement) rowElement, pageDetailBox);
                ((AudioPlayableElement) mediaElement).setAudioCallBack(mAudioCallBack);
                break;
            case 16:
                mediaElement = new SoundCloudElement(context, (AudioElement) rowElement, pageDetailBox);
                ((AudioPlayableElement) mediaElement).setAudioCallBack(mAudioCallBack);
                break;
            case 18:
                mediaElement = new FacebookSharePlugin(context, (FbSharePluginData) rowElement, pageDetailBox);
                break;
            case 19:
                ((PluginDataParent) rowElement).init();
                mediaElement = new FeedBackPlugin(context, (FeedbackPluginData) rowElement, pageDetailBox);
                break;
            case 20:
                ((PluginDataParent) rowElement).init();
                mediaElement = new RatingPlugin(context, (RatingData) rowElement, pageDetailBox);
                break;
            case 21:
                ((PluginDataParent) rowElement).init();
                mediaElement = new ShoutBoxPlugin(context, (ShoutBoxData) rowElement, pageDetailBox);
                break;
            case 22:
                ((PluginDataParent) rowElement).init();
                mediaElement = new CallBackPlugin(context, (CallBackData) rowElement, pageDetailBox);
                break;
            case 23:
                ((PluginDataParent) rowElement).init();
                mediaElement = new SubscribePlugin(context, (SubscribeFormData) rowElement, pageDetailBox);
                break;
            default:
                break;
        }
        return mediaElement;
    }

    private MediaElement newWrappedHotspot(Context context,
                                           MediaElement.SizeDetailBox pageDetailBox,
                                           HotSpotActiveData rowElement) {
        MediaElement mediaElement = null;
        // Only hotspots whose shape is "rect" produce an element; any other shape returns null.
        if (rowElement.getShape().equals("rect")) {
            // The hotspot kind comes from the link; kinds without a case, such as 7, return null.
            final int hotSpotType = ActiveDataType.getHotSpotType(rowElement.getLink());
            switch (hotSpotType) {
                case 1:
                    mediaElement = new HotspotWeb(context, rowElement, pageDetailBox);
                    break;
                case 2:
                    mediaElement = new HotspotMoveToPage(context, rowElement, pageDetailBox);
                    break;
                case 3:
                    mediaElement = new HotspotMailTo(context, rowElement, pageDetailBox);
                    break;
                case 4:
                    mediaElement = new HotspotPopupHtml(context, rowElement, pageDetailBox);
                    break;
                case 8:
                    mediaElement = new HotspotPopupVideo(context, rowElement, pageDetailBox);
                    break;
                case 9:
                    mediaElement = new HotspotPopupImage(context, rowElement, pageDetailBox);
                    break;
                case 10:
                    mediaElement = new HotspotSubscription(context, rowElement, pageDetailBox);
                    break;
                case 11:
                    mediaElement = new HotspotCall(context, rowElement, pageDetailBox);
                    break;
                case 6:
                    mediaElement = new HotspotPopupVimeo(context, rowElement, pageDetailBox);
                    break;
                case 5:
                    mediaElement = new HotspotPopupYouTube(context, rowElement, pageDetailBox);
                    break;
                default:
                    break;
            }

        }
        return mediaElement;
    }

    /**
     * Returns the live list itself, so callers see later additions.
     */
    public List<MediaElement> getMediaElementList() {
        return mMediaElementList;
    }

    /**
     * find clicked MediaElement from clickable MediaElement list
     *
     * @param XScreenPoint x point on the screen relative to zoom level points relative to virtual map
     * @param YScreenPoint y point on the screen relative to zoom level points relative to virtual map
     * @return is Element clicked
     */
    public boolean handleElementClick(final int XScreenPoint, final int YScreenPoint) {
        int size = mMediaElementList.size();

        // Walks backwards so that when element rects overlap, the last-added element that holds
        // the point takes the click.
        for (int i = size - 1; i > -1; i--) {
            final MediaElement clickableMediaElement = mMediaElementList.get(i);
            // Screen point to base-level map point: x 450 at scale 1.5 gives 300; the int cast
            // drops any fraction.
            int XMapPoint = (int) (XScreenPoint / mDetailManager.getScale());
            int YMapPoint = (int) (YScreenPoint / mDetailManager.getScale());
            Rect clickableMediaElementRect = clickableMediaElement.getCurrentElementDrawAreaRect();
            if (clickableMediaElementRect.contains(XMapPoint, YMapPoint)) {
                // The element gets the point relative to its own rect: map x 300 with rect.left
                // 200 arrives as 100.
                clickableMediaElement.clickEvent(XMapPoint - clickableMediaElementRect.left,
                        YMapPoint - clickableMediaElementRect.top);
                return true;
            }
        }
        return false;
    }

    /**
     * go through the MediaElement list and activate them if it is in viewport,
     * only while the page is visible.
     */
    public void activateElements() {
        // Does nothing while the page is hidden, so viewport changes on a hidden spread activate
        // no element.
        if (isPageVisible) {
            actionActivate();
        }
    }

    /**
     * mark the page visible and activate the elements of the first page.
     */
    public void activateFirstPage() {
        isPageVisible = true;
        // Treats the spread as page 0 for the elements' visibility handling.
        setPageVisibility(0, true);
    }

    /**
     * get zoom detail level from TileView zoom instance.
     * get view port rect from tileZoom to scale from zoom level viewport to baseDetail level views (100% scale viewport)
     * after get zoom photo draw area coordinates.
     */
    private void actionActivate() {
        // Skipped until drawActiveData has stored the detail manager.
        if (mDetailManager != null) {
            // A copy is needed because scaleRect changes the rect in place.
            final Rect viewport = mDetailManager.getCopyOfComputedViewport();
            scaleRect(viewport, mDetailManager.getScale());
            /**
             * check MediaElement to see is it belong to the current zoom level
             * if it is it started activate itself
             */
            for (MediaElement element : mMediaElementList) {
                // Each element checks itself against the base-level viewport and activates if it
                // belongs there.
                element.findElementsForActivate(viewport);
            }
        }
    }

    private void scaleRect(final Rect viewport, final double scale) {
        // Compound assignment casts back to int, so each edge is truncated: a left of 301 at scale
        // 2.0 becomes 150.
        viewport.left /= scale;
        viewport.right /= scale;
        viewport.top /= scale;
        viewport.bottom /= scale;
    }

    /**
     * get visible page view manager update all of it Media element with visibility state.
     *
     * @param pageNumber is the page shifted
     * @param isVisible  visibility of page
     */
    public void setPageVisibility(final int pageNumber, final boolean isVisible) {
        if (isVisible) {
            isPageVisible = true;
            for (final MediaElement element : mMediaElementList) {
                element.setPageVisibilityToTheUser(true, pageNumber);
            }
            // After the elements learn they are visible, the current viewport is applied at once.
            actionActivate();
        } else if (isPageVisible) {
            isPageVisible = false;
            for (final MediaElement element : mMediaElementList) {
                element.setPageVisibilityToTheUser(false, pageNumber);
            }
        }
    }

    /**
     * pause all media elements
     *
     * @param pageNumber
     */
    public void onPause(final int pageNumber) {
        // Pause reaches every element, visible or not.
        for (final MediaElement element : mMediaElementList) {
            element.onPause(pageNumber);
        }
    }

    /**
     * refresh on resume, re draw previous content
     *
     * @param pageNumber
     */
    public void onResume(final int pageNumber) {
        // Resume is skipped before drawing or while hidden; elements get the viewport scaled to
        // base level, as in actionActivate.
        if (mDetailManager != null && isPageVisible) {
            final Rect visibleRect = mDetailManager.getCopyOfComputedViewport();
            scaleRect(visibleRect, mDetailManager.getScale());
            for (final MediaElement element : mMediaElementList) {
                element.onResume(visibleRect, pageNumber);
            }
        }
    }

    /**
     * add to left and right page activeData to dataParent list
     *
     * @param left
     * @param right
     * @return
     */
    private List<ActiveDataParent> getCurrentPageActiveDatas(final Page left, final Page right) {
        List<ActiveDataParent> dataParents = new ArrayList<>();
        // A null page is skipped, so a single page yields only its own entries.
        if (left != null) {
            getDataFromPage(dataParents, left, 1);
        }
        if (right != null) {
            getDataFromPage(dataParents, right, 2);
        }
        return dataParents;
    }

    private void getDataFromPage(final List<ActiveDataParent> dataParents,
                                 final Page page,
                                 final int pageIndex) {
        ActiveData data = page.getActiveData();
        if (data != null) {
            List<ActiveDataParent> activeDataList = data.getList();
            if (activeDataList != null) {
                // Tags each entry with its side (1 left, 2 right), page number and index within
                // its own page's list, which restarts at 0 for the right page.
                for (int i = 0; i < activeDataList.size(); i++) {
                    ActiveDataParent activeDataParent = activeDataList.get(i);
                    activeDataParent.setPageIndex(pageIndex);
                    activeDataParent.setPageNumber(page.getNumber());
                    activeDataParent.setPositionInList(i);
                }
                // The page's own data objects go into the list, so the tags set above stay on the
                // page data too.
                dataParents.addAll(activeDataList);
            }
        }
    }

    /**
     * clean up
     */
    public void onDestroy() {
        for (MediaElement element : mMediaElementList) {
            element.onDestroy();
        }
    }

    private AudioPlayableElement.AudioCallBack mAudioCallBack = new AudioPlayableElement.AudioCallBack() {
        @Override
        public void playAction(AudioPlayableElement playingElement) {
            // A second play call from the same element does not stop it.
            if (mCurrentPlayingElement != null && mCurrentPlayingElement != playingElement) {
                mCurrentPlayingElement.setForceStop();
            }
            mCurrentPlayingElement = playingElement;
        }
    };

    /**
     * listen for MediaElement ready call and check is that enough to finish
     * manager job
     */
    private MediaElement.ManagerCallBack mMediaElementsCallBack = new MediaElement.ManagerCallBack() {
        @Override
        public void ready() {
            // Only mandatory elements hold this callback, so each of their ready calls counts
            // once.
            mReadyElementsCount++;
            //manager job done, all mandatory media elements notified
            if (mReadyElementsCount == mMandatoryDrawElementsCount) {
                mManagerCallBack.ready();
            }
        }
    };
}
