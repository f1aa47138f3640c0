/*
 * Exercises the reader's offline machinery under Robolectric against a stub server. It covers the
 * image URLs built for an issue, fetching them into each issue's DLru disk cache, storing issue
 * XML on the device, merging stored issues with the server's library list, the download service
 * and the retry queue. Issues come from fetch, which calls the stub server through JCSIPApi and
 * maps its answer, optionally changed first. Asynchronous work is waited on by await, which runs
 * the main looper and sleeps in turns until a condition holds or a minute passes. cached counts
 * how many distinct URLs an issue's cache holds.
 */
package com.jaltetix.contentLoader;

import static com.jaltetix.StubServerRule.reached100;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;

import com.jaltetix.StubServerRule;
import com.jaltetix.asynctask.ClearDiskCacheTask;
import com.jaltetix.asynctask.LoadMyLibraryMagazinesTask;
import com.jaltetix.asynctask.StoreResOnThisDeviceTask;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.data.magazinedata.Page;
import com.jaltetix.data.magazinedata.activedata.ActiveDataParent;
import com.jaltetix.data.magazinedata.magazinemobilefull.MagazineMobileFull;
import com.jaltetix.dataparser.JaltetixXmlWrapper;
import com.jaltetix.interfaces.LibraryLoadListener;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseMagazineFull;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.manager.resourcemanager.MagazineResInfo;
import com.jaltetix.manager.resourcemanager.impl.MagazineResourceManager;
import com.jaltetix.manager.resourcemanager.util.MagazineResPaths;
import com.jaltetix.service.MagazineResDownloadService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/** The reader's image cache, the issues kept on the device and their download, on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OfflineStorageTest {

    /**
     * Serves the issue answers and images the tests fetch; reached100 from the same class is one
     * of the conditions await polls.
     */
    @Rule
    public final StubServerRule mServer = new StubServerRule();
    private Application mApp;
    /**
     * The tests store issue XML, read the on-device ids and read the waiting list through this
     * manager.
     */
    private final MagazineResourceManager mManager = MagazineResourceManager.getInstance();

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startMagazineReadFetchesTheIssueIntoItsCache() throws Exception {
        MagazineMobileFull issue = fetch("101");
        ContentLoader.startMagazineRead(issue);
        List<String> urls = ResPathsHelper.getAllMagazineResURLs(issue);
        // cached counts each distinct URL once, so matching urls.size() also needs the list to
        // hold no duplicate.
        await(() -> reached100("101") && cached("101", urls) == urls.size());
    }

    @Test
    public void aPreviewListsTheImagesOfItsPreviewPages() throws Exception {
        // The change sets the preview range on the raw server data, before it is mapped into the
        // issue.
        MagazineMobileFull issue = fetch("102", data -> data.previewPages = "3-4");
        MagazineResPaths paths = new MagazineResPaths(issue);
        List<String> urls = new ArrayList<>(paths.loadMagazineResURLs());
        urls.addAll(paths.loadHighPriorityResUrls());
        urls.addAll(ResPathsHelper.getAllMagazineResURLs(issue));
        // The three lists are joined, so this counts the URL over all of them together: exactly
        // two.
        assertEquals(2, urls.stream().filter(url -> url.endsWith("mID=102&height=400&start=2&num=1")).count());
        // the last preview page by its number: its blocks, and its full page in a spread layout
        assertEquals(2, urls.stream().filter(url -> url.contains("/issues/102/3_1_0.png?")).count());
        List<String> spread = ResPathsHelper.getAllMagazineResURLs(fetch("102", data -> {
            data.previewPages = "3-4";
            data.layoutType = "double_spread";
        }));
        // With the double_spread layout the list carries a full-page image named 3-0.png for the
        // last preview page.
        assertTrue(spread.stream().anyMatch(url -> url.contains("/issues/102/3-0.png?")));
        // a preview of the cover alone lists the cover's images and no other page's
        MagazineMobileFull cover = fetch("102", data -> data.previewPages = "1");
        assertTrue(ResPathsHelper.getAllMagazineResURLs(cover).stream().noneMatch(url -> url.contains("/issues/102/1_")));
        assertTrue(new MagazineResPaths(cover).loadMagazineResURLs().stream().anyMatch(url -> url.contains("/issues/102/0_")));
    }

    @Test
    public void aPageWithoutHeightHasTheIssueHeightsZoomTiles() throws Exception {
        MagazineMobileFull issue = fetch("101");
        // Only the first page loses its height; every other field of the answer is the same as in
        // the unchanged issue.
        MagazineMobileFull noHeight = fetch("101", data -> data.pages.get(0).height = null);
        // Both URL lists must match the unchanged issue's exactly, in the same order.
        assertEquals(ResPathsHelper.getAllMagazineResURLs(issue), ResPathsHelper.getAllMagazineResURLs(noHeight));
        assertEquals(new MagazineResPaths(issue).loadMagazineResURLs(), new MagazineResPaths(noHeight).loadMagazineResURLs());
    }

    @Test
    public void aSecondReadAskedBeforeTheDownloaderIsReadyIsServed() throws Exception {
        MagazineMobileFull issue = fetch("101");
        Downloader downloader = new Downloader(mApp);
        // the thread's own lock keeps it from preparing its looper until both requests are made
        synchronized (downloader) {
            downloader.startReadMagazine(issue);
            downloader.startReadMagazine(issue);
        }
        // Both requests name the same issue, so the test waits for that one issue to complete.
        await(() -> reached100("101"));
    }

    @Test
    public void anImageComesFromTheCacheTheSecondTime() throws Exception {
        String url = ResPathsHelper.getAllMagazineResURLs(fetch("101")).get(0);
        // Holds Bitmaps and Exceptions in the order the callback gets them, so its size counts
        // callbacks of either kind.
        List<Object> results = new ArrayList<>();
        SampleResourceCallback callback = new SampleResourceCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                results.add(bitmap);
            }

            @Override
            public void onFailure(Exception e) {
                results.add(e);
            }
        };
        ContentLoader.getResource().setUrl(url).setCacheAttr("101").setHighPriority().start(callback);
        // Waits for the callback and also for the image to be in issue 101's cache, since the
        // second request depends on it being there.
        await(() -> results.size() == 1 && cached("101", Arrays.asList(url)) == 1);
        // With the server stopped, the second request can only be answered from the cache.
        mServer.stop();
        ContentLoader.getResource().setUrl(url).setCacheAttr("101").start(callback);
        await(() -> results.size() == 2);
        // A Bitmap rather than an exception shows the cached copy was used.
        assertTrue(results.get(1) instanceof Bitmap);
    }

    @Test
    public void aFailedImageOrPathWithNoListenerStillFinishes() throws Exception {
        // A URL under the stub server's origin that the test expects to fail.
        String missing = mServer.getOrigin() + "/missing.png";
        List<String> finished = new ArrayList<>();
        ContentItemTask image = new ContentItemTask("101", missing, true);
        // mType is set directly to choose the drawable handling; the second task below gets the
        // path handling.
        image.mType = RequestManager.RequestBuilder.KEY_TYPE_DRAWABLE;
        image.callRequest((task, bitmap) -> {
            finished.add("image");
        });
        ContentItemTask path = new ContentItemTask("101", missing, true);
        path.mType = RequestManager.RequestBuilder.KEY_TYPE_PATH;
        path.callRequest((task, bitmap) -> {
            finished.add("path");
            return null;
        });
        // Returns only once both listeners have run, so each failed request still reaches its
        // listener.
        await(() -> finished.size() == 2);
    }

    @Test
    public void anImageIsStillServedWhenItsCacheCannotBeOpened() throws Exception {
        String url = ResPathsHelper.getAllMagazineResURLs(fetch("101")).get(0);
        // a file where the issue's cache folder goes: the cache cannot be opened
        File folder = new DLru("303").getCacheFolder();
        folder.getParentFile().mkdirs();
        // createNewFile returns true only if nothing existed at that path yet.
        assertTrue(folder.createNewFile());
        List<Bitmap> got = new ArrayList<>();
        // getBitmap is called synchronously, so it runs on its own daemon thread; a hang then
        // cannot keep the JVM alive, and the join below waits at most thirty seconds.
        Thread reader = new Thread(() -> got.add(ContentLoader.getResource().setCacheAttr("303").setUrl(url).getBitmap()));
        reader.setDaemon(true);
        reader.start();
        reader.join(30_000);
        // A size of one shows getBitmap returned within the wait; a non-null value shows the image
        // was still fetched.
        assertEquals(1, got.size());
        assertNotNull(got.get(0));
    }

    @Test
    public void aStoredIssueReadsBackWithPagesAndActiveData() throws Exception {
        MagazineMobileFull issue = fetch("101");
        // The issue is turned into XML and stored under its id; both the manager and
        // MagazineResInfo then list it as on the device.
        mManager.addMagazineXml("101", JaltetixXmlWrapper.getMagazineMobileFullXmlData(issue));
        assertTrue(mManager.getOnThisDeviceMagazineIds().contains("101"));
        assertTrue(MagazineResInfo.getInstance().getOnThisDeviceIds().contains("101"));

        MagazineMobileFull stored = JaltetixXmlWrapper.getMagazineMobileFull(mManager.getMagazineXml("101"));
        assertNotNull(stored);
        assertEquals(issue.getMagazine().getTitle(), stored.getMagazine().getTitle());
        assertEquals(issue.getMagazine().getHrUrl().getPageSuffix(), stored.getMagazine().getHrUrl().getPageSuffix());
        // The stub issue has five pages; the fifth keeps its height of 2048 through the stored
        // XML.
        assertEquals(5, stored.getPages().size());
        assertEquals(2048, stored.getPages().get(4).getHeight());
        // Active-data types are compared for the first four pages only.
        for (int i = 0; i < 4; i++) {
            assertEquals(types(issue.getPages().get(i)), types(stored.getPages().get(i)));
        }
        // Keeps the comparison above from passing on empty lists: the first page has active data.
        assertFalse(types(stored.getPages().get(0)).isEmpty());
        // An id with nothing stored gives an empty string, not null.
        assertEquals("", mManager.getMagazineXml("999"));
    }

    @Test
    public void theLibraryMergesTheServerListWithTheIssuesOnTheDevice() throws Exception {
        for (String id : new String[]{"101", "202"}) {
            // 101 and 202 are stored on the device; the server list passed below holds 102 and
            // 101.
            mManager.addMagazineXml(id, JaltetixXmlWrapper.getMagazineMobileFullXmlData(fetch(id)));
        }
        Magazine paid = fetch("102").getMagazine();
        Magazine free = fetch("101").getMagazine();
        List<List<Magazine>> results = new ArrayList<>();
        new LoadMyLibraryMagazinesTask(new ArrayList<>(Arrays.asList(paid, free)), 0)
                .addLibraryLoadListener(new LibraryLoadListener() {
                    @Override
                    public void updateMagazines(List<Magazine> all, Set<String> onThisDeviceIds) {
                        assertEquals(new HashSet<>(Arrays.asList("101", "202")), onThisDeviceIds);
                        results.add(all);
                    }

                    @Override
                    public void updateOnThisDeviceMagazines(List<Magazine> onDevice, Set<String> ids) {
                        // A null entry makes results.get(0) below fail if this callback is the one
                        // that arrives first.
                        results.add(null);
                    }
                }).execute();
        await(() -> !results.isEmpty());
        List<Magazine> all = results.get(0);
        // The server list keeps its order and the issue found only on the device, 202, comes after
        // it.
        assertEquals(Arrays.asList("102", "101", "202"), Arrays.asList(all.get(0).getId(), all.get(1).getId(), all.get(2).getId()));
        // 102 is not on the device and is passed through as the same object.
        assertSame(paid, all.get(0));
        // 101, which is both in the server list and on the device, comes back as a different
        // object.
        assertNotSame(free, all.get(1));
        // Of the two on-device issues, 101 is reported not removable and 202 removable.
        assertFalse(all.get(1).isRemovable());
        assertTrue(all.get(2).isRemovable());
    }

    @Test
    public void theServiceDownloadsAWaitingIssue() throws Exception {
        MagazineMobileFull issue = fetch("202");
        new StoreResOnThisDeviceTask(mApp, issue, false).execute();
        // Robolectric records started services instead of running them, so the test polls for the
        // recorded intent.
        await(() -> shadowOf(mApp).peekNextStartedService() != null);
        Intent start = shadowOf(mApp).getNextStartedService();
        assertEquals(MagazineResDownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals("202", mManager.getWaitingList().getFirst().getMagazine().getId());

        // The service is built and its start command run by hand with the recorded intent.
        Robolectric.buildService(MagazineResDownloadService.class, start).create().startCommand(0, 1);
        await(() -> reached100("202"));
        // Once the issue is complete it has left the waiting list.
        assertTrue(mManager.getWaitingList().isEmpty());
        MagazineResPaths paths = new MagazineResPaths(issue);
        Set<String> urls = new HashSet<>(paths.loadMagazineResURLs());
        urls.addAll(paths.loadHighPriorityResUrls());
        // The downloaded count equals the number of distinct URLs across both lists.
        assertEquals(urls.size(), mManager.getMagazineDownloadedResCount("202"));
    }

    @Test
    public void clearingTheDiskCacheKeepsTheIssuesOnTheDevice() throws Exception {
        // Stores 101 as on the device, with a minimal XML body; 102 is not stored.
        mManager.addMagazineXml("101", "<magazine_mobile_full/>");
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        new DLru("101").put("a", image);
        new DLru("102").put("a", image);
        ClearDiskCacheTask task = new ClearDiskCacheTask();
        task.execute();
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // The cache of the on-device issue 101 keeps its entry; 102's cache loses it.
        assertTrue(new DLru("101").containsKey("a"));
        assertFalse(new DLru("102").containsKey("a"));
    }

    @Test
    public void aFailedDownloadQueuedAgainIsTakenByAWaitingThread() throws Exception {
        TaskQueue<Runnable> queue = new TaskQueue<>();
        // The task is only queued and taken, never run, so its URL is not fetched.
        OneResourceTask failed = new OneResourceTask("http://127.0.0.1/a.png");
        List<Runnable> taken = new ArrayList<>();
        Thread worker = new Thread(() -> {
            try {
                taken.add(queue.take());
            } catch (InterruptedException ignored) {
            }
        });
        worker.setDaemon(true);
        worker.start();
        // Gives the worker time to block in take before anything is queued, so the test covers a
        // waiting thread being woken.
        Thread.sleep(300);
        queue.addUncompleteTask(new CustomFutureTask<Void>(failed, null));
        worker.join(5000);
        // The taken runnable is the wrapper, and its mOneResourceTask field still points at the
        // failed task.
        assertSame(failed, ((CustomFutureTask) taken.get(0)).mOneResourceTask);
    }

    /** The issue as the reader builds it from the server's answer. */
    private static MagazineMobileFull fetch(String id) throws Exception {
        // An empty change leaves the server's answer as it is.
        return fetch(id, data -> { });
    }

    /** The same, from the server's answer as changed first. */
    private static MagazineMobileFull fetch(String id, Consumer<com.jaltetix.models.jcsip.Magazine> change) throws Exception {
        // execute runs the Retrofit call synchronously against the stub server.
        ResponseMagazineFull body = JCSIPApi.getJcsipEndpoints().fetchMagazine(id).execute().body();
        // Applied before mapping, so the Magazine and Pages built below show the change.
        change.accept(body.data);
        MagazineMobileFull issue = new MagazineMobileFull();
        issue.setMagazine(new Magazine(body.data));
        ArrayList<Page> pages = new ArrayList<>();
        for (com.jaltetix.models.jcsip.Page page : body.data.pages) {
            pages.add(new Page(page));
        }
        issue.setPages(pages);
        return issue;
    }

    private static List<Integer> types(Page page) {
        List<Integer> types = new ArrayList<>();
        // A page with no active data gives an empty list.
        if (page.getActiveData() != null) {
            for (ActiveDataParent data : page.getActiveData().getList()) {
                types.add(data.getActiveDataType());
            }
        }
        return types;
    }

    private static int cached(String magazineId, List<String> urls) {
        int count = 0;
        for (String url : new HashSet<>(urls)) {
            // Cache keys are the KeyGenerator hash of the URL, not the URL itself; a new DLru is
            // opened for each URL checked.
            if (new DLru(magazineId).containsKey(KeyGenerator.getHashForCacheManager(url))) {
                count++;
            }
        }
        return count;
    }

    /** Runs the main looper until done, for at most a minute. */
    private static void await(Callable<Boolean> done) throws Exception {
        // The deadline is set once; the condition is checked before it, so a condition that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks posted to the main looper so that callbacks delivered there take
            // place; the sleep gives the background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
