/*
 * Drives FragmentChangeActivity and SearchActivity under Robolectric against the stub server that
 * StubServerRule starts and resets for each test, on phone and tablet qualifiers. Most tests build
 * the activity with start, which idles the main looper until a known title reaches the content
 * frame, then act through tap, chooseInMenu or tapCover and wait with the local await. Tests
 * needing other catalog data call serveIssues before building any activity. Screens that open
 * elsewhere are checked only through the next started intent, never run.
 */
package com.jaltetix.activity;

import static com.jaltetix.StubServerRule.views;
import static com.jaltetix.StubServerRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltetix.R;
import com.jaltetix.StubServerRule;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.fragment.IssuesFragment;
import com.jaltetix.fragment.IssuesTabFragment;
import com.jaltetix.fragment.MultiSetFragment;
import com.jaltetix.fragment.explore.ExploreFragment;
import com.jaltetix.fragment.featured.FeaturedCoverFragment;
import com.jaltetix.fragment.mylibrary.MyLibraryFragment;
import com.jaltetix.fragment.settings.AboutFragment;
import com.jaltetix.rx.RxBus;
import com.jaltetix.rx.RxEventsBox;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * The jobs from the start: the menu, featured, explore, search and the menu rows, as a
 * user runs them from FragmentChangeActivity against the stub server. The custom-app screens
 * (custom_app and is_multiset are false in this flavor) are put in as the menu puts them, through
 * FragmentChangeActivity.switchContent; which one the start and the menu choose is checked by a build
 * with the other values (README).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * These are Robolectric resource qualifiers. The phone one is a 411dp-wide portrait screen.
     * The tablet one has smallest width 720dp, the threshold DeviceMetricsUtils.isTablet compares
     * against, so tablet layouts and branches are taken.
     */
    private static final String PHONE = "w411dp-h731dp-port";
    private static final String TABLET = "sw720dp-w1280dp-h800dp-land";
    /**
     * The text the lists show when they hold no issues; tests both wait on it and assert it.
     */
    private static final String EMPTY = "No issues to show.";

    /**
     * Holds the data copies serveIssues makes; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();
    /**
     * Before each test, starts a server on a free port and clears the app's cached client and
     * static state; after it, clears the properties and stops the server.
     */
    @Rule
    public final StubServerRule mServer = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        // not a first launch: no restore prompt over the screen
        SharedPreferenceUtils.putIsFirstTimeLaunched(false);
    }

    /** The stub server again, on a copy of its data whose issues the change edits. */
    private void serveIssues(Consumer<JsonArray> change) throws Exception {
        // Resolved against the working directory the tests run in. Only regular files are copied
        // below, so subfolders of the data are not in the copy.
        Path data = Paths.get("stubs/server/data");
        Path copy = mTemp.newFolder().toPath();
        try (Stream<Path> files = Files.list(data)) {
            // The cast turns the stream's iterator method into an Iterable so the for loop can
            // walk it; the try-with-resources above closes the directory listing.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Files.copy(file, copy.resolve(file.getFileName()));
            }
        }
        // The catalog is read from the source data, edited in memory and written over the copy's
        // file, so stubs/server/data itself never changes.
        JsonObject catalog = new JsonParser().parse(new String(Files.readAllBytes(data.resolve("catalog.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The change edits the magazines array in place; the enclosing catalog object holding it
        // is what gets written.
        change.accept(catalog.getAsJsonArray("magazines"));
        Files.write(copy.resolve("catalog.json"), catalog.toString().getBytes(StandardCharsets.UTF_8));
        // Restarting gives a new origin and clears JCSIPApi's cached client, so later requests
        // reach the edited data. This must run before an activity is built, or that activity loads
        // the old catalog.
        mServer.restart(copy);
    }

    /**
     * Unlike StubServerRule.await, this never fails and does not advance the looper clock: it runs
     * only tasks due now, at least once, and gives up silently after 10 s, so callers assert
     * afterwards. await(() -> true) is thus a single idle pass over pending posted work.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline);
    }

    /**
     * setup takes the activity through create, start and resume. The issues then arrive from the
     * server asynchronously, so the wait is on the awaited title appearing among the content
     * frame's texts.
     */
    private static FragmentChangeActivity start(String awaited) throws InterruptedException {
        FragmentChangeActivity activity = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        await(() -> texts(activity.findViewById(R.id.content_frame)).contains(awaited));
        return activity;
    }

    /**
     * Only visible TextViews count, since views skips hidden subtrees. get throws
     * NoSuchElementException when no text matches exactly, which fails the test at the lookup.
     */
    private static TextView find(View view, String text) {
        return views(view, TextView.class).stream().filter(found -> found.getText().toString().equals(text)).findFirst().get();
    }

    /** Taps the view showing the text (or the clickable view holding it: a tab, a row). */
    private static void tap(View root, String text) throws InterruptedException {
        // A tab label or a row's text is often not clickable itself, so the loop climbs to the
        // nearest clickable ancestor and clicks that instead.
        View view = find(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        await(() -> true);
    }

    /** Taps the cover above the title in a grid of issues. */
    private static void tapCover(FragmentChangeActivity activity, String title) {
        ((View) find(activity.findViewById(R.id.content_frame), title).getParent()).findViewById(R.id.view_image).performClick();
    }

    /**
     * The navigation (hamburger) button is the toolbar's ImageButton child. Every such child is
     * clicked, then one idle pass lets the sliding menu open.
     */
    private static void tapHamburger(FragmentChangeActivity activity) throws InterruptedException {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        await(() -> true);
    }

    private static void chooseInMenu(FragmentChangeActivity activity, String row) throws InterruptedException {
        tapHamburger(activity);
        // Checks that the menu really opened before the row is looked up among menu_frame's
        // visible texts; a hidden menu would make find fail less clearly.
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        tap(activity.findViewById(R.id.menu_frame), row);
    }

    /**
     * Screens are placed in content_frame under the tag "content", both by the menu and by
     * switchContent in these tests, so this is the screen now shown.
     */
    private static Fragment content(FragmentChangeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("content");
    }

    private static String title(FragmentChangeActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private static void assertReaderOpened(FragmentChangeActivity activity, String issueId) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity and a later check sees the next one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MagazineViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(issueId, intent.getStringExtra("MAGAZINE_ID"));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void startShowsFeaturedIssuesAndTheMenuSwitchesTheContent() throws Exception {
        // On a phone the start screen is the featured grid, where Archidom Spring appears among
        // the three featured titles.
        FragmentChangeActivity activity = start("Archidom Spring");
        assertEquals("Featured", title(activity));
        assertTrue(content(activity) instanceof FeaturedCoverFragment);
        assertTrue(texts(activity.findViewById(R.id.content_frame)).containsAll(
                Arrays.asList("Archidom Summer", "Interiors Panorama", "Archidom Spring")));
        tapCover(activity, "Archidom Spring");
        assertReaderOpened(activity, "101");

        chooseInMenu(activity, "My Library");
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        assertTrue(content(activity) instanceof MyLibraryFragment);
        chooseInMenu(activity, "Explore");
        assertTrue(content(activity) instanceof ExploreFragment);
        assertEquals("Explore", title(activity));
        chooseInMenu(activity, "Featured");
        assertTrue(content(activity) instanceof FeaturedCoverFragment);
        assertEquals("Featured", title(activity));

        // Search is a separate activity; here it is only checked as started.
        // searchListsMatchesAndPagesWithoutRepeats runs it.
        activity.findViewById(R.id.menu_search).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // back at the root leaves the app running
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    @Config(qualifiers = PHONE)
    public void exploreListsACategorysIssuesToRead() throws Exception {
        FragmentChangeActivity activity = start("Archidom Spring");
        chooseInMenu(activity, "Explore");
        // Explore first shows its Latest tab, which lists Interiors Atelier. Waiting for it makes
        // sure the tabs exist before one is tapped.
        await(() -> texts(activity.findViewById(R.id.content_frame)).contains("Interiors Atelier"));
        assertTrue(texts(activity.findViewById(R.id.tabs)).containsAll(
                Arrays.asList("Latest", "Free", "Architecture", "Interiors", "Design")));
        // a category's issues come from the web service
        tap(activity.findViewById(R.id.tabs), "Architecture");
        // Both conditions are needed: the new issues can appear while the Latest tab's items are
        // still in the list, and the exact list is asserted next.
        await(() -> texts(activity.findViewById(R.id.rv_magazines)).contains("Archidom Spring")
                && !texts(activity.findViewById(R.id.rv_magazines)).contains("Interiors Atelier"));
        assertEquals(Arrays.asList("Archidom Summer", "Archidom Spring"), texts(activity.findViewById(R.id.rv_magazines)));
        tapCover(activity, "Archidom Spring");
        assertReaderOpened(activity, "101");
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletCoverScreenSelectsReadsAndSubscribes() throws Exception {
        FragmentChangeActivity activity = start("Archidom Summer");
        // The tablet toolbar has no search button, so the lookup gives null.
        assertEquals(null, activity.findViewById(R.id.menu_search));
        // the first featured issue over the strip
        assertEquals("Archidom Summer", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Courtyards and shade: six houses built for the heat.",
                ((TextView) activity.findViewById(R.id.tv_description)).getText().toString());
        RecyclerView strip = activity.findViewById(R.id.rv_featured);
        assertEquals(3, strip.getAdapter().getItemCount());
        // Position 2 is the strip's third featured issue; clicking it moves that issue into the
        // header above the strip.
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        await(() -> true);
        assertEquals("Archidom Spring", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("March 1, 2026", ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());
        // a free issue: nothing to subscribe to
        assertEquals(View.GONE, activity.findViewById(R.id.btn_subscribe).getVisibility());
        activity.findViewById(R.id.btn_read).performClick();
        assertReaderOpened(activity, "101");

        // Position 0 brings back the first featured issue, Archidom Summer, whose subscribe
        // button, unlike the free issue's, is clickable and starts SubscribeActivity.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> true);
        activity.findViewById(R.id.btn_subscribe).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void aDialogOverTheScreenLeavesOneScreenshotHandler() throws Exception {
        // A one-element array so the lambdas below can write the count.
        int[] shots = {0};
        // the handlers a screenshot request reaches, once the last layout has settled
        BooleanSupplier handlers = () -> {
            // Each call resets the count and posts a ReceiverEvent whose callback increments it
            // each time a handler invokes it, so the count ends as the number of handlers reached.
            // Returning true makes await do one idle pass right after posting.
            shots[0] = 0;
            RxBus.getDefault().post(new RxEventsBox.ReceiverEvent(shot -> shots[0]++));
            return true;
        };
        ActivityController<FragmentChangeActivity> controller = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
        await(() -> texts(controller.get().findViewById(R.id.content_frame)).contains("Archidom Summer"));
        // The real-time sleep lets delayed work finish before counting. The same sleep, post and
        // idle steps follow the pause below, so both counts are taken the same way.
        Thread.sleep(500);
        await(handlers);
        int before = shots[0];
        // a translucent dialog over the screen pauses the activity without stopping it
        controller.pause().resume();
        // Forces a new layout pass after resume, so anything set up on layout has happened before
        // the second count.
        controller.get().findViewById(R.id.content_frame).requestLayout();
        await(() -> true);
        Thread.sleep(500);
        await(handlers);
        // Equal counts mean pausing and resuming added no second handler.
        assertEquals(before, shots[0]);
    }

    /** Starts offline: the no-connection prompt; its Retry, once online, loads the featured issues. */
    private static void offlineThenRetry(String awaited) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored before Retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network reads as offline to code that asks the ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FragmentChangeActivity activity = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        // Waits for any dialog to exist; the next lines then check that it is the no-connection
        // prompt.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("No connection"));
        // Nothing from the server may show while offline.
        assertFalse(texts(activity.findViewById(R.id.content_frame)).contains(awaited));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Retry is tapped only after the network is back, so its reload can reach the stub server.
        tap(dialog.getWindow().getDecorView(), "Retry");
        await(() -> texts(activity.findViewById(R.id.content_frame)).contains(awaited));
        assertTrue(texts(activity.findViewById(R.id.content_frame)).contains(awaited));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneOfflineOffersRetry() throws Exception {
        offlineThenRetry("Archidom Spring");
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletOfflineOffersRetry() throws Exception {
        // The tablet waits on Archidom Summer because its start screen shows the first featured
        // issue in the header, while the phone grid is checked for Archidom Spring.
        offlineThenRetry("Archidom Summer");
    }

    @Test
    @Config(qualifiers = PHONE)
    public void searchListsMatchesAndPagesWithoutRepeats() throws Exception {
        // eleven more issues about timber: two pages of matches
        serveIssues(issues -> {
            for (int i = 0; i < 11; i++) {
                // Each copy keeps the first issue's other fields and gets a new id (900 to 910)
                // and title (Timber 0 to Timber 10), so it matches "timber" as that issue does.
                // With the existing match, that makes the 12 results counted below.
                JsonObject copy = issues.get(0).getAsJsonObject().deepCopy();
                copy.addProperty("id", String.valueOf(900 + i));
                copy.addProperty("title", "Timber " + i);
                issues.add(copy);
            }
        });
        FragmentChangeActivity main = start("Archidom Spring");
        main.findViewById(R.id.menu_search).performClick();
        // The search activity is built from the intent the main screen started, so it receives the
        // same extras.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        SearchView searchView = activity.findViewById(R.id.search_view);
        RecyclerView list = activity.findViewById(R.id.rv_issues);
        View screen = activity.findViewById(android.R.id.content);

        searchView.setQuery("design", true);
        await(() -> texts(list).size() == 2);
        assertEquals(Arrays.asList("Archidom Summer", "Interiors Panorama"), texts(list));
        searchView.setQuery("zeppelin", true);
        await(() -> texts(screen).contains(EMPTY));
        // "zeppelin" matches nothing: the empty text shows and the adapter holds no items.
        assertEquals(0, list.getAdapter().getItemCount());

        searchView.setQuery("timber", true);
        // The first page holds 10 results; scrolling far down then asks for the rest, 10 + 2 = 12
        // items.
        await(() -> list.getAdapter().getItemCount() == 10);
        assertFalse(texts(screen).contains(EMPTY));
        list.scrollBy(0, 20000);
        await(() -> list.getAdapter().getItemCount() == 12 && list.getAdapter().getItemViewType(11) != 2);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView binds only holders near the visible range, and
            // findViewHolderForAdapterPosition returns null for the others, so each position is
            // scrolled to and laid out before its texts are read.
            list.scrollToPosition(i);
            await(() -> true);
            titles.addAll(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        // With 12 items, 12 distinct texts mean no result came twice across the two pages.
        assertEquals(12, titles.stream().distinct().count());
    }

    @Test
    @Config(qualifiers = PHONE)
    public void menuRowsFollowTheUserState() throws Exception {
        FragmentChangeActivity activity = start("Archidom Spring");
        View menu = activity.findViewById(R.id.menu_frame);
        View settings = activity.findViewById(R.id.rv_settings);
        tapHamburger(activity);
        // A signed-out user who is not a guest sees these four settings rows.
        assertEquals(Arrays.asList("Log in", "Create account", "Notifications", "About"), texts(settings));
        tap(menu, "About");
        // About opens in a holder fragment tagged "settings", with the About screen as its child
        // tagged "dialog_content".
        Fragment holder = activity.getSupportFragmentManager().findFragmentByTag("settings");
        assertTrue(holder.getChildFragmentManager().findFragmentByTag("dialog_content") instanceof AboutFragment);
        activity.onBackPressed();
        await(() -> true);

        // a guest: a header row above the main rows, which still switch to their own screens
        SharedPreferenceUtils.putExistsGuestUser(true);
        // The rows are read after the menu opens again, now under the changed preferences.
        tapHamburger(activity);
        assertEquals(Arrays.asList("Guest", "Featured", "Explore", "My Library"), texts(activity.findViewById(R.id.rv_main)));
        assertEquals(Arrays.asList("Create account", "Notifications", "About", "Log out"), texts(settings));
        tap(menu, "Explore");
        assertTrue(content(activity) instanceof ExploreFragment);

        SharedPreferenceUtils.putExistsGuestUser(false);
        // A logged-in user: LOGIN_STATE true, and FULL_NAME becomes the first main row, checked
        // just below.
        SharedPreferenceUtils.storeBooleanInPreference("LOGIN_STATE", true);
        SharedPreferenceUtils.storeStringInPreference("FULL_NAME", "Ann Reader");
        tapHamburger(activity);
        assertEquals("Ann Reader", texts(activity.findViewById(R.id.rv_main)).get(0));
        assertEquals(Arrays.asList("Change password", "Notifications", "About", "Log out"), texts(settings));
        tap(menu, "Log out");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("Do you want to log out?"));
        // No dismisses the prompt and leaves the user logged in, which the Facebook case below
        // relies on.
        tap(prompt.getWindow().getDecorView(), "No");

        // signed in with Facebook: no password to change
        SharedPreferenceUtils.storeStringInPreference("LOGIN_PROVIDE", "Facebook");
        tapHamburger(activity);
        assertEquals(Arrays.asList("Notifications", "About", "Log out"), texts(settings));
        tap(menu, "About");
        holder = activity.getSupportFragmentManager().findFragmentByTag("settings");
        assertTrue(holder.getChildFragmentManager().findFragmentByTag("dialog_content") instanceof AboutFragment);
    }

    @Test
    @Config(qualifiers = PHONE)
    public void customAppListsItsSetsIssues() throws Exception {
        FragmentChangeActivity activity = start("Archidom Spring");
        // switchContent with the tag "content" places the screen as the menu would, so content()
        // and the content frame find it.
        activity.switchContent(IssuesFragment.newFragment(), R.id.content_frame, "content");
        // Two texts means the set's two issue titles have loaded.
        await(() -> texts(activity.findViewById(R.id.content_frame)).size() == 2);
        assertEquals("Archidom", title(activity));
        // the app's set: its first one
        assertEquals(Arrays.asList("Archidom Summer", "Archidom Spring"), texts(activity.findViewById(R.id.content_frame)));
        tapCover(activity, "Archidom Summer");
        // Archidom Summer is issue 102 in the stub data.
        assertReaderOpened(activity, "102");

        activity.switchContent(MultiSetFragment.newFragment(), R.id.content_frame, "content");
        await(() -> texts(activity.findViewById(R.id.content_frame)).contains("Archidom Summer"));
        // One tab per set, in the order the sets come.
        assertEquals(Arrays.asList("Archidom", "Interiors"), texts(activity.findViewById(R.id.tabs)));
        tap(activity.findViewById(R.id.tabs), "Interiors");
        await(() -> texts(activity.findViewById(R.id.rv_magazines)).contains("Interiors Panorama"));
        // Tapping the Interiors tab replaces the list with that set's issues, in this order.
        assertEquals(Arrays.asList("Interiors Panorama", "Interiors Atelier"), texts(activity.findViewById(R.id.rv_magazines)));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void customAppTabletShowsTheSetAndItsBanner() throws Exception {
        FragmentChangeActivity activity = start("Archidom Summer");
        activity.switchContent(IssuesTabFragment.newFragment(), R.id.content_frame, "content");
        // The fragment's view, the banner and the two featured items can arrive at different
        // times, so all three are awaited together. getView is null until the fragment's view
        // exists, hence the first check.
        await(() -> content(activity).getView() != null
                && content(activity).getView().findViewById(R.id.banner_wrapper).getVisibility() == View.VISIBLE
                && ((RecyclerView) activity.findViewById(R.id.rv_featured)).getAdapter().getItemCount() == 2);
        View banner = activity.findViewById(R.id.banner_wrapper);
        assertEquals("Archidom", ((TextView) activity.findViewById(R.id.tv_issues_title)).getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // the banner shows the first featured issue and opens it
        banner.performClick();
        // Opening from the banner needs posted work to run, so the wait is for a started intent.
        // peek leaves it in place for assertReaderOpened to take.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertReaderOpened(activity, "102");
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneListsWithoutIssuesShowTheEmptyState() throws Exception {
        // Empties the magazines array, so every list the server serves comes back without issues.
        serveIssues(issues -> {
            while (issues.size() > 0) {
                issues.remove(0);
            }
        });
        FragmentChangeActivity activity = start(EMPTY);
        assertTrue(texts(activity.findViewById(R.id.content_frame)).contains(EMPTY));
        activity.switchContent(new ExploreFragment(), R.id.content_frame, "content");
        await(() -> texts(activity.findViewById(R.id.content_frame)).contains(EMPTY));
        // Explore keeps its Latest tab even with no issues, with the empty text beneath it.
        assertTrue(texts(activity.findViewById(R.id.content_frame)).containsAll(Arrays.asList("Latest", EMPTY)));
        activity.switchContent(IssuesFragment.newFragment(), R.id.content_frame, "content");
        await(() -> texts(activity.findViewById(R.id.content_frame)).contains(EMPTY));
        assertTrue(texts(activity.findViewById(R.id.content_frame)).contains(EMPTY));
        activity.switchContent(MultiSetFragment.newFragment(), R.id.content_frame, "content");
        await(() -> texts(activity.findViewById(R.id.content_frame)).contains(EMPTY));
        assertTrue(texts(activity.findViewById(R.id.content_frame)).contains(EMPTY));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletScreensWithoutIssuesShowTheEmptyState() throws Exception {
        serveIssues(issues -> {
            while (issues.size() > 0) {
                issues.remove(0);
            }
        });
        FragmentChangeActivity activity = start(EMPTY);
        // The whole tablet start screen shows only the empty text: no title, description or strip
        // entries.
        assertEquals(Arrays.asList(EMPTY), texts(activity.findViewById(R.id.content_frame)));
        activity.switchContent(IssuesTabFragment.newFragment(), R.id.content_frame, "content");
        await(() -> texts(activity.findViewById(R.id.content_frame)).contains(EMPTY));
        assertEquals(Arrays.asList(EMPTY), texts(activity.findViewById(R.id.content_frame)));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletSetWithoutIssuesShowsTheEmptyStateAfterRotation() throws Exception {
        serveIssues(issues -> {
            while (issues.size() > 0) {
                issues.remove(0);
            }
        });
        ActivityController<FragmentChangeActivity> controller = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
        controller.get().switchContent(IssuesTabFragment.newFragment(), R.id.content_frame, "content");
        await(() -> texts(controller.get().findViewById(R.id.content_frame)).contains(EMPTY));
        // recreate destroys and rebuilds the activity as a rotation does. The set screen must come
        // back showing only its empty state.
        controller.recreate();
        await(() -> true);
        assertEquals(Arrays.asList(EMPTY), texts(controller.get().findViewById(R.id.content_frame)));
    }
}
