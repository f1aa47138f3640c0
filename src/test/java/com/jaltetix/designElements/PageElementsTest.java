/*
 * Drives the page elements of one magazine issue under Robolectric, each against the test rule's
 * server. openIssue fetches the issue, turns its pages into Page objects, puts a page-sized
 * TileView in a bare activity, and builds one SizeDetailBox whose callback logs navigation
 * requests into mCalls. items and item pick a page's active data, show attaches an element to the
 * TileView and activates it, and the dialog helpers read and close the message dialog an element
 * opens. Each test then taps, types or moves the main looper's clock forward, and compares what
 * the element did with expected strings: started intents, logged callbacks, dialog texts, toasts
 * or drawn state.
 */
package com.jaltetix.designElements;

import static com.jaltetix.StubServerRule.idleUntil;
import static com.jaltetix.StubServerRule.settle;
import static com.jaltetix.StubServerRule.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltetix.R;
import com.jaltetix.StubServerRule;
import com.jaltetix.activity.WebViewActivity;
import com.jaltetix.constants.ActiveDataType;
import com.jaltetix.data.magazinedata.Page;
import com.jaltetix.data.magazinedata.activedata.ActiveDataParent;
import com.jaltetix.data.magazinedata.activedata.GalleryActiveData;
import com.jaltetix.data.magazinedata.activedata.HotSpotActiveData;
import com.jaltetix.data.magazinedata.activedata.SoundCloudData;
import com.jaltetix.data.magazinedata.activedata.SoundData;
import com.jaltetix.data.magazinedata.activedata.plugins.CallBackData;
import com.jaltetix.data.magazinedata.activedata.plugins.FeedbackPluginData;
import com.jaltetix.data.magazinedata.activedata.plugins.PluginDataParent;
import com.jaltetix.data.magazinedata.activedata.plugins.RatingData;
import com.jaltetix.data.magazinedata.activedata.plugins.ShoutBoxData;
import com.jaltetix.data.magazinedata.activedata.plugins.SubscribeFormData;
import com.jaltetix.designElements.hotspots.*;
import com.jaltetix.designElements.media.Gallery;
import com.jaltetix.designElements.media.SoundCloudElement;
import com.jaltetix.designElements.media.SoundElement;
import com.jaltetix.designElements.plugins.callback.CallBackPlugin;
import com.jaltetix.designElements.plugins.feedback.FeedBackPlugin;
import com.jaltetix.designElements.plugins.rating.RatingPlugin;
import com.jaltetix.designElements.plugins.shoutBox.LeaveCommentActivity;
import com.jaltetix.designElements.plugins.shoutBox.ShoutBoxPlugin;
import com.jaltetix.designElements.plugins.subscribe.SubscribePlugin;
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.mapper.MagazineMapper;
import com.jaltetix.reader.tileView.TileView;
import com.jaltetix.utils.ServerSetting;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The page elements of issue 101 (stub server), each made and placed on a page-sized TileView as
 * MediaElementManager does, then used as a reader would.
 */
@RunWith(RobolectricTestRunner.class)
public class PageElementsTest {

    /**
     * The same 768 x 1024 rectangle sizes the TileView and is the visible area handed to
     * findElementsForActivate, so every element counts as fully on screen; mBox repeats these
     * numbers.
     */
    private static final Rect PAGE = new Rect(0, 0, 768, 1024);

    /**
     * started() strips this rule's getOrigin from URLs, so the expected strings do not depend on
     * the server's port.
     */
    @Rule
    public final StubServerRule mServer = new StubServerRule();
    /**
     * Kept in fetch order. The page argument of items and item is a position in this list, not a
     * page number.
     */
    private List<Page> mPages = new ArrayList<>();
    private AppCompatActivity mActivity;
    private TileView mTileView;
    /**
     * Shared by every element a test makes, so all of them report through the same callback.
     */
    private MediaElement.SizeDetailBox mBox;
    /**
     * Navigation requests in the order elements made them. eachHotspotKindDoesItsAction takes them
     * from the front, and the form tests expect the list to stay empty.
     */
    private final List<String> mCalls = new ArrayList<>();

    /**
     * Matches the three-argument constructor of the hotspot classes, so a constructor reference
     * can stand for each hotspot kind.
     */
    private interface Hotspot {
        MediaElement make(Context context, HotSpotActiveData data, MediaElement.SizeDetailBox box);
    }

    @Before
    public void openIssue() throws Exception {
        // Fetched synchronously. The same response feeds both the Page list and the magazine
        // mapped into mBox, so elements and pages agree.
        com.jaltetix.models.jcsip.Magazine json = JCSIPApi.getJcsipEndpoints().fetchMagazine("101").execute().body().data;
        for (com.jaltetix.models.jcsip.Page page : json.pages) {
            mPages.add(new Page(page));
        }
        // setup() takes the activity through create, start and resume, so content and fragments
        // can be added at once.
        mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        mTileView = new TileView(mActivity);
        mTileView.setSize(PAGE.width(), PAGE.height());
        mActivity.setContentView(mTileView);
        // The zoom size equals the page size, the same 768 x 1024 as PAGE.
        mBox = new MediaElement.SizeDetailBox().setPageWidth(768).setPageHeight(1024).setPageZoomWidth(768)
                .setPageZoomHeight(1024).setMagazine(MagazineMapper.fromMagazineJCSIP(json))
                .setDesignElementCallback(new MediaElement.DesignElementCallback() {
                    public Activity getParentActivity() { return mActivity; }
                    public FragmentManager getPageFragmentManager() { return mActivity.getSupportFragmentManager(); }
                    public void showProgress() { }
                    public void hideProgress() { }
                    public void hideTabPageIndicatorFromElement() { }
                    // Progress calls do nothing. The three navigation requests are logged as
                    // strings such as "jump 4" or "subscription", which the assertions compare.
                    public void jumpToPageFromElement(int pageNum) { mCalls.add("jump " + pageNum); }
                    public void promptNoConnectionFromElement() { mCalls.add("no connection"); }
                    public void subscriptionFromElement() { mCalls.add("subscription"); }
                });
    }

    /** The page's active data as MediaElementManager tags it (left page), plugins parsed. */
    private List<ActiveDataParent> items(int page) {
        // Every call tags the items again, so items and item can be called any number of times.
        // The position stored here is what a comment screen's result later uses to find the same
        // item in the page's list.
        List<ActiveDataParent> items = mPages.get(page).getActiveData().getList();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setPageIndex(1);
            items.get(i).setPageNumber(mPages.get(page).getNumber());
            items.get(i).setPositionInList(i);
            // Plugin items are initialised before any element is built from them. Other kinds are
            // left as they were parsed.
            if (items.get(i) instanceof PluginDataParent) {
                ((PluginDataParent) items.get(i)).init();
            }
        }
        return items;
    }

    /**
     * Returns the first item of the type in list order. If there is none it fails the test with a
     * message naming the type and page.
     */
    private <T> T item(int page, Class<T> type) {
        for (ActiveDataParent item : items(page)) {
            if (type.isInstance(item)) {
                return type.cast(item);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on page " + page);
    }

    /** Adds the element as MediaElementManager.drawActiveData does, then shows its page. */
    private <T extends MediaElement> T show(T element) {
        // A resizable element first gets the TileView as its zoom-pan layout; any other element is
        // added as a scaling one.
        if (element instanceof ResizableElement) {
            ((ResizableElement) element).setZoomPanLayout(mTileView);
            mTileView.addResizableMediaElement(element);
        } else {
            mTileView.addScalingMediaElement(element);
        }
        // The layout is updated and the looper idled first, so posted layout work has run before
        // the element is activated.
        mTileView.updateLayout();
        shadowOf(Looper.getMainLooper()).idle();
        element.setPageVisibilityToTheUser(true, 0);
        element.findElementsForActivate(PAGE);
        // Idling again runs whatever activation posted, such as the first load of data.
        shadowOf(Looper.getMainLooper()).idle();
        return element;
    }

    private static DialogFragment dialog(AppCompatActivity activity) throws InterruptedException {
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The dialog may appear only after a network reply, so this waits for the fragment tagged
        // MessageDialogFragment.TAG; the assertion fails if it never shows.
        assertTrue(idleUntil(() -> fragments.findFragmentByTag(MessageDialogFragment.TAG) != null));
        return (DialogFragment) fragments.findFragmentByTag(MessageDialogFragment.TAG);
    }

    private static String message(DialogFragment dialog) {
        // Reads the dialog's standard android.R.id.message text view.
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The message of the dialog the element showed, which is then closed. */
    private static String dialogMessage(AppCompatActivity activity) throws InterruptedException {
        DialogFragment dialog = dialog(activity);
        String message = message(dialog);
        dialog.dismissAllowingStateLoss();
        // Runs the removal at once. Otherwise, in a loop, the next dialog() call could find the
        // old fragment still registered under the same tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        return message;
    }

    private String started(Intent intent) {
        // A chooser is written as its title, then the inner intent's action and data, e.g. "Send
        // mail with android.intent.action.SENDTO mailto:…".
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            return intent.getStringExtra(Intent.EXTRA_TITLE) + " " + inner.getAction() + " " + inner.getData();
        }
        // Any other intent becomes the short class name plus its "content" or "imageUrl" extra
        // with the server origin cut off, e.g. ".activity.WebViewActivity /en/terms?onlyhtml".
        String extra = intent.hasExtra("content") ? intent.getStringExtra("content") : intent.getStringExtra("imageUrl");
        return intent.getComponent().getShortClassName() + " " + extra.replace(mServer.getOrigin(), "");
    }

    @Test
    public void eachHotspotKindDoesItsAction() throws Exception {
        // Keys are the type codes ActiveDataType.getHotSpotType reads from a hotspot's link, and
        // values build the matching hotspot element.
        Map<Integer, Hotspot> kinds = new HashMap<>();
        kinds.put(1, HotspotWeb::new);
        kinds.put(2, HotspotMoveToPage::new);
        kinds.put(3, HotspotMailTo::new);
        kinds.put(4, HotspotPopupHtml::new);
        kinds.put(5, HotspotPopupYouTube::new);
        kinds.put(6, HotspotPopupVimeo::new);
        kinds.put(8, HotspotPopupVideo::new);
        kinds.put(9, HotspotPopupImage::new);
        kinds.put(10, HotspotSubscription::new);
        kinds.put(11, HotspotCall::new);
        List<String> actions = new ArrayList<>();
        // Pages 0 and 1 hold only hotspots, as the cast assumes. There are ten in all, one
        // expected action each, in page and list order.
        for (int page = 0; page < 2; page++) {
            for (ActiveDataParent item : items(page)) {
                HotSpotActiveData hotspot = (HotSpotActiveData) item;
                MediaElement element = show(kinds.get(ActiveDataType.getHotSpotType(hotspot.getLink()))
                        .make(mActivity, hotspot, mBox));
                element.clickEvent(10, 10);
                // Each tap is read as one of three outcomes, checked in this order: a started
                // activity, a logged callback, or else the HTML alert dialog.
                Intent intent = shadowOf(mActivity).getNextStartedActivity();
                if (intent != null) {
                    actions.add(started(intent));
                } else if (!mCalls.isEmpty()) {
                    actions.add(mCalls.remove(0));
                } else {
                    AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
                    // Trimming and collapsing whitespace keeps the markup's line breaks out of the
                    // compared text.
                    actions.add("html " + ((TextView) dialog.findViewById(R.id.tv_html)).getText().toString().trim().replaceAll("\\s+", " "));
                    dialog.dismiss();
                }
            }
        }
        assertEquals(Arrays.asList(
                ".activity.WebViewActivity /en/terms?onlyhtml",
                "jump 4",
                "Send mail with android.intent.action.SENDTO mailto:editors%40archidom.example",
                "Call with android.intent.action.DIAL tel:+15550100",
                "html Archidom Houses that breathe: notes from the studio.",
                ".designElements.PopupImageImpl /content/image/pim/101/pim101b1.JPG",
                ".designElements.PopupVideoImpl /content/video/pvd/101/pvd101b1.MP4",
                ".designElements.PopupVimeoImpl 100101",
                // no YouTube app here: the watch page in the web view
                ".activity.WebViewActivity https://www.youtube.com/watch?v=Ar7hid0mV01",
                "subscription"), actions);
    }

    @Test
    public void vimeoPopupBackLeavesFullscreenVideoFirst() throws Exception {
        PopupVimeoImpl popup = Robolectric.buildActivity(PopupVimeoImpl.class,
                new Intent().putExtra("imageUrl", "100101")).setup().get();
        WebView web = views(popup.getWindow().getDecorView(), WebView.class).get(0);
        // An empty view and a no-op callback stand for the web page going fullscreen. The first
        // back press must leave fullscreen without finishing, and only the second closes the
        // popup.
        shadowOf(web).getWebChromeClient().onShowCustomView(new FrameLayout(popup), () -> { });
        popup.onBackPressed();
        assertTrue(!popup.isFinishing());
        popup.onBackPressed();
        assertTrue(popup.isFinishing());
    }

    /** "*" a filled star, "+" a half star, "-" an empty one. */
    private static String stars(RatingPlugin rating) {
        StringBuilder stars = new StringBuilder();
        for (ImageView star : views(rating, ImageView.class)) {
            // The background is tested first, so a star with both a background and a colour filter
            // reads as half. Stars are listed in the order views returns them.
            stars.append(star.getBackground() != null ? "+" : star.getColorFilter() != null ? "*" : "-");
        }
        return stars.toString();
    }

    @Test
    public void ratingShowsTheStoredAverageAndAVoteChangesIt() throws Exception {
        // One vote of 3 is stored first through the plain API with the payload "pluginId, 3", then
        // the reader logs in so the element's own vote is sent from that account. The average of 3
        // reads "***--"; adding a 4 gives (3 + 4) / 2 = 3.5, read as "***+-".
        RatingData data = item(3, RatingData.class);
        RemoteApiManager api = new RemoteApiManager();
        // one vote, from this address; then the reader's account votes through the element
        assertTrue(api.sendRate(data.getID(), data.getLink(), data.getPluginId() + ", 3").execute().body().isSuccess());
        assertEquals(0, api.login("reader@archidom.example", "Reader-2026").execute().body().getError());
        RatingPlugin rating = show(new RatingPlugin(mActivity, data, mBox));
        assertTrue(idleUntil(() -> stars(rating).equals("***--")));

        ((View) views(rating, ImageView.class).get(3).getParent()).performClick();
        DialogFragment confirm = dialog(mActivity);
        assertEquals("Rate it 4 stars?", message(confirm));
        ((android.support.v7.app.AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> stars(rating).equals("***+-")));
        assertEquals("Thank you for your vote.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingFetchesAgainAfterItsViewIsDetachedAndAttached() throws Exception {
        RatingData data = item(3, RatingData.class);
        // Shown before any vote, the element settles on "-----". The vote is stored afterwards, so
        // the stars can reach "***--" only through a fresh fetch after the view is detached,
        // attached, paused and shown again.
        RatingPlugin rating = show(new RatingPlugin(mActivity, data, mBox));
        settle();
        assertEquals("-----", stars(rating));
        assertTrue(new RemoteApiManager().sendRate(data.getID(), data.getLink(), data.getPluginId() + ", 3").execute().body().isSuccess());

        // the page is taken down and put back, then shown again
        ViewGroup parent = (ViewGroup) rating.getParent();
        parent.removeView(rating);
        parent.addView(rating);
        rating.onPause(0);
        rating.setPageVisibilityToTheUser(true, 0);
        rating.findElementsForActivate(PAGE);
        assertTrue(idleUntil(() -> stars(rating).equals("***--")));
    }

    /**
     * Reads only rows currently laid out as children of the RecyclerView. The first two text views
     * are joined with no separator, so "Name: text" means the separator is in the row's own text.
     */
    private static List<String> rows(ShoutBoxPlugin box) {
        List<String> rows = new ArrayList<>();
        android.support.v7.widget.RecyclerView list = views(box, android.support.v7.widget.RecyclerView.class).get(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<TextView> texts = views(list.getChildAt(i), TextView.class);
            rows.add(texts.get(0).getText() + "" + texts.get(1).getText());
        }
        return rows;
    }

    @Test
    public void shoutBoxListsTheStoredCommentsAndSendsOneLeftOnTheCommentScreen() throws Exception {
        ShoutBoxData data = item(3, ShoutBoxData.class);
        RemoteApiManager api = new RemoteApiManager();
        // The comment payload is the plugin id, the name, the text and 0, separated by commas.
        api.sendShoutboxComment(data.getID(), data.getLink(), data.getPluginId() + ",Ada,First!,0").execute();
        ShoutBoxPlugin box = show(new ShoutBoxPlugin(mActivity, data, mBox));
        assertTrue(idleUntil(() -> rows(box).equals(Arrays.asList("Ada: First!"))));

        views(box, Button.class).get(0).performClick();
        // The first button opens the comment screen for a result. The started intent is captured
        // so the screen can be built from it.
        Intent leave = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // the reader pauses its page elements while the comment screen is up
        box.onPause(0);
        AppCompatActivity screen = Robolectric.buildActivity(LeaveCommentActivity.class, leave).setup().get();
        List<EditText> fields = views(screen.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("Bo");
        Button send = screen.findViewById(R.id.btn_submit);
        send.performClick();
        // A name with no message is refused with a dialog on the comment screen itself.
        assertEquals("Please write a message.", dialogMessage(screen));
        fields.get(1).setText("Nice stair");
        send.performClick();
        // Idling lets the send finish, after which the screen must be finishing and have set its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        // as MagazineViewerActivity hands the result to the element's data, then resumes the page
        Intent result = shadowOf(screen).getResultIntent();
        // The result's page number and list position find the same ShoutBoxData that items tagged.
        // The new message is handed to it before the element resumes.
        Page page = mPages.get(result.getIntExtra(LeaveCommentActivity.KEY_PAGE_NUM, -1));
        ((ShoutBoxData) page.getActiveData().getList().get(result.getIntExtra(LeaveCommentActivity.KEY_POSITION_IN_LIST, -1)))
                .updateWithNewMsg(result.getParcelableExtra(LeaveCommentActivity.KEY_RESULT));
        box.onResume(PAGE, 0);
        assertTrue(idleUntil(() -> rows(box).equals(Arrays.asList("Ada: First!", "Bo: Nice stair"))));

        // and it goes on polling
        api.sendShoutboxComment(data.getID(), data.getLink(), data.getPluginId() + ",Cy,Hello,0").execute();
        // Five more seconds reach the next poll, which must pick up the third comment sent
        // meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(idleUntil(() -> rows(box).size() == 3));
    }

    @Test
    public void shoutBoxPollsEvery5sAfterTheCommentScreenIsCancelled() throws Exception {
        ShoutBoxData data = item(3, ShoutBoxData.class);
        RemoteApiManager api = new RemoteApiManager();
        api.sendShoutboxComment(data.getID(), data.getLink(), data.getPluginId() + ",Ada,First!,0").execute();
        ShoutBoxPlugin box = show(new ShoutBoxPlugin(mActivity, data, mBox));
        assertTrue(idleUntil(() -> rows(box).size() == 1));

        // halfway to the next poll the comment screen opens (the element stays active) and is cancelled
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        views(box, Button.class).get(0).performClick();
        // A null message is what a cancelled comment screen hands back.
        data.updateWithNewMsg(null);
        settle();
        api.sendShoutboxComment(data.getID(), data.getLink(), data.getPluginId() + ",Bo,Hello,0").execute();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        settle();
        assertEquals(1, rows(box).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(idleUntil(() -> rows(box).size() == 2));
    }

    @Test
    public void feedbackFormChecksItsFieldsInOrderThenSends() throws Exception {
        // Each of the five entries fills the three fields, taps send and reads one dialog. Name,
        // email, email format and feedback are checked in that order, and only the last entry
        // passes.
        FeedBackPlugin form = show(new FeedBackPlugin(mActivity, item(3, FeedbackPluginData.class), mBox));
        List<EditText> fields = views(form, EditText.class);
        Button send = form.findViewById(R.id.feedback_submit_btn);
        List<String> messages = new ArrayList<>();
        String[][] entries = {{"", "", ""}, {"Ada", "", ""}, {"Ada", "ada@", ""}, {"Ada", "ada@archidom.example", ""},
                {"Ada", "ada@archidom.example", "More stairs, please"}};
        for (String[] entry : entries) {
            for (int i = 0; i < 3; i++) {
                fields.get(i).setText(entry[i]);
            }
            send.performClick();
            messages.add(dialogMessage(mActivity));
        }
        assertEquals(Arrays.asList("Please enter your name.", "Please enter your email address.",
                "Please enter a valid email address.", "Please write your feedback.", "Thank you for your feedback."), messages);
        // After a successful send the feedback field is cleared.
        assertEquals("", fields.get(2).getText().toString());
    }

    @Test
    public void callbackFormSendsDigitsOnlyAndSubscribeFormAValidEmail() throws Exception {
        CallBackPlugin callback = show(new CallBackPlugin(mActivity, item(3, CallBackData.class), mBox));
        EditText number = views(callback, EditText.class).get(0);
        number.setText("555-0100");
        views(callback, Button.class).get(0).performClick();
        // A hyphen is enough to refuse the number.
        assertEquals("The phone number may hold digits only.", dialogMessage(mActivity));
        number.setText("5550100");
        views(callback, Button.class).get(0).performClick();
        assertTrue(idleUntil(() -> "We will call you back.".equals(ShadowToast.getTextOfLatestToast())));
        // The field is emptied once the callback request succeeds.
        assertEquals("", number.getText().toString());

        SubscribePlugin subscribe = show(new SubscribePlugin(mActivity, item(3, SubscribeFormData.class), mBox));
        EditText email = views(subscribe, EditText.class).get(0);
        email.setText("ada@archidom");
        views(subscribe, Button.class).get(0).performClick();
        assertEquals("Please enter a valid email address.", dialogMessage(mActivity));
        email.setText("ada@archidom.example");
        views(subscribe, Button.class).get(0).performClick();
        assertTrue(idleUntil(() -> "You are subscribed.".equals(ShadowToast.getTextOfLatestToast())));
        // Neither form asked the page for a subscription or reported no connection.
        assertEquals(Arrays.asList(), mCalls);
    }

    @Test
    public void subscribeFormHiddenWhileSendingPromptsNothing() throws Exception {
        SubscribePlugin subscribe = show(new SubscribePlugin(mActivity, item(3, SubscribeFormData.class), mBox));
        views(subscribe, EditText.class).get(0).setText("ada@archidom.example");
        // Pausing right after the tap, before the reply arrives, must leave mCalls empty once the
        // request settles.
        views(subscribe, Button.class).get(0).performClick();
        subscribe.onPause(0);
        settle();
        assertEquals(Arrays.asList(), mCalls);
    }

    @Test
    public void subscribeFormTakesAColourWithALowAlpha() throws Exception {
        SubscribeFormData data = item(3, SubscribeFormData.class);
        // text at 4% opacity: seven hex digits
        data.getPluginDataObj().textColor = 0x0A333333;
        SubscribePlugin subscribe = show(new SubscribePlugin(mActivity, data, mBox));
        // The whole ARGB value, alpha byte included, must reach the field's text colour unchanged.
        assertEquals(0x0A333333, views(subscribe, EditText.class).get(0).getCurrentTextColor());
    }

    @Test
    public void galleryMovesToItsNextImage() throws Exception {
        // The gallery keeps two image views, and the one at index 1 is drawn on top.
        Gallery gallery = show(new Gallery(mActivity, item(2, GalleryActiveData.class), mBox));
        // the first image on top, the next one loaded beneath it, unseen
        ImageView first = (ImageView) gallery.getChildAt(1);
        ImageView next = (ImageView) gallery.getChildAt(0);
        assertTrue(idleUntil(() -> first.getDrawable() != null && next.getDrawable() != null));
        assertEquals(0f, next.getAlpha(), 0);

        // By 3.6 s the next image must have been moved to the top index, be fully opaque with
        // image alpha 255, and the first one must be faded to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertSame(next, gallery.getChildAt(1));
        assertEquals(1f, next.getAlpha(), 0);
        assertEquals(255, next.getImageAlpha());
        assertEquals(0f, first.getAlpha(), 0);
    }

    /** Left, right and bottom of the text band the image view draws over its image. */
    private static String band(ImageView image) {
        List<String> rects = new ArrayList<>();
        // A Canvas over a bitmap the size of the view logs each four-float drawRect call as
        // "left..right to bottom". Other drawing calls are not logged.
        image.draw(new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                rects.add((int) left + ".." + (int) right + " to " + (int) bottom);
            }
        });
        return String.join(" ", rects);
    }

    @Test
    public void galleryTextBandSitsOnTheBottomOfTheDrawnImage() throws Exception {
        // 4:3 images in a box of 640 x 240: centred at 320 x 240, or stretched over the box
        List<String> bands = new ArrayList<>();
        for (String mode : new String[]{"center", "stretch"}) {
            GalleryActiveData data = item(2, GalleryActiveData.class);
            data.setMode(mode);
            // The same matrix is used in both modes, so only the scale mode changes the band.
            data.setMatrix("2,1,0,0,384,380");
            ImageView first = (ImageView) show(new Gallery(mActivity, data, mBox)).getChildAt(1);
            assertTrue(idleUntil(() -> first.getDrawable() != null));
            bands.add(band(first));
        }
        // Centred, a 320-wide image in the 640-wide box runs from (640 − 320) / 2 = 160 to 480.
        // Stretched, it runs from 0 to 640. Both end at 240.
        assertEquals(Arrays.asList("160..480 to 240", "0..640 to 240"), bands);
    }

    @Test
    public void soundElementStartsAndPauses() throws Exception {
        SoundData data = item(2, SoundData.class);
        // Registers the stream URL with ShadowMediaPlayer as 4000 ms long with no preparation
        // delay, so playback can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(data.getStreamUrl()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        SoundElement sound = new SoundElement(mActivity, data, mBox);
        sound.setAudioCallBack(element -> mCalls.add("playing"));
        show(sound);
        TextView state = sound.findViewById(R.id.state_textview);
        assertEquals("Archidom Studio", ((TextView) sound.findViewById(R.id.artist_textview)).getText().toString());

        sound.clickEvent(10, 10);
        assertTrue(idleUntil(sound::isMediaPlaying));
        assertEquals("Playing", state.getText().toString());
        sound.clickEvent(10, 10);
        // One play and one pause must call the audio callback exactly once.
        assertTrue(!sound.isMediaPlaying());
        assertEquals("Paused", state.getText().toString());
        assertEquals(Arrays.asList("playing"), mCalls);
    }

    @Test
    public void soundElementPlaysWhenTappedAgainWhileLoading() throws Exception {
        SoundData data = item(2, SoundData.class);
        // A 500 ms preparation delay keeps all three taps inside the loading phase. An odd number
        // of taps must end playing once the one-second idle passes the delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(data.getStreamUrl()), new ShadowMediaPlayer.MediaInfo(4000, 500));
        // the player fails a call made in the wrong state, as a device's does
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        SoundElement sound = new SoundElement(mActivity, data, mBox);
        sound.setAudioCallBack(element -> { });
        show(sound);
        // play, pause and play again before the stream is ready
        for (int i = 0; i < 3; i++) {
            sound.clickEvent(10, 10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(sound.isMediaPlaying());
        assertEquals("Playing", ((TextView) sound.findViewById(R.id.state_textview)).getText().toString());
    }

    @Test
    public void soundCloudElementTellsWhenItsTrackCannotBeLookedUp() throws Exception {
        SoundCloudElement sound = new SoundCloudElement(mActivity, item(2, SoundCloudData.class), mBox);
        sound.setAudioCallBack(element -> { });
        TextView state;
        // the lookup waits on a server that drops it once play was tapped
        try (ServerSocket server = new ServerSocket(0)) {
            System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:" + server.getLocalPort());
            show(sound);
            state = sound.findViewById(R.id.state_textview);
            sound.clickEvent(10, 10);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Buffering…", state.getText().toString());
        }
        assertTrue(idleUntil(() -> "Error".equals(state.getText().toString())));
    }
}
