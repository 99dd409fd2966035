/*
 * Tests the two home screens, MainActivityNew and MainActivity: their buttons and menu, the
 * runtime permission chain and the double Back to exit. open grants all three permissions before
 * building a screen, so no permission request interrupts it, then drops the activity starts made
 * during setup. click presses a view and returns the next started intent, which assertOpens checks
 * by class name. answer plays the system permission dialog by sending a result back to the screen
 * through Activity's dispatch method, with one entry because each request carries one permission.
 */
package call.name.announcer.devani;

import static call.name.announcer.devani.Host.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.Toolbar;

import call.name.announcer.devani.ads.Devani_Infotech_Const;

import common.Moreapp.adapter.config.AppConstants;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The two home screens: their buttons, menu, permission chain and Back. */
@RunWith(AppTestRunner.class)
public class HomeTest {
    /**
     * The order the new home screen asks in, which the permission test walks through.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

    @Before
    public void setUp() {
        // Reset before each test because this static field outlives a single test.
        Devani_Infotech_Const.AD_SCREEN_VISIBLE = "";
    }

    private static <T extends Activity> T open(Class<T> type) {
        // Granted before building, so onCreate finds every permission already held.
        shadowOf(app()).grantPermissions(PERMISSIONS);
        T activity = Robolectric.buildActivity(type).setup().get();
        // Clears starts made during setup so click reads only what the click itself opened.
        Host.forgetStartedActivities();
        return activity;
    }

    /** Clicks the view and returns what the screen then asked the phone to open. */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void homeButtonsOpenTheirScreensAndSpeakTheTest() {
        // Rate 1.5 and pitch 0.5 reach the engine as 150 and 50, which the last check reads.
        app().getSharedPreferences("SpeakCallerName", 0).edit().putFloat("rate", 1.5f).putFloat("pitch", 0.5f).commit();
        MainActivityNew home = open(MainActivityNew.class);
        assertOpens(Announce_ONCALL.class, click(home, R.id.call_button));
        assertOpens(AudioSettings.class, click(home, R.id.audio_button));
        assertOpens(Announce_sms.class, click(home, R.id.sms_button));
        assertOpens(Flash_ON_Call_SMS.class, click(home, R.id.flash_button));
        assertOpens(Tourch.class, click(home, R.id.torch_button));
        assertOpens(WhatsAppSpeakingActivity.class, click(home, R.id.whatsapp_button));
        // The shared ad counter is at its threshold now: with no ad loaded, the screen still opens.
        assertOpens(Announce_ONCALL.class, click(home, R.id.call_button));
        // Two counted clicks bring it to 2, past the SMS button's threshold: that click resets it.
        click(home, R.id.call_button);
        // Counted click on the torch button that brings the shared counter to 2.
        click(home, R.id.torch_button);
        assertOpens(Announce_sms.class, click(home, R.id.sms_button));
        // The SMS click that opened its screen also reset the shared counter to 0.
        assertEquals(0, home.clickCount);

        home.findViewById(R.id.test_button).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test button speaks speech_test_msg followed by a space.
        assertEquals(home.getString(R.string.speech_test_msg) + " ", shadowOf(tts).getLastSpokenText());
        assertArrayEquals(new int[]{150, 50}, Host.rateAndPitch(tts));
    }

    @Test
    public void permissionsAreAskedOneAtATimeAndARefusalAsksAgainOrCloses() {
        // Built without open, so the screen runs its permission chain from the start.
        MainActivityNew home = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        for (String permission : PERMISSIONS) {
            // Each request carries a single permission, and granting it makes the screen ask for
            // the next.
            assertArrayEquals(new String[]{permission}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
            answer(home, true);
        }
        // Once all three are granted, no dialog is shown.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // The two other permissions stay granted from above, so the new screen asks for the camera
        // alone.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        home = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        answer(home, false);
        Host.forgetStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button asks again, which shows up as a started permission-request activity
        // for the camera.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app()).getNextStartedActivity().getAction());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Asking again keeps the screen open.
        assertFalse(home.isFinishing());

        answer(home, false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second refusal followed by the negative button closes the screen.
        assertTrue(home.isFinishing());
    }

    /** The phone's permission dialog answering the screen's last request. */
    private static void answer(Activity activity, boolean grant) {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (grant) {
            shadowOf(app()).grantPermissions(asked);
        }
        // The result intent carries the names and results extras the activity reads, with one
        // result to match the one permission asked.
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The dispatch method is not public, so reflection calls it with the last request's code,
        // as the system would.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, shadowOf(activity).getLastRequestedPermission().requestCode),
                ClassParameter.from(Intent.class, result));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivityNew home = open(MainActivityNew.class);
        home.onBackPressed();
        // The first Back only shows the toast.
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        // After 2100 ms, past the two-second window, the next press only starts a new window.
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // A third press, within two seconds of the second, closes the screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void oldHomeButtonsAndMenu() {
        MainActivity home = open(MainActivity.class);
        assertOpens(Announce_ONCALL.class, click(home, R.id.announce_on_call));
        assertOpens(Announce_sms.class, click(home, R.id.announce_on_sms));
        assertOpens(Flash_ON_Call_SMS.class, click(home, R.id.flash_on_call_sms));
        assertOpens(Tourch.class, click(home, R.id.tourch));
        assertOpens(AudioSettings.class, click(home, R.id.settings));
        // The more-apps button opens the store search page.
        assertEquals("market://search?q=pub:ExampleStudio", click(home, R.id.more_app).getDataString());

        String[] expected = {"market://details?id=" + app().getPackageName(), "http://privacy.example",
                "mailto:support@studio.example", "https://social.example/page", "market://search?q=pub:ExampleStudio"};
        int[] items = {R.id.action_like, R.id.privacy, R.id.menu_feedback, R.id.menu_fb, R.id.more_appz};
        // Each menu item opens the link at the same index in expected.
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(home).clickMenuItem(items[i]));
            assertEquals(expected[i], shadowOf(app()).getNextStartedActivity().getDataString());
        }

        Toolbar actionBar = home.findViewById(R.id.action_bar);
        assertTrue(actionBar.getMenu().findItem(R.id.menu_remove_ads).isVisible());
        // A purchase, which only a test can make here, then its broadcast.
        app().getSharedPreferences("SettingsPreferences", 0).edit().putBoolean("remove_ads", true).commit();
        app().sendBroadcast(new Intent(AppConstants.ACTION_REMOVE_ADS_PURCHASED));
        shadowOf(Looper.getMainLooper()).idle();
        // After the broadcast the remove-ads item is hidden from the action bar.
        assertFalse(actionBar.getMenu().findItem(R.id.menu_remove_ads).isVisible());
    }
}
