/*
 * Drives the app's main activity and the magazine reader through Robolectric against the stub
 * server, covering My Library, saving issues for offline reading, deleting them, low storage and
 * reading offline. The helpers read the screen by walking only the views that are shown and on
 * screen, and tap a view by its text, climbing to the nearest clickable ancestor. They wait by
 * polling with await, and settle waits a fixed 300 ms. The reader runs as a second activity
 * controller: openReader pauses and stops the main activity before building it, and closeReader
 * reverses this, so shown() and texts() always follow whichever activity is on top. tearDown stops
 * ContentLoader so image loads do not outlast a test.
 */
package com.jaltetix.fragment.mylibrary;

import static com.jaltetix.StubServerRule.await;
import static com.jaltetix.StubServerRule.reached100;
import static com.jaltetix.StubServerRule.readerMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetix.R;
import com.jaltetix.StubServerRule;
import com.jaltetix.activity.FragmentChangeActivity;
import com.jaltetix.activity.MagazineViewerActivity;
import com.jaltetix.activity.SubscribeActivity;
import com.jaltetix.contentLoader.ContentLoader;
import com.jaltetix.manager.resourcemanager.MagazineResInfo;
import com.jaltetix.manager.resourcemanager.impl.MagazineResourceManager;
import com.jaltetix.reader.Transformer;
import com.jaltetix.service.MagazineResDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My Library and reading offline, run from the app's start as a reader runs them, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class LibraryJobsTest {

    /**
     * A fresh stub server for each test; tests that stop it check how the app behaves when the
     * service cannot be reached.
     */
    @Rule
    public final StubServerRule mServer = new StubServerRule();
    private ActivityController<FragmentChangeActivity> mMain;
    /**
     * Null while no reader is open; shown() relies on this to choose the window it reads.
     */
    private ActivityController<MagazineViewerActivity> mReader;

    @Before
    public void setUp() throws Exception {
        mMain = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
        // Every test starts once the featured list has loaded and shows its first issue's title.
        await(() -> texts().contains("Archidom Summer"));
    }

    @After
    public void tearDown() {
        // the images still coming in (or retried with no server) stop with the test
        ContentLoader.stop();
    }

    private static void settle() throws InterruptedException {
        // The deadline is fixed before polling starts, so settle always lasts at least 300 ms of
        // wall time, however fast the app finishes.
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }

    /** The activity on top: the reader while it is open. */
    private Activity shown() {
        return mReader != null ? mReader.get() : mMain.get();
    }

    /** The views a user sees: shown and on the screen (not on a pager's other page). */
    private static List<View> onScreen(View view, List<View> out) {
        // If a view fails either check, its whole subtree is skipped. Children of a hidden view or
        // of an off-screen pager page are therefore never collected, even if they report
        // themselves as shown.
        if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            out.add(view);
            // The instanceof test in the loop condition makes a non-group view add only itself.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                onScreen(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View view : onScreen(root, new ArrayList<>())) {
            // Empty texts are left out, so blank fields do not show up in the lists the assertions
            // compare.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
        }
        return out;
    }

    private List<String> texts() {
        return texts(shown().getWindow().getDecorView());
    }

    /** The message of the dialog on top, or null. */
    private static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the list's toString, for example "[Title, message, OK]", so callers test for the
        // message with String.contains.
        return dialog == null || !dialog.isShowing() ? null : texts(dialog.getWindow().getDecorView()).toString();
    }

    /** How many dialogs on the screen say so. */
    private static long dialogsSaying(String text) {
        // distinct() counts each dialog object once, even if it appears more than once in the
        // shown list; only dialogs still showing and listing the exact text count.
        return ShadowDialog.getShownDialogs().stream().distinct().filter(dialog -> dialog.isShowing()
                && texts(dialog.getWindow().getDecorView()).contains(text)).count();
    }

    private static void tap(View root, String text) {
        for (View view : onScreen(root, new ArrayList<>())) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                // Labels inside a row are often not clickable themselves, so the click goes to the
                // first clickable ancestor. If none is clickable, the climb stops at the root and
                // clicks it anyway.
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                return;
            }
        }
        // The failure names the wanted text and every visible text, so a wrong label is easy to
        // spot.
        throw new AssertionError("no " + text + " in " + texts(root));
    }

    private void tap(String text) throws InterruptedException {
        tap(shown().getWindow().getDecorView(), text);
        settle();
    }

    private void tapInDialog(String text) throws InterruptedException {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        settle();
    }

    private void menu(String row) throws InterruptedException {
        // Opens the menu without animation, and idling lets it lay out before its rows are
        // searched.
        mMain.get().getSlidingMenu().showMenu(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the menu frame is searched, so a content view with the same words is never tapped
        // instead.
        tap(mMain.get().findViewById(R.id.menu_frame), row);
        settle();
    }

    private Fragment content() {
        return mMain.get().getSupportFragmentManager().findFragmentByTag("content");
    }

    private void login() throws InterruptedException {
        tap("Log in");
        await(() -> mMain.get().findViewById(R.id.et_email) != null);
        ((TextView) mMain.get().findViewById(R.id.et_email)).setText("reader@archidom.example");
        ((TextView) mMain.get().findViewById(R.id.et_password)).setText("Reader-2026");
        mMain.get().findViewById(R.id.btn_login).performClick();
        // Login is done when the library's tabs ("On this device") appear next to the account's
        // issues.
        await(() -> texts().contains("On this device") && texts().contains("Archidom Summer"));
    }

    /** The reader the last tap started, in front of the app. */
    private MagazineViewerActivity openReader() {
        // Robolectric only records the started intent; taking it here also removes it, so the next
        // openReader sees only a later start.
        Intent intent = shadowOf(mMain.get()).getNextStartedActivity();
        assertEquals(MagazineViewerActivity.class.getName(), intent.getComponent().getClassName());
        // Main goes to the background first, as it would when the reader comes to the front;
        // closeReader relies on this state when it restarts it.
        mMain.pause().stop();
        mReader = Robolectric.buildActivity(MagazineViewerActivity.class, intent).setup();
        return mReader.get();
    }

    private boolean pagesShown() {
        List<View> views = onScreen(mReader.get().getWindow().getDecorView(), new ArrayList<>());
        // A page counts as shown only if it is a Transformer and fully opaque; pages still fading
        // in, with alpha below 1, do not count.
        views.removeIf(view -> !(view instanceof Transformer) || view.getAlpha() < 1);
        return !views.isEmpty();
    }

    /** Back from the reader to the app. */
    private void closeReader() throws InterruptedException {
        mReader.get().onBackPressed();
        // Back must finish the reader, otherwise the lifecycle steps below would not match a real
        // return to the app.
        assertTrue(mReader.get().isFinishing());
        mReader.pause();
        // The main activity resumes before the reader is stopped and destroyed, which is the order
        // Android uses when returning from a finished activity.
        mMain.restart().resume();
        mReader.stop().destroy();
        mReader = null;
        settle();
    }

    /** Opens an issue of the featured list: 0 Archidom Summer (paid), 1 Interiors Panorama, 2 Archidom Spring (free). */
    private MagazineViewerActivity openFeatured(int position) {
        RecyclerView featured = mMain.get().findViewById(R.id.rv_magazines);
        // A view holder exists only for items laid out, so the position has to be on screen or
        // this throws.
        featured.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.view_image).performClick();
        return openReader();
    }

    /** Saves the issue open in the reader with its download item, once all its images are in. */
    private void save(String id) throws InterruptedException {
        await(this::pagesShown);
        readerMenu(mReader.get(), 2);
        // Saving counts as finished only when all three hold: the issue's XML is stored,
        // reached100 reports completion, and the toolbar's percent text has cleared.
        await(() -> !MagazineResourceManager.getInstance().getMagazineXml(id).isEmpty() && reached100(id)
                && ((TextView) mReader.get().findViewById(R.id.tv_percent)).length() == 0);
    }

    private static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity check reports the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void loggedOutLibraryShowsTheLoginPanel() throws Exception {
        menu("My Library");
        await(() -> texts().contains("Log in"));
        assertTrue(texts().containsAll(Arrays.asList("Library", "Log in", "Create account", "No issues to show.")));
        assertTrue(mMain.get().findViewById(R.id.btn_facebook_login).isShown());
        assertTrue(mMain.get().findViewById(R.id.btn_twitter_login).isShown());
        // no account: no tabs
        assertFalse(texts().contains("On this device"));
    }

    @Test
    public void downloadForOfflineStoresTheIssueAndItsImages() throws Exception {
        // the app was closed and opened again in the same process
        mMain.get().finish();
        // The old activity is finished and destroyed while the process, and with it every
        // singleton, lives on.
        mMain.pause().stop().destroy();
        mMain = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
        await(() -> texts().contains("Archidom Summer"));

        MagazineViewerActivity reader = openFeatured(1);
        await(this::pagesShown);
        readerMenu(mReader.get(), 2);
        assertEquals(reader.getString(R.string.message_saved_to_library), ShadowToast.getTextOfLatestToast());
        // The issue's XML is stored before its images, so this wait ends while the download is
        // still running.
        await(() -> MagazineResourceManager.getInstance().getMagazineXml("202").contains("Interiors Panorama"));
        // the progress shows in the toolbar while the images come in
        TextView percent = reader.findViewById(R.id.tv_percent);
        // The progress reads as a number with one decimal place, for example "42.5%".
        await(() -> percent.getText().toString().matches("\\d+\\.\\d%"));
        // Saving again during the download brings up the already-saved dialog instead of a second
        // download.
        readerMenu(mReader.get(), 2);
        assertTrue(dialog(), dialog().contains(reader.getString(R.string.message_magazine_already_saved)));
        tapInDialog("OK");

        // and on the library item, up to 100
        closeReader();
        menu("My Library");
        await(() -> texts().contains("100% saved"));
        assertTrue(texts().containsAll(Arrays.asList("Log in", "Interiors Panorama", "Delete")));
        // A lower bound, so an issue with extra resources still passes.
        assertTrue(MagazineResourceManager.getInstance().getMagazineDownloadedResCount("202") >= 81);

        // an issue with video and YouTube elements: their thumbnails are saved too
        menu("Featured");
        await(() -> texts().contains("Archidom Spring"));
        openFeatured(2);
        save("101");
        closeReader();
        menu("My Library");
        await(() -> texts().contains("Archidom Spring"));
        // Both stored issues show as fully saved, so the label occurs twice.
        assertEquals(texts().toString(), 2, texts().stream().filter("100% saved"::equals).count());
    }

    @Test
    public void loggedInLibraryMergesTheAccountsIssuesWithTheStoredOnes() throws Exception {
        openFeatured(1);
        save("202");
        closeReader();
        menu("My Library");
        login();
        // Logging in merges the account's issues with the one stored on the device.
        await(() -> texts().contains("Interiors Panorama"));
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("All issues", "Archidom Summer", "Interiors Panorama", "100% saved")));
        assertFalse(texts().contains("Log in"));
        tap("On this device");
        await(() -> !texts().contains("Archidom Summer"));
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Interiors Panorama", "100% saved", "Delete")));
        tap("All issues");
        await(() -> texts().contains("Archidom Summer"));
        assertTrue(texts().contains("Interiors Panorama"));

        // the account's list cannot be had: the issues on the device still show
        mServer.stop();
        tap("On this device");
        tap("All issues");
        await(() -> !texts().contains("Archidom Summer"));
        assertTrue(texts().containsAll(Arrays.asList("Interiors Panorama", "100% saved")));
    }

    /** Starts the download service as the app asked for it, on a device with 1 KB free. */
    private static ServiceController<MagazineResDownloadService> lowSpaceService(Intent start) throws Exception {
        ServiceController<MagazineResDownloadService> service = Robolectric.buildService(MagazineResDownloadService.class, start);
        // The service's base context is swapped through reflection before create(), so the service
        // sees the 1 KB files directory from its very first call.
        Field base = ContextWrapper.class.getDeclaredField("mBase");
        base.setAccessible(true);
        Context device = (Context) base.get(service.get());
        base.set(service.get(), new ContextWrapper(device) {
            @Override
            public File getFilesDir() {
                // A new File on the same path keeps every other operation working on the real
                // directory; only the free-space figure is changed.
                return new File(device.getFilesDir().getPath()) {
                    @Override
                    public long getFreeSpace() {
                        return 1024;
                    }
                };
            }
        });
        // Flags 0 and start id 1, like a first start request from the app.
        return service.create().startCommand(0, 1);
    }

    @Test
    public void lowFreeSpaceCancelsTheDownloadWithTheStorageMessage() throws Exception {
        // a bought issue is downloaded for offline reading by the download service
        MagazineViewerActivity reader = openFeatured(0);
        await(this::pagesShown);
        readerMenu(mReader.get(), 2);
        // Saving a paid issue first asks for the subscription screen, with the app's request code.
        ShadowActivity.IntentForResult subscribe = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(SubscribeActivity.REQUEST_SUBSCRIPTION, subscribe.requestCode);
        // The purchase is simulated by adding the issue's id to the bought ids before the result
        // comes back.
        MagazineResInfo.getInstance().getBoughtIds().add("102");
        shadowOf(reader).receiveResult(subscribe.intent, Activity.RESULT_OK, new Intent());
        // The app asks for the download service once the result is handled; the test starts it
        // itself, with the low-space context.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        ServiceController<MagazineResDownloadService> service =
                lowSpaceService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        await(() -> dialogsSaying(reader.getString(R.string.not_enough_storage_msg)) > 0);
        settle();
        // After the extra settle there is still exactly one message, so the low-space event is
        // reported only once.
        assertEquals(1, dialogsSaying(reader.getString(R.string.not_enough_storage_msg)));
        tapInDialog("OK");

        // on the library screen, once, though both of its tab pages listen
        closeReader();
        menu("My Library");
        // A second start with id 2 raises the low-space event again, now with the library's two
        // tab pages listening.
        service.startCommand(0, 2);
        await(() -> dialogsSaying(reader.getString(R.string.not_enough_storage_msg)) > 0);
        settle();
        assertEquals(1, dialogsSaying(reader.getString(R.string.not_enough_storage_msg)));
    }

    @Test
    public void readOfflineOpensAStoredIssueFromTheDevice() throws Exception {
        openFeatured(1);
        save("202");
        closeReader();
        menu("My Library");
        await(() -> texts().contains("Interiors Panorama"));
        offline();
        // Offline and with the server stopped, only the files saved on the device can supply the
        // issue.
        mServer.stop();
        tap("Interiors Panorama");
        assertEquals("202", openReader().getIntent().getStringExtra("MAGAZINE_ID"));
        await(this::pagesShown);
        assertTrue(texts().contains("Interiors Panorama"));
        closeReader();

        // an issue not stored
        Intent summer = new Intent(mMain.get(), MagazineViewerActivity.class)
                .putExtra("MAGAZINE_ID", "102").putExtra("MAGAZINE_LAYOUT_TYPE", "single_spread");
        mMain.get().startActivity(summer);
        openReader();
        await(() -> dialog() != null);
        assertTrue(dialog(), dialog().contains(mMain.get().getString(R.string.no_connection_message)));
        // The reader shows the no-connection message and no pages.
        assertFalse(pagesShown());
    }

    @Test
    public void anIssueTheServiceCannotSendTellsOfNoConnection() throws Exception {
        // the device still reports a connection, but the service cannot be reached
        mServer.stop();
        openFeatured(2);
        await(() -> dialog() != null);
        assertTrue(dialog(), dialog().contains(mMain.get().getString(R.string.no_connection_message)));
    }

    @Test
    public void deleteRemovesTheIssueAndItsFiles() throws Exception {
        openFeatured(1);
        save("202");
        closeReader();
        menu("My Library");
        login();
        tap("On this device");
        await(() -> texts().contains("Interiors Panorama"));
        tap("Delete");
        assertTrue(dialog(), dialog().contains(mMain.get().getString(R.string.message_library_cache_lost)));
        // "No" keeps both the list entry and the stored files.
        tapInDialog("No");
        assertTrue(texts().contains("Interiors Panorama"));
        assertTrue(MagazineResourceManager.getInstance().getMagazineDownloadedResCount("202") > 0);
        tap("Delete");
        tapInDialog("Yes");
        await(() -> !texts().contains("Interiors Panorama"));
        // After deletion the stored XML reads as empty, the id leaves the on-device set and no
        // resources remain counted.
        assertEquals("", MagazineResourceManager.getInstance().getMagazineXml("202"));
        assertFalse(MagazineResInfo.getInstance().getOnThisDeviceIds().contains("202"));
        assertEquals(0, MagazineResourceManager.getInstance().getMagazineDownloadedResCount("202"));
        tap("All issues");
        await(() -> texts().contains("Archidom Summer"));
        assertFalse(texts().contains("Interiors Panorama"));
    }

    @Test
    public void freeStorageShowsInTheLibrarysToolbar() throws Exception {
        menu("My Library");
        TextView storage = mMain.get().findViewById(R.id.toolbar_storage_info);
        await(storage::isShown);
        // The text is a number followed by an optional K, M, G or T prefix and B, for example
        // "12.3 GB Free".
        assertTrue(storage.getText().toString(), storage.getText().toString().matches("[\\d.,]+ [KMGT]?B Free"));
        menu("Featured");
        // On other screens the storage text is hidden or empty.
        assertFalse(storage.isShown() && storage.length() > 0);
    }

    @Test
    public void showLibraryFromTheReaderLandsOnTheLibrary() throws Exception {
        menu("My Library");
        login();
        menu("Featured");
        // offline, an issue not on the device cannot open: closing the message shows the library
        offline();
        openFeatured(1);
        await(() -> dialog() != null);
        tapInDialog("Close");
        assertTrue(mReader.get().isFinishing());
        // Closing the message finishes the reader and starts an intent that leads back to the
        // library.
        Intent showLibrary = shadowOf(mReader.get()).getNextStartedActivity();
        mReader.pause();
        // The intent reaches the existing main activity as a new intent while it comes back to the
        // front.
        mMain.newIntent(showLibrary).restart().resume();
        mReader.stop().destroy();
        mReader = null;
        await(() -> texts().contains("On this device"));
        Fragment library = content();
        assertTrue(library instanceof MyLibraryFragment);
        assertTrue(texts().contains("Library"));

        // shown again over the library: the same library, on the tab the reader left it
        tap("On this device");
        android.support.v4.view.ViewPager tabs = mMain.get().findViewById(R.id.library_pager);
        // Tab 1 is "On this device".
        assertEquals(1, tabs.getCurrentItem());
        mMain.pause().stop();
        mMain.newIntent(showLibrary).restart().resume();
        settle();
        // The same fragment object is still the content, with its tab unchanged, so showing the
        // library again does not replace the library already shown.
        assertSame(library, content());
        assertEquals(1, tabs.getCurrentItem());
    }
}
