/*
 * Opens issues in MagazineViewerActivity under Robolectric and drives it with synthesized touches,
 * checking page counts, page labels, zoom, toolbar sliding, tappable page elements, the thumbnail
 * grid, sharing, preview limits, password gating and the back result. Touch helpers build
 * MotionEvents, dispatch them to the pager and advance the main looper by fixed durations, so
 * gesture timing and animations play out on the paused clock. await waits on a condition and then
 * idles half a second. read returns only once every Transformer in the window is fully opaque, so
 * later assertions see settled pages. shownPage finds the PageFragment whose position argument
 * matches the pager's current item.
 */
package com.jaltetix.activity;

import static com.jaltetix.StubServerRule.readerMenu;
import static com.jaltetix.StubServerRule.tap;
import static com.jaltetix.StubServerRule.texts;
import static com.jaltetix.StubServerRule.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltetix.R;
import com.jaltetix.StubServerRule;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.designElements.plugins.shoutBox.LeaveCommentActivity;
import com.jaltetix.fragment.ThumbnailGridViewerFragment;
import com.jaltetix.fragment.explore.ExploreFragment;
import com.jaltetix.fragment.reader.PageFragment;
import com.jaltetix.fragment.reader.ShareFragment;
import com.jaltetix.manager.resourcemanager.MagazineResInfo;
import com.jaltetix.reader.Transformer;
import com.jaltetix.reader.tileView.TileView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The reader (MagazineViewerActivity) on the stub server's issues, used as a reader uses it: pages,
 * zoom, chrome, page elements, page grid, share, paywall, password and back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class ReaderTest {

    @Rule
    public final StubServerRule mServer = new StubServerRule();
    /**
     * Holds an edited copy of the stub server's data for the test that changes the catalog.
     */
    @Rule
    public final TemporaryFolder mTemp = new TemporaryFolder();

    private static void await(BooleanSupplier condition) throws InterruptedException {
        StubServerRule.await(condition);
        // After the condition holds, half a second more on the main looper lets animations and
        // work posted in response finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The issue as the app opens it, once every page the pager holds has faded in. */
    private static Activity read(Intent intent) throws InterruptedException {
        Activity reader = Robolectric.buildActivity(MagazineViewerActivity.class, intent).setup().get();
        await(() -> {
            List<Transformer> pages = views(reader.getWindow().getDecorView(), Transformer.class);
            // allMatch is true on an empty list, so the isEmpty check keeps the wait going until
            // pages exist at all.
            return !pages.isEmpty() && pages.stream().allMatch(page -> page.getAlpha() == 1);
        });
        return reader;
    }

    private static Activity read(String id, String layoutType, double price, String status) throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // launch needs a host activity; the intent it starts is then opened by read.
        MagazineViewerActivity.launch(host, id, layoutType, price, status, 0, null, false);
        return read(shadowOf(host).getNextStartedActivity());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the event is recycled after dispatch because
        // obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap on a point of the page (page units, 768 wide) shown across the pager's width. */
    private static void tapPage(Activity reader, float x, float y) {
        ViewPager pager = reader.findViewById(R.id.explore_pager);
        // Page units are scaled by the pager's width only, on both axes: at 411dp and xxhdpi the
        // pager is 1233 px wide, the scale is about 1.605, and (384, 300) lands near (616, 482).
        float scale = pager.getWidth() / 768f;
        tap(pager, x * scale, y * scale);
    }

    private static void doubleTap(View view) {
        // Two down/up pairs at one point 60 ms apart, inside the platform's double-tap timeout, so
        // they read as a double tap and not two single taps.
        touch(view, MotionEvent.ACTION_DOWN, 600, 600);
        touch(view, MotionEvent.ACTION_UP, 600, 600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        touch(view, MotionEvent.ACTION_DOWN, 600, 600);
        touch(view, MotionEvent.ACTION_UP, 600, 600);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Ten moves 10 ms apart at evenly spaced points: from (600, 1800) to (600, 600) each step
        // goes 120 px up.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        // A second of idle lets the pager or page finish settling after release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static void swipeToNext(Activity reader) {
        ViewPager pager = reader.findViewById(R.id.explore_pager);
        // Right to left from 90% to 10% of the width at mid height, which pages forward.
        drag(pager, pager.getWidth() * 0.9f, pager.getHeight() / 2f, pager.getWidth() * 0.1f, pager.getHeight() / 2f);
    }

    private static String text(Activity reader, int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    private static ViewPager pager(Activity reader) {
        return reader.findViewById(R.id.explore_pager);
    }

    /** How far the toolbar has slid (0 shown, minus its height hidden). */
    private static float toolbarOffset(Activity reader) {
        // Precondition: a tap must already have put a slide animation on the toolbar.
        View toolbar = reader.findViewById(R.id.toolbar_wrapper);
        Animation slide = toolbar.getAnimation();
        // The animation is evaluated just past its end with start time 0, so the Y translation
        // read from its matrix is where the toolbar comes to rest.
        slide.initialize(toolbar.getWidth(), toolbar.getHeight(), toolbar.getWidth(), toolbar.getHeight());
        slide.setStartTime(0);
        Transformation end = new Transformation();
        slide.getTransformation(slide.getDuration() + 1, end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        return values[Matrix.MTRANS_Y];
    }

    private static Fragment fragment(Activity reader, String tag) {
        return ((FragmentActivity) reader).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The page the pager shows: its transformer. */
    private static Transformer shownPage(Activity reader) {
        int position = pager(reader).getCurrentItem();
        // The pager keeps neighbouring pages alive, so the position argument and a created view
        // select the shown one; null if none matches or it has no Transformer.
        for (Fragment page : ((FragmentActivity) reader).getSupportFragmentManager().getFragments()) {
            if (page instanceof PageFragment && page.getArguments().getInt(PageFragment.KEY_POSITION) == position
                    && page.getView() != null) {
                List<Transformer> transformer = views(page.getView(), Transformer.class);
                return transformer.isEmpty() ? null : transformer.get(0);
            }
        }
        return null;
    }

    @Test
    public void readsAnIssueFromTheFeaturedList() throws Exception {
        Activity home = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        RecyclerView issues = home.findViewById(R.id.rv_magazines);
        // Waits until all three issues are listed and the third row is bound before tapping it.
        await(() -> issues.getAdapter().getItemCount() == 3 && issues.findViewHolderForAdapterPosition(2) != null);
        issues.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.view_image).performClick();
        Activity reader = read(shadowOf(home).getNextStartedActivity());

        assertEquals("Archidom Spring", text(reader, R.id.tv_title));
        assertEquals(5, pager(reader).getAdapter().getCount());
        assertEquals("Cover", text(reader, R.id.tv_page_number));
        // one page per screen, its image below and nothing to pan until zoomed
        Transformer cover = shownPage(reader);
        assertEquals(1, views(cover, TileView.class).size());
        assertTrue(views(cover, ImageView.class).get(0).getDrawable() != null);
        // Unzoomed, the page fits the screen and cannot scroll sideways.
        assertFalse(cover.canScrollHorizontally(1));

        // a tap hides the toolbar and the menu, a second shows them
        tapPage(reader, 384, 300);
        assertTrue(toolbarOffset(reader) < 0);
        tapPage(reader, 384, 300);
        // The delta of 0 requires the toolbar to be fully back.
        assertEquals(0, toolbarOffset(reader), 0);

        // a double tap zooms in: the tiles load and the page pans
        ViewPager pager = pager(reader);
        doubleTap(pager);
        await(() -> cover.canScrollHorizontally(1));
        // Zooming leaves the toolbar where it was; the second double tap zooms out again.
        assertEquals(0, toolbarOffset(reader), 0);
        doubleTap(pager);
        await(() -> !cover.canScrollHorizontally(1));

        swipeToNext(reader);
        assertEquals(1, pager.getCurrentItem());
        // Inner pages are labelled by number with a space on each side, the first and last by
        // Cover and Back.
        assertEquals(" 2 ", text(reader, R.id.tv_page_number));

        // the long page scrolls down; the last page is the back
        pager.setCurrentItem(4, false);
        await(() -> shownPage(reader) != null && shownPage(reader).getAlpha() == 1);
        Transformer longPage = shownPage(reader);
        assertEquals("Back", text(reader, R.id.tv_page_number));
        drag(pager, 600, 1800, 600, 600);
        assertTrue(longPage.getScrollY() > 0);
        // A vertical drag on the long page scrolls it and does not change the page.
        assertEquals(4, pager.getCurrentItem());
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
    public void tabletShowsDoubleSpreadsInLandscape() throws Exception {
        Activity home = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        RecyclerView strip = home.findViewById(R.id.rv_featured);
        await(() -> strip.getAdapter() != null && strip.findViewHolderForAdapterPosition(1) != null);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        home.findViewById(R.id.btn_read).performClick();
        Activity reader = read(shadowOf(home).getNextStartedActivity());

        assertEquals("Interiors Panorama", text(reader, R.id.tv_title));
        // six pages: the cover alone, two spreads, the back alone
        assertEquals(4, pager(reader).getAdapter().getCount());
        assertEquals("Cover", text(reader, R.id.tv_page_number));
        swipeToNext(reader);
        await(() -> shownPage(reader) != null && shownPage(reader).getAlpha() == 1);
        assertEquals(" 2 ", text(reader, R.id.tv_page_number));
        // the spread: a tile view for each of its two pages
        assertEquals(3, views(shownPage(reader), TileView.class).size());

        // a single-spread issue keeps to portrait
        MagazineViewerActivity.launch(reader, "101", "single_spread", 0, "free", 0, null, false);
        Activity portrait = Robolectric.buildActivity(MagazineViewerActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.getRequestedOrientation());
    }

    @Test
    public void pageElementsReactToTapsWhereThePageHasThem() throws Exception {
        Activity reader = read("101", "single_spread", 0, "free");
        // a web link
        tapPage(reader, 190, 700);
        Intent web = shadowOf(reader).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The link's target is built from the stub server's origin and passed to WebViewActivity
        // as content.
        assertEquals(mServer.getOrigin() + "/en/terms?onlyhtml", web.getStringExtra("content"));

        // a jump to page 4: asked first, then done
        tapPage(reader, 578, 700);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("Go to page #4 ?"));
        // The dialog's Yes is found by its text among all its text views.
        views(ask.getWindow().getDecorView(), TextView.class).stream()
                .filter(view -> view.getText().toString().equals("Yes")).findFirst().get().performClick();
        // Page 4 is pager index 3.
        await(() -> pager(reader).getCurrentItem() == 3);
        assertEquals(" 4 ", text(reader, R.id.tv_page_number));

        // the shout box: a comment left on its own screen comes back through the reader
        await(() -> shownPage(reader) != null && shownPage(reader).getAlpha() == 1 && !shout(reader).isEmpty());
        View leave = shout(reader).get(0);
        int[] at = new int[2];
        leave.getLocationInWindow(at);
        // Taps the button's window centre through the pager, so the touch takes the same route as
        // a reader's finger.
        tap(pager(reader), at[0] + leave.getWidth() / 2f, at[1] + leave.getHeight() / 2f);
        IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(LeaveCommentActivity.class.getName(), asked.intent.getComponent().getClassName());
        LeaveCommentActivity comment = Robolectric.buildActivity(LeaveCommentActivity.class, asked.intent).setup().get();
        ((EditText) comment.findViewById(R.id.nickname_editText)).setText("Ann");
        ((EditText) comment.findViewById(R.id.message_editText)).setText("Lovely larch");
        comment.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The comment screen's result is handed to the reader, which has to show the new comment
        // on the page.
        shadowOf(reader).receiveResult(asked.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        await(() -> texts(shownPage(reader)).stream().anyMatch(text -> text.contains("Lovely larch")));
    }

    private static List<TextView> shout(Activity reader) {
        List<TextView> buttons = views(shownPage(reader), TextView.class);
        // Keeps only text views whose text is exactly "Leave a comment".
        buttons.removeIf(view -> !view.getText().toString().equals("Leave a comment"));
        return buttons;
    }

    @Test
    public void pageGridJumpsToTheTappedPage() throws Exception {
        Activity reader = read("101", "single_spread", 0, "free");
        readerMenu(reader, 0);
        readerMenu(reader, 0);
        List<Fragment> grids = new ArrayList<>(((FragmentActivity) reader).getSupportFragmentManager().getFragments());
        grids.removeIf(fragment -> !(fragment instanceof ThumbnailGridViewerFragment));
        // Exactly one grid fragment may be open.
        assertEquals(1, grids.size());
        RecyclerView grid = reader.findViewById(R.id.rv_thumbnails);
        assertEquals(5, grid.getAdapter().getItemCount());
        await(() -> grid.findViewHolderForAdapterPosition(3) != null && ((ImageView) grid
                .findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_small_page)).getDrawable() != null);
        // Grid labels are the page number between dashes, and index 3 is page 4.
        assertEquals("- 4 -", ((TextView) grid.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.tv_page_number)).getText().toString());

        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.layout_item).performClick();
        // Tapping a thumbnail removes the grid fragment tagged thumbnail and moves the pager to
        // that index.
        await(() -> fragment(reader, "thumbnail") == null);
        assertEquals(3, pager(reader).getCurrentItem());
        assertEquals(" 4 ", text(reader, R.id.tv_page_number));

        // back closes an open grid and stays in the reader
        readerMenu(reader, 0);
        // With the grid open, back removes the grid and leaves the reader running.
        reader.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment(reader, "thumbnail"));
        assertFalse(reader.isFinishing());
    }

    @Test
    public void sharesTheIssue() throws Exception {
        Activity reader = read("101", "single_spread", 0, "free");
        // Index 2 is what the shared link carries in its page parameter.
        pager(reader).setCurrentItem(2, false);
        readerMenu(reader, 1);
        assertTrue(fragment(reader, "share") instanceof ShareFragment);
        assertEquals("Share", text(reader, R.id.tv_title));
        reader.findViewById(R.id.btn_share_other).performClick();
        IntentForResult chooser = shadowOf(reader).getNextStartedActivityForResult();
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?page=2"));
        // A returned chooser result closes the share fragment and restores the issue title.
        shadowOf(reader).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment(reader, "share"));
        assertEquals("Archidom Spring", text(reader, R.id.tv_title));
    }

    @Test
    public void payableIssueShowsItsPreviewThenTheSubscription() throws Exception {
        Activity reader = read("102", "single_spread", 2.99, "paid");
        ViewPager pager = pager(reader);
        // the cover and pages 2 and 3 of four
        assertEquals(3, pager.getAdapter().getCount());
        swipeToNext(reader);
        assertEquals(" 2 ", text(reader, R.id.tv_page_number));
        swipeToNext(reader);
        assertEquals(" 3 ", text(reader, R.id.tv_page_number));
        // Drains every pending start-for-result, each of which has to be a viewer, so the next
        // request after the last swipe is the subscription's.
        for (IntentForResult started; (started = shadowOf(reader).getNextStartedActivityForResult()) != null; ) {
            assertEquals(MagazineViewerActivity.class.getName(), started.intent.getComponent().getClassName());
        }
        // Swiping past the last preview page asks for the subscription with REQUEST_SUBSCRIPTION.
        swipeToNext(reader);
        IntentForResult subscribe = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(SubscribeActivity.class.getName(), subscribe.intent.getComponent().getClassName());
        assertEquals(SubscribeActivity.REQUEST_SUBSCRIPTION, subscribe.requestCode);

        // the grid holds the preview pages only
        readerMenu(reader, 0);
        RecyclerView grid = reader.findViewById(R.id.rv_thumbnails);
        shadowOf(Looper.getMainLooper()).idle();
        // The grid lists the same three preview pages as the pager.
        assertEquals(3, grid.getAdapter().getItemCount());
        reader.onBackPressed();

        // bought: the whole issue opens where the reader was
        MagazineResInfo.getInstance().getBoughtIds().add("102");
        shadowOf(reader).receiveResult(subscribe.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aJumpPastACoverOnlyPreviewOpensTheSubscription() throws Exception {
        // Archidom Spring sold with its cover as the only preview page
        Path data = Paths.get("stubs/server/data");
        // The server's data is copied to a temporary folder and only the copy's catalog is edited,
        // so the shared data files stay unchanged.
        Path copy = mTemp.newFolder().toPath();
        Files.copy(data.resolve("accounts.json"), copy.resolve("accounts.json"));
        Files.copy(data.resolve("services.json"), copy.resolve("services.json"));
        JsonObject catalog = new JsonParser().parse(new String(Files.readAllBytes(data.resolve("catalog.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The first catalog entry is set to paid with one preview page, and the server restarts on
        // the edited copy.
        JsonObject spring = catalog.getAsJsonArray("magazines").get(0).getAsJsonObject();
        spring.addProperty("price", 2.99);
        spring.addProperty("subscription_status", "paid");
        spring.addProperty("preview_pages", "1");
        Files.write(copy.resolve("catalog.json"), catalog.toString().getBytes(StandardCharsets.UTF_8));
        mServer.restart(copy);

        Activity reader = read("101", "single_spread", 2.99, "paid");
        // A one-page preview leaves only the cover in the pager.
        assertEquals(1, pager(reader).getAdapter().getCount());
        // the cover's jump to page 4, asked and done: page 4 is not in the preview
        tapPage(reader, 578, 700);
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).stream()
                .filter(view -> view.getText().toString().equals("Yes")).findFirst().get().performClick();
        await(() -> shadowOf(reader).peekNextStartedActivityForResult() != null);
        assertEquals(SubscribeActivity.class.getName(),
                shadowOf(reader).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The jump starts the subscription instead of moving the pager, which stays on the cover.
        assertEquals(0, pager(reader).getCurrentItem());
    }

    @Test
    public void protectedIssueOpensAfterItsPassword() throws Exception {
        // Explore's Latest tab asks the password too
        SharedPreferenceUtils.putIsFirstTimeLaunched(false);
        FragmentChangeActivity home = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        home.switchContent(new ExploreFragment(), R.id.content_frame, "content");
        await(() -> texts(home.findViewById(R.id.content_frame)).contains("Interiors Atelier"));
        View atelier = (View) views(home.findViewById(R.id.content_frame), TextView.class).stream()
                .filter(title -> title.getText().toString().equals("Interiors Atelier")).findFirst().get().getParent();
        atelier.findViewById(R.id.view_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a protected issue opens no activity and shows the password field instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.findViewById(R.id.et_password).isShown());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((android.support.v7.widget.SearchView) search.findViewById(R.id.search_view)).setQuery("Atelier", true);
        RecyclerView found = search.findViewById(R.id.rv_issues);
        await(() -> found.findViewHolderForAdapterPosition(0) != null
                && found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_image) != null);
        found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(search).getNextStartedActivity());

        EditText password = search.findViewById(R.id.et_password);
        password.setText("nope");
        search.findViewById(R.id.btn_submit).performClick();
        // A wrong password starts nothing; the wait is for the fragment tagged settings and a
        // dialog.
        await(() -> fragment(search, "settings") != null && ShadowDialog.getLatestDialog() != null);
        assertNull(shadowOf(search).getNextStartedActivity());

        password.setText("atelier");
        search.findViewById(R.id.btn_submit).performClick();
        // The right password starts the viewer on the three-page issue.
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        Activity reader = read(shadowOf(search).getNextStartedActivity());
        assertEquals("Interiors Atelier", text(reader, R.id.tv_title));
        assertEquals(3, pager(reader).getAdapter().getCount());

        // once opened, a later tap opens it directly
        atelier.findViewById(R.id.view_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("201", shadowOf(home).getNextStartedActivity().getStringExtra("MAGAZINE_ID"));
    }

    @Test
    public void backLeavesWithTheProductType() throws Exception {
        // Built by hand to carry product_type, which back has to return with RESULT_OK as the
        // reader finishes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineViewerActivity.class)
                .putExtra("MAGAZINE_ID", "101").putExtra("MAGAZINE_LAYOUT_TYPE", "single_spread")
                .putExtra("product_type", "magazine");
        Activity reader = read(intent);
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertEquals("magazine", shadowOf(reader).getResultIntent().getStringExtra("product_type"));
    }
}
