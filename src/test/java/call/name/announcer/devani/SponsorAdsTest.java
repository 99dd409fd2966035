/*
 * Starts the local AdService and checks how the app stores its sponsor-ads list through
 * AdsSpotManager. The tests cover the daily fetch at application start, what getBannerJson returns
 * for empty, blank or unexpected answers, and push messages that change or delete an ad found by
 * its target URL. setUp clears DBHelper's static helper so the test opens a new database. tearDown
 * removes the get_ads_json override so later tests get the data file's answer.
 */
package call.name.announcer.devani;

import static call.name.announcer.devani.Host.app;
import static call.name.announcer.devani.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import common.Moreapp.adapter.config.AppApplication;
import common.Moreapp.adapter.config.AppConstants;
import common.Moreapp.adapter.config.SettingsPreferences;
import common.Moreapp.db.DBHelper;
import common.Moreapp.manager.AdsSpotManager;
import common.Moreapp.manager.SyncConstants;
import common.Moreapp.model.SponsorAdItem;

import adservice.AdService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/** The daily sponsor-ads sync from the ad service into sponsorads_table, and its push messages. */
@RunWith(AppTestRunner.class)
public class SponsorAdsTest {
    /**
     * Target URL that the service's list also holds, so a stored ad under it is updated by a fetch
     * rather than duplicated.
     */
    private static final String TORCH = "market://details?id=example.sample.torch";

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(DBHelper.class, "dbHelper", null); // this test's database
        AdService.start();
    }

    @After
    public void tearDown() {
        // A null body makes AdService fall back to its data file, since it uses an override only
        // when one is non-null.
        AdService.override("get_ads_json", null);
    }

    /**
     * A null list from getSponsorAdsList gives an empty map; if two ads share a URL, the later one
     * is kept.
     */
    private static Map<String, SponsorAdItem> stored() {
        Map<String, SponsorAdItem> byUrl = new HashMap<>();
        ArrayList<SponsorAdItem> list = AdsSpotManager.getSponsorAdsList(app());
        if (list != null) {
            list.forEach(item -> byUrl.put(item.getTargeturl(), item));
        }
        return byUrl;
    }

    private static SponsorAdItem item(String title, String clicks) {
        SponsorAdItem item = new SponsorAdItem();
        item.setTitle(title);
        item.setTargeturl(TORCH);
        item.setClicks(clicks);
        return item;
    }

    @Test
    public void appFetchesTheListOnceADayUpdatingKnownAdsAndSkippingItsOwn() {
        // The first run, at the application's start, only holds the fetch back a day.
        assertFalse(SettingsPreferences.isFirstTimeUser(app()));
        // The start that just ran set the install time within the last minute, left the fetch flag
        // clear and stored nothing.
        assertTrue(System.currentTimeMillis() - SettingsPreferences.getCurrentInstallTime(app()) < 60000);
        assertFalse(SettingsPreferences.isSponserAdsFetch(app()));
        assertTrue(stored().isEmpty());

        // An old TORCH ad with 9 clicks is stored. The install time is moved back by just over
        // ADS_FETCH_DUARION, so rerunning onCreate now fetches.
        AdsSpotManager.addSponsorAdItem(app(), item("Old title", "9"));
        SettingsPreferences.setCurrentInstallTime(app(), System.currentTimeMillis() - AppConstants.ADS_FETCH_DUARION - 1);
        ((AppApplication) app()).onCreate();
        // The fetch completes in the background; waitFor polls until two ads are stored and the
        // fetch flag is clear again.
        waitFor(() -> stored().size() == 2 && !SettingsPreferences.isSponserAdsFetch(app()));

        Map<String, SponsorAdItem> ads = stored();
        // The fetched title replaces the old one but the stored 9 clicks stay, and a relative icon
        // path gets GET_ADS_JSON_BASE_URL in front. The app's own package is left out of the
        // table, and the install time is reset to now, so the next fetch is a day away.
        assertEquals("Sample Torch", ads.get(TORCH).getTitle());
        assertEquals("9", ads.get(TORCH).getClicks());
        assertEquals(SyncConstants.GET_ADS_JSON_BASE_URL + "icons/notes.png",
                ads.get("market://details?id=example.sample.notes").getIconurl());
        assertFalse(ads.containsKey("market://details?id=call.name.announcer.devani"));
        assertTrue(System.currentTimeMillis() - SettingsPreferences.getCurrentInstallTime(app()) < 60000);
    }

    @Test
    public void bannerJsonIsNullForAnEmptyAnswerAndEmptyWhenMalformed() {
        // "[]" and "" both give null, an object without the expected list gives an empty list, and
        // the data file's answer gives three entries.
        AdService.override("get_ads_json", "[]");
        assertNull(AdsSpotManager.getBannerJson(app()));
        AdService.override("get_ads_json", "");
        assertNull(AdsSpotManager.getBannerJson(app()));
        AdService.override("get_ads_json", "{\"Other\": []}");
        assertTrue(AdsSpotManager.getBannerJson(app()).isEmpty());
        AdService.override("get_ads_json", null);
        assertEquals(3, AdsSpotManager.getBannerJson(app()).size());
    }

    @Test
    public void pushMessagesUpdateAndRemoveByTargetUrl() {
        AdsSpotManager.addSponsorAdItem(app(), item("Torch", "3"));
        // Fields are separated by "####". "title-My-App" stores the title My-App, keeping its
        // later hyphen. clicks-7 is sent, yet the stored clicks stay 3.
        AdsSpotManager.pushUpdateAdsSpot(app(), TORCH, "title-My-App####clicks-7####iconurl-img/torch2.png");
        assertEquals("My-App", stored().get(TORCH).getTitle());
        assertEquals("img/torch2.png", stored().get(TORCH).getIconurl());
        assertEquals("3", stored().get(TORCH).getClicks());
        // An empty message with the URL deletes that ad.
        AdsSpotManager.pushRemoveAdsSpot(app(), TORCH, "");
        assertTrue(stored().isEmpty());
    }
}
