/*
 * Drives the SMS and audio settings screens through Robolectric. Each test checks that a control
 * writes its preference as soon as it changes, and that a newly built screen reads the saved
 * values back. The boot test sends the boot broadcast and runs the services it started, expecting
 * the SMS and WhatsApp ones to stop themselves without speaking. The reboot test sends the reboot
 * broadcast and expects RebootReceiver to appear on standard output.
 */
package call.name.announcer.devani;

import static call.name.announcer.devani.Host.app;
import static call.name.announcer.devani.Host.spoken;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.SeekBar;

import call.name.announcer.devani.broadcast.SMSReceiver;
import call.name.announcer.devani.services.CallServices;
import call.name.announcer.devani.services.SMSServices;
import call.name.announcer.devani.wa.service.NotificationListener;
import call.name.announcer.devani.wa.service.NotificationService;

import common.Moreapp.adapter.config.SettingsPreferences;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The SMS and audio settings screens, and the boot and reboot receivers. */
@RunWith(AppTestRunner.class)
@Config(shadows = Host.Engine.class)
public class SettingsTest {

    @Test
    public void smsScreenSavesItsSwitchesAndPrefixes() {
        // setup() takes the activity through create, start and resume, so the switches and fields
        // already hold their loaded values when they are read.
        Announce_sms screen = Robolectric.buildActivity(Announce_sms.class).setup().get();
        SwitchCompat sms = screen.findViewById(R.id.announce_sms_switch);
        SwitchCompat content = screen.findViewById(R.id.announce_sms_content_switch);
        EditText name = screen.findViewById(R.id.name_prefix_edittext);
        // On a fresh install both switches start checked, and the name field shows the name prefix
        // that SettingsPreferences returns.
        assertTrue(sms.isChecked() && content.isChecked());
        assertEquals(SettingsPreferences.getNamePrefix(app()), name.getText().toString());

        // Typing alone saves the prefixes: no button is pressed before they are read back through
        // SettingsPreferences.
        name.setText("Text from");
        ((EditText) screen.findViewById(R.id.msg_prefix_edittext)).setText("saying");
        assertEquals("Text from", SettingsPreferences.getNamePrefix(app()));
        assertEquals("saying", SettingsPreferences.getMessagePrefix(app()));

        // Turning the SMS switch off also unchecks and disables the content switch and writes
        // false for both keys. The reads default to true, so a key that was never written also
        // fails the check.
        sms.setChecked(false);
        assertFalse(content.isChecked() || content.isEnabled());
        SharedPreferences prefs = app().getSharedPreferences("Announce_ON_SMS", 0);
        assertFalse(prefs.getBoolean("announce_sms_pref", true) || prefs.getBoolean("announce_sms_content_pref", true));

        // A new activity instance shows the values come from storage, not from the old screen's
        // views.
        screen = Robolectric.buildActivity(Announce_sms.class).setup().get();
        assertFalse(((SwitchCompat) screen.findViewById(R.id.announce_sms_switch)).isChecked());
        assertEquals("saying", ((EditText) screen.findViewById(R.id.msg_prefix_edittext)).getText().toString());
    }

    @Test
    public void audioScreenSavesRatePitchVolumeAndSilentModeAndTestsThem() {
        AudioSettings screen = Robolectric.buildActivity(AudioSettings.class).setup().get();
        ((SeekBar) screen.findViewById(R.id.speech_rate_seekBar)).setProgress(10);
        ((SeekBar) screen.findViewById(R.id.speech_seekBar)).setProgress(4);
        ((SeekBar) screen.findViewById(R.id.volume_seekBar)).setProgress(3);
        ((SwitchCompat) screen.findViewById(R.id.announce_silent_vibrate_switch)).setChecked(true);

        // Rate progress 10 is saved as 2.0 and pitch progress 4 as 1.0. Volume progress 3 is not
        // stored as a preference but set as the music stream's volume.
        SharedPreferences speech = app().getSharedPreferences("SpeakCallerName", 0);
        assertEquals(2.0f, speech.getFloat("rate", 0), 0f);
        assertEquals(1.0f, speech.getFloat("pitch", 0), 0f);
        assertEquals(3, ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(SettingsPreferences.isAnnounceSilentOn(app()));

        // After the engine is readied, the test button speaks speech_test_msg with a trailing
        // space. The reported 200 and 100 match the saved 2.0 and 1.0 scaled by 100.
        Host.ttsReady();
        screen.findViewById(R.id.test_audio_settings_button).performClick();
        assertEquals(screen.getString(R.string.speech_test_msg) + " ", spoken(ShadowTextToSpeech.getLastTextToSpeechInstance()).get(0));
        assertArrayEquals(new int[]{200, 100}, Host.rateAndPitch(ShadowTextToSpeech.getLastTextToSpeechInstance()));

        // Reopening restores the rate and pitch bars from the saved floats and keeps the silent
        // switch on.
        screen = Robolectric.buildActivity(AudioSettings.class).setup().get();
        assertEquals(10, ((SeekBar) screen.findViewById(R.id.speech_rate_seekBar)).getProgress());
        assertEquals(4, ((SeekBar) screen.findViewById(R.id.speech_seekBar)).getProgress());
        assertTrue(((SwitchCompat) screen.findViewById(R.id.announce_silent_vibrate_switch)).isChecked());

        // The lowest steps still save a pitch the engine takes.
        ((SeekBar) screen.findViewById(R.id.speech_seekBar)).setProgress(0);
        // Pitch progress 0 saves 0.25, not 0.
        assertEquals(0.25f, speech.getFloat("pitch", 0), 0f);
    }

    @Test
    public void bootStartsTheServicesWhichHaveNothingToSpeak() {
        // senderName is a static field, so it is cleared here; otherwise the SMS service could
        // find a sender set by an earlier test.
        SMSReceiver.senderName = null; // a new process at boot has heard no SMS
        // Idling the main looper delivers the boot broadcast, so its receivers have queued their
        // service starts before they are run.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With no sender, SMSServices stops itself and the engine speaks nothing.
        ServiceController<SMSServices> sms = Host.runStartedService(SMSServices.class);
        Host.ttsReady();
        assertTrue(shadowOf(sms.get()).isStoppedBySelf());
        assertEquals(0, spoken(ShadowTextToSpeech.getLastTextToSpeechInstance()).size());
        // CallServices and NotificationListener are only run; the test fails for them only if
        // starting them throws.
        Host.runStartedService(CallServices.class);
        Host.runStartedService(NotificationListener.class);
        ServiceController<NotificationService> whatsApp = Host.runStartedService(NotificationService.class);
        assertTrue(shadowOf(whatsApp.get()).isStoppedBySelf());
    }

    @Test
    public void rebootIsLogged() {
        // System.out is swapped for a buffer around the broadcast and restored in finally, so
        // later output goes to the console even if the broadcast throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log));
        try {
            app().sendBroadcast(new Intent(Intent.ACTION_REBOOT));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(out);
        }
        // The only effect checked is that the captured output contains RebootReceiver.
        assertTrue(log.toString().contains("RebootReceiver"));
    }
}
