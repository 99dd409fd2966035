/*
 * Launches the app through the manifest's launcher intent while the local AdService answers, and
 * follows each screen the app opens. setUp turns the service's ad-screen switch to "NO" and clears
 * Devani_Infotech_Const.AD_SCREEN_VISIBLE, so each test starts in home mode. tearDown starts the
 * service again, because one test stops it. launch, next and classOf build every screen with
 * Robolectric's setup; Start reuses them for its screenshot.
 */
package call.name.announcer.devani;

import static call.name.announcer.devani.Host.app;
import static call.name.announcer.devani.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import call.name.announcer.devani.ads.AdActivityFirst;
import call.name.announcer.devani.ads.AdActivityLast;
import call.name.announcer.devani.ads.ActivityPrivacyPolicy;
import call.name.announcer.devani.ads.Devani_Infotech_Const;

import adservice.AdService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The start: the launcher splash asks the ad service, then opens the home or the ad screens. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AdService.start();
        // The switch lives in the running service's data across tests, because start() returns
        // early when the service already runs, so it is reset here.
        AdService.setAdScreenActive("NO");
        Devani_Infotech_Const.AD_SCREEN_VISIBLE = "";
    }

    @After
    public void tearDown() throws Exception {
        // Starts the listeners again if a test stopped them; otherwise start() does nothing.
        AdService.start();
    }

    @Test
    public void launcherMovesOnToHomeWithItsSevenButtons() {
        // before is null when no install has been counted for this package yet.
        Integer before = AdService.downloads.get(app().getPackageName());
        Activity home = next(launch());
        assertEquals(MainActivityNew.class, home.getClass());
        for (int id : new int[]{R.id.call_button, R.id.audio_button, R.id.sms_button, R.id.flash_button,
                R.id.torch_button, R.id.test_button, R.id.whatsapp_button}) {
            // isShown is true only when the button and all its ancestors are visible.
            assertTrue(home.findViewById(id).isShown());
        }
        // The first install is counted once, not on the next start.
        waitFor(() -> AdService.downloads.get(app().getPackageName()) != null
                && !AdService.downloads.get(app().getPackageName()).equals(before));
        // The count read once it has changed must stay the same after a second launch.
        int counted = AdService.downloads.get(app().getPackageName());
        next(launch());
        assertEquals(counted, (int) AdService.downloads.get(app().getPackageName()));
    }

    @Test
    public void adScreenOnOpensAdScreensWithPromotedApps() throws Exception {
        // With the switch on, the splash opens AdActivityFirst, and its start button leads home.
        AdService.setAdScreenActive("YES");
        Activity first = next(launch());
        assertEquals(AdActivityFirst.class, first.getClass());
        first.findViewById(R.id.start_button).performClick();
        assertEquals(MainActivityNew.class, next(first).getClass());

        // Back on the first ad screen opens AdActivityLast. Its grid fills with three promoted
        // apps in the background, hence the waitFor.
        first = Robolectric.buildActivity(AdActivityFirst.class).setup().get();
        first.onBackPressed();
        Activity last = next(first);
        assertEquals(AdActivityLast.class, last.getClass());
        RecyclerView grid = last.findViewById(R.id.recycle_exit);
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals("Sample Radio", ((TextView) grid.getChildAt(2).findViewById(R.id.appname)).getText().toString());
        // The first grid item opens its market URL. "No" returns to AdActivityFirst, and "Yes"
        // starts the home-screen intent.
        grid.getChildAt(0).performClick();
        Intent store = shadowOf(last).getNextStartedActivity();
        assertEquals("market://details?id=example.sample.torch", store.getDataString());
        last.findViewById(R.id.exit_no).performClick();
        assertEquals(AdActivityFirst.class, next(last).getClass());
        last.findViewById(R.id.exit_yes).performClick();
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // With the ad screen on, the home's Back goes to the ad screen.
        Activity home = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Host.forgetStartedActivities();
        // With the ad screen on, Back from home opens AdActivityFirst.
        home.onBackPressed();
        assertEquals(AdActivityFirst.class, next(home).getClass());
    }

    @Test
    public void serviceDownStillOpensHome() {
        // With the service stopped, the splash still reaches home.
        AdService.stop();
        assertEquals(MainActivityNew.class, next(launch()).getClass());
    }

    @Test
    public void privacyLinkOpensPolicyAndBackReturns() {
        // The policy screen's Back reads AD_SCREEN_VISIBLE directly.
        Devani_Infotech_Const.AD_SCREEN_VISIBLE = "YES";
        Activity first = Robolectric.buildActivity(AdActivityFirst.class).setup().get();
        first.findViewById(R.id.privacy_policy_link).performClick();
        Activity policy = next(first);
        assertEquals(ActivityPrivacyPolicy.class, policy.getClass());
        // The WebView loads PRIVACY_POLICY; Back returns to AdActivityFirst while
        // AD_SCREEN_VISIBLE is "YES".
        assertEquals(Devani_Infotech_Const.PRIVACY_POLICY, shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
        policy.onBackPressed();
        assertEquals(AdActivityFirst.class, next(policy).getClass());

        // With the ad screen off, Back just closes the policy.
        Devani_Infotech_Const.AD_SCREEN_VISIBLE = "NO";
        policy = Robolectric.buildActivity(ActivityPrivacyPolicy.class).setup().get();
        policy.onBackPressed();
        assertTrue(policy.isFinishing());
    }

    /** Launches the manifest's launcher activity as the phone's home screen does. */
    static Activity launch() {
        // Earlier starts are forgotten first. The class built is whatever the package manager's
        // launch intent names, so the test follows the manifest rather than a fixed class.
        Host.forgetStartedActivities();
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(classOf(launcher), launcher).setup().get();
    }

    /** The next screen the app opens, started as the phone starts it. */
    static Activity next(Activity from) {
        // Waits until the activity has queued a start, because the splash moves on only after
        // background work. getNextStartedActivity then removes that intent, so each call consumes
        // one start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            // A class that cannot be loaded fails the test with an AssertionError. An intent
            // without a component has a null getComponent() and throws NullPointerException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
