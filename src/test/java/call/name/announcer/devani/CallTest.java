/*
 * Tests the caller-name announcement from a ringing call to the speech it produces, and the
 * settings that shape it. phoneState sends a phone-state broadcast, and ring also plays the
 * system's part: it runs the CallServices the receiver asked for and brings up its speech engine.
 * The Host.Engine shadow set in @Config refuses to speak until Host.ttsReady marks it bound, so
 * announcements are heard only after ring returns. Tests then read the engine's spoken list, and
 * Host.settle gives background work time before any check that nothing more was said.
 */
package call.name.announcer.devani;

import static call.name.announcer.devani.Host.app;
import static call.name.announcer.devani.Host.spoken;
import static call.name.announcer.devani.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import call.name.announcer.devani.services.CallServices;

import common.Moreapp.adapter.config.SettingsPreferences;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The caller's name: a ringing call through CallReceiver to CallServices, and its settings. */
@RunWith(AppTestRunner.class)
@Config(shadows = Host.Engine.class)
public class CallTest {
    /**
     * The SpeakCallerName preferences file; tests write announcement text and the pause into it
     * before ringing and read the settings screen's saved values back from it.
     */
    private SharedPreferences speech;
    /**
     * Set by ring to the engine made for the latest call, so it stays null in tests that never
     * ring.
     */
    private TextToSpeech tts;

    @Before
    public void setUp() {
        // A sticky battery broadcast at 80 percent, so battery-level checks see a charged phone.
        Host.battery(80);
        // One known contact, so 5551234 resolves to a name while any other number, such as 5550000
        // below, finds no row and is treated as unknown.
        Host.contacts("5551234", "Alice");
        ShadowTextToSpeech.addLanguageAvailability(new Locale("eng"));
        speech = app().getSharedPreferences("SpeakCallerName", 0);
    }

    /**
     * Package-visible and static so FlashTest can drive calls the same way.
     */
    static void phoneState(String state, String number) {
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // sendBroadcast only queues delivery, so idling the main looper runs the receiver before
        // the caller goes on to assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call rings; the phone runs the service the app starts and its speech engine comes up. */
    private ServiceController<CallServices> ring(String number) {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        // Throws if the receiver did not ask for CallServices, so every ring also checks that the
        // announcement was started.
        ServiceController<CallServices> service = Host.runStartedService(CallServices.class);
        // Its start command tries to speak at once, before the engine is bound, as on a phone.
        Host.settle();
        // Binds the last TextToSpeech made, which is the service's, and reports a successful init
        // to it.
        tts = Host.ttsReady();
        return service;
    }

    @Test
    public void ringingCallSpeaksTheContactsNameRepeatedWithThePause() {
        speech.edit().putString("Before_announcment_pref", "Hello").putString("After_announcment_pref", "calls")
                .putInt("DelayInMilliSeconds", 300).commit();
        // Three announcements; the pause of 300 ms written above separates them.
        SettingsPreferences.setTimeAnnounceValue(app(), "3");
        ring("5551234");
        waitFor(() -> spoken(tts).size() == 1);
        long first = System.currentTimeMillis();
        waitFor(() -> spoken(tts).size() == 3);
        // Three announcements have two pauses between them, so at least 2 × 300 = 600 ms must pass
        // from the first to the third, less 50 ms of slack for timing.
        assertTrue(System.currentTimeMillis() - first >= 2 * 300 - 50);
        Intent[] stopped = new Intent[1];
        // The one-element array lets the lambda keep the stopped intent, since a lambda can only
        // capture effectively final locals.
        waitFor(() -> (stopped[0] = shadowOf(app()).getNextStoppedService()) != null);
        assertEquals(CallServices.class.getName(), stopped[0].getComponent().getClassName());
        // The announcement is the before text, the contact's name and the after text joined by
        // single spaces.
        assertEquals("Hello Alice calls", spoken(tts).get(2));
        Host.settle();
        // Still three after settling, so nothing is repeated once the service has stopped.
        assertEquals(3, spoken(tts).size());
    }

    @Test
    public void unknownNumberIsAnnouncedOnlyWhileItsSwitchIsOn() {
        SettingsPreferences.setUnknwonNumberAnnounceOn(app(), false);
        // The first service is ended and cleared from the running list before the second ring, so
        // that ring starts from a clean state.
        Host.end(ring("5550000"));
        Host.settle();
        // With the unknown-number switch off, nothing is said for a number that has no contact.
        assertEquals(0, spoken(tts).size());

        SettingsPreferences.setUnknwonNumberAnnounceOn(app(), true);
        speech.edit().putString("Specific_name_4_unknown", "somebody new").commit();
        ring("5550000");
        waitFor(() -> spoken(tts).size() > 0);
        // The custom name for unknown callers stands in place of a contact's name, between the
        // default text around it.
        assertEquals("Hey! somebody new is calling you", spoken(tts).get(0));
    }

    @Test
    public void silentRingerAnnouncesOnlyWhileTheSilentModeSwitchIsOn() {
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        SettingsPreferences.setAnnounceSilentOn(app(), false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        // A silent ringer with the silent-mode switch off starts no service at all.
        assertNull(shadowOf(app()).getNextStartedService());

        SettingsPreferences.setAnnounceSilentOn(app(), true);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        // With the switch on, the same silent ring starts CallServices.
        assertEquals(CallServices.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void answeringStopsTheAnnouncement() {
        ring("5551234");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // Going off-hook stops CallServices while it is announcing.
        assertEquals(CallServices.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void callSettingsScreenOpensOnTheValuesInUseAndSavesChanges() {
        // setup() runs create, start and resume, so the fields show the values they load.
        Announce_ONCALL screen = Robolectric.buildActivity(Announce_ONCALL.class).setup().get();
        EditText repeat = screen.findViewById(R.id.repeat_count_edittext);
        EditText before = screen.findViewById(R.id.before_name_edittext);
        SeekBar delay = screen.findViewById(R.id.delay_seekBar);
        // The defaults in use with no saved settings: repeat 2, before text "Hey!" and a delay of
        // 2000 ms.
        assertEquals("2", repeat.getText().toString());
        assertEquals("Hey!", before.getText().toString());
        assertEquals(2000, delay.getProgress());

        repeat.setText("4");
        before.setText("Look,");
        ((EditText) screen.findViewById(R.id.after_name_edittext)).setText("rings");
        ((EditText) screen.findViewById(R.id.unknown_name_edittext)).setText("a stranger");
        delay.setProgress(500);
        ((SwitchCompat) screen.findViewById(R.id.announce_call_switch)).setChecked(false);
        ((SwitchCompat) screen.findViewById(R.id.unknown_number_switch)).setChecked(false);

        // No save button is pressed, so each edit and switch change is written as soon as it is
        // made.
        assertEquals("4", SettingsPreferences.getTimeAnnounceValue(app()));
        assertEquals("Look,", speech.getString("Before_announcment_pref", null));
        assertEquals("rings", speech.getString("After_announcment_pref", null));
        assertEquals("a stranger", speech.getString("Specific_name_4_unknown", null));
        assertEquals(500, speech.getInt("DelayInMilliSeconds", 0));
        assertEquals(false, app().getSharedPreferences("Announce_ON_CALL", 0).getBoolean("announce_call", true));
        assertEquals(false, SettingsPreferences.isUnknwonNumberAnnounceOn(app()));

        // With announce_call off, a ringing call starts no announcement.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        Intent started = shadowOf(app()).getNextStartedService();
        // Another service may still start for the call, so only CallServices is ruled out.
        assertTrue(started == null || !started.getComponent().getClassName().equals(CallServices.class.getName()));
    }

    @Test
    public void chosenLanguageIsSpokenInTheNextAnnouncement() {
        // Makes "fra" available as well, so the language list offers it.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("fra"));
        AudioSettings audio = Robolectric.buildActivity(AudioSettings.class).setup().get();
        audio.findViewById(R.id.speech_language_button).performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        SelectLanguage languages = Robolectric.buildActivity(SelectLanguage.class, open).setup().get();
        ListView list = languages.findViewById(R.id.language_list);
        // The list opens with its first row checked.
        assertEquals(0, list.getCheckedItemPosition());
        // Picking the third row chooses "fra", as the last check shows; the pick also closes the
        // screen.
        shadowOf(list).performItemClick(2);
        assertTrue(languages.isFinishing());

        ring("5551234");
        // The engine made for the next call already uses the chosen locale.
        assertEquals(new Locale("fra"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
    }
}
