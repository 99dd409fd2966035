/*
 * Tests flash alerts for calls and SMS, the flash settings screen and the torch screen. The Torch
 * shadow stands in for the camera: it records each flash mode set, can be made to throw from
 * setParameters and notes release, and setUp resets these statics because they outlive a single
 * test. Calls come through CallTest.phoneState and SMS through SmsTest.receive. startedFlash reads
 * which flash feature the app asked CameraBlinkFlashServices for, while Host.runStartedService
 * actually runs that service so tests can wait on the recorded modes. The list is synchronized and
 * the flags are volatile so the test thread sees what the running service writes.
 */
package call.name.announcer.devani;

import static call.name.announcer.devani.Host.app;
import static call.name.announcer.devani.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import call.name.announcer.devani.Utils.Shared;
import call.name.announcer.devani.services.CameraBlinkFlashServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Flash alerts on calls and SMS within the battery threshold, the flash screen and the torch. */
@RunWith(AppTestRunner.class)
@Config(shadows = FlashTest.Torch.class)
public class FlashTest {

    /** The phone's camera, noting each flash mode it is set to. */
    @Implements(Camera.class)
    public static class Torch extends ShadowCamera {
        /**
         * Every flash mode set, in order; tests look for torch and off entries, count them or
         * compare the whole list.
         */
        static final List<String> modes = Collections.synchronizedList(new ArrayList<>());
        static volatile boolean released;
        /**
         * When true, setParameters throws before recording anything, to show that a camera failing
         * mid-blink still gets released.
         */
        static volatile boolean fails;

        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            if (fails) {
                throw new RuntimeException("setParameters failed");
            }
            // Recorded before the superclass stores the parameters, so a failure there does not
            // lose the entry.
            modes.add(parameters.getFlashMode());
            super.setParameters(parameters);
        }

        @Implementation
        @Override
        protected void release() {
            released = true;
            super.release();
        }
    }

    @Before
    public void setUp() {
        // Clears the shadow's static state left by the previous test.
        Torch.modes.clear();
        Torch.released = false;
        Torch.fails = false;
        Host.battery(80);
        // With no arguments the contact map is emptied, so every number is unknown here.
        Host.contacts();
        Shared.getInstance().initPref(app()); // the app's settings singleton, on this test's files
    }

    /** The feature of the flash service the app asked for last, or null when it asked for none. */
    private static String startedFlash() {
        // Skips other services started for the same event until it finds the flash service or the
        // queue runs out.
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(CameraBlinkFlashServices.class.getName()));
        // Returns the feature_type extra, such as "CALL", "SMS" or "TEST"; the scan consumes the
        // queue, so each call reads only requests made since the last one.
        return intent == null ? null : intent.getStringExtra(app().getString(R.string.feature_type));
    }

    @Test
    public void ringingCallBlinksTheTorchUntilIdle() {
        CallTest.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        Host.runStartedService(CameraBlinkFlashServices.class);
        // Both modes recorded means the torch has blinked on and off at least once.
        waitFor(() -> Torch.modes.contains(Camera.Parameters.FLASH_MODE_TORCH) && Torch.modes.contains(Camera.Parameters.FLASH_MODE_OFF));
        CallTest.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Going idle stops the flash service.
        assertEquals(CameraBlinkFlashServices.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        waitFor(() -> Torch.released);
        // Upper bound on recorded modes, so the blinking did not carry on after idle.
        assertTrue(Torch.modes.size() < 2 * 350);
    }

    @Test
    public void callFlashNeedsTheRingerOnAndTheCallSwitchOn() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        CallTest.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        // A silent ringer starts no call flash.
        assertNull(startedFlash());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        app().getSharedPreferences("Announce_ON_CALL", 0).edit().putBoolean("caller_flash_alert_switch", false).commit();
        CallTest.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        // With the ringer back on, the call switch turned off is enough to stop the flash.
        assertNull(startedFlash());
    }

    @Test
    public void smsFlashesOnlyWithItsSwitchOn() {
        // Camera and phone-state permissions granted before the SMS arrives.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        SmsTest.receive(SmsTest.deliverPdu("5551234", "Hi", 1, 1));
        // An incoming SMS requests the flash with the "SMS" feature.
        assertEquals("SMS", startedFlash());

        app().getSharedPreferences("Announce_ON_CALL", 0).edit().putBoolean("sms_flash_alert_switch", false).commit();
        SmsTest.receive(SmsTest.deliverPdu("5551234", "Hi", 1, 1));
        assertNull(startedFlash());
    }

    @Test
    public void batteryAtTheThresholdStartsNoFlash() {
        // Threshold 40: a level of 40 starts nothing and 41 starts the call flash, so the level
        // must be strictly above the threshold.
        Shared.getInstance().saveIntToPreferences(app().getString(R.string.pref_battery_percent), 40, app());
        Host.battery(40);
        CallTest.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertNull(startedFlash());
        Host.battery(41);
        CallTest.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertEquals("CALL", startedFlash());
    }

    @Test
    public void flashScreenOpensOnTheValuesInUseSavesThemAndTests() {
        Flash_ON_Call_SMS screen = Robolectric.buildActivity(Flash_ON_Call_SMS.class).setup().get();
        SwitchCompat callSwitch = screen.findViewById(R.id.caller_flash_switch);
        SeekBar onTime = screen.findViewById(R.id.flash_on_time_seekBar);
        SeekBar battery = screen.findViewById(R.id.battery_seekBar);
        assertTrue(callSwitch.isChecked());
        // Screen defaults with no saved settings: call switch on, on-time 13 and battery threshold
        // 15.
        assertEquals(13, onTime.getProgress());
        assertEquals(15, battery.getProgress());

        callSwitch.setChecked(false);
        ((SwitchCompat) screen.findViewById(R.id.sms_flash_switch)).setChecked(false);
        onTime.setProgress(100);
        ((SeekBar) screen.findViewById(R.id.flash_off_time_seekBar)).setProgress(200);
        battery.setProgress(30);
        // No save step: each switch and seek bar change is stored at once, across both the
        // Announce_ON_CALL and FlashOnCall files and the Shared preference.
        assertEquals(false, app().getSharedPreferences("Announce_ON_CALL", 0).getBoolean("caller_flash_alert_switch", true));
        assertEquals(false, app().getSharedPreferences("Announce_ON_CALL", 0).getBoolean("sms_flash_alert_switch", true));
        assertEquals(100, app().getSharedPreferences("FlashOnCall", 0).getInt("mypref_on_time", 0));
        assertEquals(200, app().getSharedPreferences("FlashOnCall", 0).getInt("mypref_off_time", 0));
        assertEquals(30, Shared.getInstance().getIntValueFromPreference(app().getString(R.string.pref_battery_percent), 0, app()));

        screen.findViewById(R.id.test_flash_button).performClick();
        // The test button asks for the flash with the "TEST" feature.
        assertEquals("TEST", startedFlash());
    }

    @Test
    public void aCameraThatFailsMidBlinkIsReleased() {
        Torch.fails = true;
        // The test button starts the flash service, which runs here with a camera that throws on
        // every setParameters.
        Robolectric.buildActivity(Flash_ON_Call_SMS.class).setup().get().findViewById(R.id.test_flash_button).performClick();
        Host.runStartedService(CameraBlinkFlashServices.class);
        waitFor(() -> Torch.released);
    }

    @Test
    public void torchButtonTurnsTheTorchOnThenOffAndSosBlinks() {
        Tourch torch = Robolectric.buildActivity(Tourch.class).setup().get();
        torch.findViewById(R.id.torch_switch_button).performClick();
        // The first press sets torch mode once and nothing else.
        assertEquals(Collections.singletonList(Camera.Parameters.FLASH_MODE_TORCH), Torch.modes);
        torch.findViewById(R.id.torch_switch_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Torch.modes.get(1));
        // The second press sets off mode and releases the camera.
        assertTrue(Torch.released);

        // After a call has ended, SOS still blinks.
        CallTest.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Earlier modes and service starts are dropped so only the SOS run is seen.
        Torch.modes.clear();
        Host.forgetStartedServices();
        torch.findViewById(R.id.sos_button).performClick();
        Host.runStartedService(CameraBlinkFlashServices.class);
        waitFor(() -> Torch.modes.size() > 2);
        // Setting pref_call_off_key ends the SOS blinking, after which the camera is released.
        Shared.getInstance().saveBooleanToPreferences(app().getString(R.string.pref_call_off_key), true, app());
        waitFor(() -> Torch.released);
        torch.findViewById(R.id.screen_light_button).performClick();
        Intent light = shadowOf(app()).getNextStartedActivity();
        assertEquals(ScreenLight.class.getName(), light.getComponent().getClassName());
        ScreenLight screenLight = Robolectric.buildActivity(ScreenLight.class, light).setup().get();
        // The screen light opens at full window brightness, 1.
        assertEquals(1f, screenLight.getWindow().getAttributes().screenBrightness, 0f);
    }
}
