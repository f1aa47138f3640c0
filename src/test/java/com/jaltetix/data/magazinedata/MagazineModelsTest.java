/*
 * Reads a stored issue JSON with Gson, as the reader's API converter does, and checks the Magazine
 * and Pages mapped from it. Before each test the fixture is parsed and mapped afresh into the
 * fields, so changes a test makes do not carry over. The tests check the mapped values and each
 * active-data kind, a Parcel round trip of a Magazine and a Page, equality that ignores the uid,
 * and the mappers' answers to null, empty and price-less input. roundTrip writes a value into a
 * Parcel and reads it back through the type's creator.
 */
package com.jaltetix.data.magazinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaltetix.data.magazinedata.activedata.ActiveDataParent;
import com.jaltetix.data.magazinedata.activedata.GalleryActiveData;
import com.jaltetix.data.magazinedata.activedata.HotSpotActiveData;
import com.jaltetix.data.magazinedata.activedata.SoundCloudData;
import com.jaltetix.data.magazinedata.activedata.SoundData;
import com.jaltetix.data.magazinedata.activedata.VideoActiveData;
import com.jaltetix.data.magazinedata.activedata.VimeoActiveData;
import com.jaltetix.data.magazinedata.activedata.YoutubeActiveData;
import com.jaltetix.data.magazinedata.activedata.plugins.CallBackData;
import com.jaltetix.data.magazinedata.activedata.plugins.FbSharePluginData;
import com.jaltetix.data.magazinedata.activedata.plugins.FeedbackPluginData;
import com.jaltetix.data.magazinedata.activedata.plugins.RatingData;
import com.jaltetix.data.magazinedata.activedata.plugins.ShoutBoxData;
import com.jaltetix.data.magazinedata.activedata.plugins.SubscribeFormData;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseMagazineFull;
import com.jaltetix.manager.apiconnectionmanager.retrofit.PageDeserializer;
import com.jaltetix.mapper.MagazineMapper;
import com.jaltetix.mapper.SubscriptionPackageMapper;
import com.jaltetix.mapper.TypesWithCategoryMapper;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The issue JSON of GET magazine/{id} as the reader turns it into its Magazine and Pages. */
@RunWith(RobolectricTestRunner.class)
public class MagazineModelsTest {

    /**
     * The data object of the parsed response; theSameIssueWithAnotherUidIsOneKey changes it and
     * maps it again.
     */
    private com.jaltetix.models.jcsip.Magazine mJson;
    private Magazine mMagazine;
    private List<Page> mPages;

    @Before
    public void readIssue() throws Exception {
        // The Gson JCSIPApi builds for its converter (JCSIPApi itself needs the core interceptors).
        Gson gson = new GsonBuilder()
                .setLenient()
                .registerTypeAdapter(com.jaltetix.models.jcsip.Page.class, new PageDeserializer())
                .create();
        // The fixture is read from the test classpath as UTF-8; try-with-resources closes the
        // reader.
        try (Reader reader = new InputStreamReader(getClass().getResourceAsStream("/magazine-full.json"), "UTF-8")) {
            mJson = gson.fromJson(reader, ResponseMagazineFull.class).data;
        }
        // As MagazineViewerFragment does with the response.
        mMagazine = MagazineMapper.fromMagazineJCSIP(mJson);
        mPages = new ArrayList<>();
        // Each JSON page becomes one Page, in the fixture's order.
        for (com.jaltetix.models.jcsip.Page page : mJson.pages) {
            mPages.add(new Page(page));
        }
    }

    @Test
    public void issueJsonBecomesMagazineAndPagesWithEachActiveDataKind() {
        assertEquals("42", mMagazine.getId());
        assertEquals(768, mMagazine.getWidth());
        assertTrue(mMagazine.canShare());
        // The high-resolution URL suffixes keep their %PNUM%, %X% and %Y% placeholders unresolved.
        assertEquals("https://img.test/42/", mMagazine.getHrUrl().getBase());
        assertEquals("full/%PNUM%.jpg", mMagazine.getHrUrl().getFullSuffix());
        assertEquals("b/%PNUM%.jpg", mMagazine.getHrUrl().getPageSuffix());
        assertEquals("tf/%PNUM%_%X%_%Y%.jpg", mMagazine.getHrUrl().getBlockSuffixFixed());
        assertEquals("sub.month", mMagazine.getIapSubscriptionPackages().get(0).getProductId());
        assertEquals(4.99, mMagazine.getIapSubscriptionPackages().get(0).getSubscriptionPrice(), 0);

        Page page = mPages.get(0);
        assertEquals(1, page.getNumber());
        assertEquals("jpg", page.getL1Type());
        List<ActiveDataParent> items = page.getActiveData().getList();
        List<Class<?>> kinds = new ArrayList<>();
        for (ActiveDataParent item : items) {
            kinds.add(item.getClass());
        }
        // The first page's active data comes out as thirteen items, one of each kind, in the
        // fixture's order.
        assertEquals(Arrays.<Class<?>>asList(HotSpotActiveData.class, CallBackData.class,
                FeedbackPluginData.class, FbSharePluginData.class, GalleryActiveData.class,
                SoundCloudData.class, SoundData.class, RatingData.class, VideoActiveData.class,
                VimeoActiveData.class, YoutubeActiveData.class, SubscribeFormData.class,
                ShoutBoxData.class), kinds);

        HotSpotActiveData hotspot = (HotSpotActiveData) items.get(0);
        assertEquals("0,10,0,0,10,0", hotspot.getMask());
        assertEquals("https://cdn.test/image/abc/def/abcdef1.JPG", hotspot.getParsedURL());
        assertEquals("7", ((FeedbackPluginData) items.get(2)).getPluginId());
        GalleryActiveData gallery = (GalleryActiveData) items.get(4);
        assertEquals("crop", gallery.getMode());
        assertEquals("2", gallery.getTime());
        assertEquals("https://cdn.test/image/ghi/jkl/ghijkl2_3.PNG",
                gallery.getGalleryImageData().get(0).getActiveDataUrl().getPath("_3"));
        SoundData sound = (SoundData) items.get(6);
        assertEquals("Ann", sound.getArtist());
        assertEquals("https://cdn.test/sound/mno/pqr/mnopqr3.MP3", sound.getStreamUrl());
        RatingData rating = (RatingData) items.get(7);
        // init is called before the plugin data object is read, as the Parcel test does for the
        // ShoutBox item too.
        rating.init();
        assertEquals(5, rating.getPluginDataObj().maxValue);
        assertEquals("9", rating.getPluginId());
        assertEquals("https://cdn.test/video/stu/vwx/stuvwx4.MP4", ((VideoActiveData) items.get(8)).getParsedURL());
        // The Vimeo request URL here is just the video id.
        assertEquals("123", ((VimeoActiveData) items.get(9)).getVimeoRequestURL());

        // An "active_data" that is not an object is ignored.
        assertNull(mPages.get(1).getActiveData());
    }

    @Test
    public void magazineAndPageSurviveParcel() {
        // Index 12 is the ShoutBox item and index 7 the Rating item, as in the kinds list of the
        // first test.
        ShoutBoxData shoutBox = (ShoutBoxData) mPages.get(0).getActiveData().getList().get(12);
        shoutBox.init();
        RatingData rating = (RatingData) mPages.get(0).getActiveData().getList().get(7);
        rating.init();
        // The rated value is set before the Parcel round trip, so the check below shows it is
        // carried through.
        rating.setRatedValue(4);

        Magazine magazine = roundTrip(mMagazine, Magazine.CREATOR);
        // The copy equals the mapped original as well as matching the fields read below.
        assertEquals(mMagazine, magazine);
        assertEquals("Spring", magazine.getTitle());
        assertEquals("tf/%PNUM%_%X%_%Y%.jpg", magazine.getHrUrl().getBlockSuffixFixed());
        assertEquals("Month", magazine.getIapSubscriptionPackages().get(0).getName());
        assertTrue(magazine.canShare());

        Page page = roundTrip(mPages.get(0), Page.CREATOR);
        assertEquals(1536, page.getL2Width());
        List<ActiveDataParent> items = page.getActiveData().getList();
        assertEquals(13, items.size());
        for (int i = 0; i < items.size(); i++) {
            // Each item comes back as the same concrete subclass, not as the parent type.
            assertSame(mPages.get(0).getActiveData().getList().get(i).getClass(), items.get(i).getClass());
        }
        assertEquals("https://cdn.test/image/abc/def/abcdef1.JPG", ((HotSpotActiveData) items.get(0)).getParsedURL());
        assertEquals("7", ((FeedbackPluginData) items.get(2)).getPluginId());
        assertEquals("One", ((GalleryActiveData) items.get(4)).getGalleryImageData().get(0).getTitle());
        assertEquals("Song", ((SoundData) items.get(6)).getTitle());
        assertEquals("https://cdn.test/video/stu/vwx/stuvwx4.MP4", ((VideoActiveData) items.get(8)).getParsedURL());
        assertEquals(4, ((RatingData) items.get(7)).getRatedValue());
        assertEquals(5, ((RatingData) items.get(7)).getPluginDataObj().maxValue);
        assertEquals(255, ((ShoutBoxData) items.get(12)).getPluginDataObj().labelColor);
        assertEquals("sb1", ((ShoutBoxData) items.get(12)).getID());
    }

    @Test
    public void theSameIssueWithAnotherUidIsOneKey() {
        mJson.uid = "u43";
        Magazine other = MagazineMapper.fromMagazineJCSIP(mJson);
        // Equal and collapsed to one element in a HashSet, so both equals and hashCode ignore the
        // uid.
        assertEquals(mMagazine, other);
        assertEquals(1, new HashSet<>(Arrays.asList(mMagazine, other)).size());
    }

    @Test
    public void mappersGiveEmptyListsForNullOrEmptyInput() {
        // The cast picks the list overload; a bare null would be ambiguous with the
        // single-magazine one used in readIssue.
        assertTrue(MagazineMapper.fromMagazineJCSIP((List<com.jaltetix.models.jcsip.Magazine>) null).isEmpty());
        assertTrue(MagazineMapper.fromMagazineJCSIP(Collections.<com.jaltetix.models.jcsip.Magazine>emptyList()).isEmpty());
        assertEquals(1, MagazineMapper.fromMagazineJCSIP(Collections.singletonList(mJson)).size());
        assertTrue(SubscriptionPackageMapper.fromSubscriptionPackageJCSIP(
                (List<com.jaltetix.models.jcsip.explore.SubscriptionPackage>) null).isEmpty());
        assertTrue(SubscriptionPackageMapper.fromSubscriptionPackageJCSIP(
                Collections.<com.jaltetix.models.jcsip.explore.SubscriptionPackage>emptyList()).isEmpty());
        assertTrue(TypesWithCategoryMapper.fromCategories((List<com.jaltetix.models.jcsip.explore.Category>) null).isEmpty());
        assertTrue(TypesWithCategoryMapper.fromCategories(
                Collections.<com.jaltetix.models.jcsip.explore.Category>emptyList()).isEmpty());

        // A package without a price maps with price 0.
        com.jaltetix.models.jcsip.explore.SubscriptionPackage noPrice = new Gson().fromJson(
                "{\"package\":{\"id\":\"p\",\"iap_product_id\":\"x\"}}",
                com.jaltetix.models.jcsip.explore.SubscriptionPackage.class);
        // The single-package overload, unlike the list ones above.
        SubscriptionPackage mapped = SubscriptionPackageMapper.fromSubscriptionPackageJCSIP(noPrice);
        assertEquals("x", mapped.getProductId());
        assertEquals(0, mapped.getSubscriptionPrice(), 0);
    }

    private static <T extends android.os.Parcelable> T roundTrip(T value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start; without it the creator would read from the end of what was just
        // written.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // Recycles the parcel once the copy has been built.
        parcel.recycle();
        return copy;
    }
}
