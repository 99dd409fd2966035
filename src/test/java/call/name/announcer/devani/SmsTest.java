/*
 * Sends SMS_RECEIVED broadcasts carrying hand-built PDUs, then runs the SMSServices the receiver
 * started. Tests check the words spoken, the notification under SMSServices.NOTIFICATION_ID, and
 * the ways the service stops. setUp fixes the battery at 80, adds the contact 5551234 named Bob
 * and makes English available to the TextToSpeech shadow; a number with no contact is announced as
 * Unknown. Features are switched on and off through keys in the Announce_ON_SMS preference file
 * before each broadcast.
 */
package call.name.announcer.devani;

import static call.name.announcer.devani.Host.app;
import static call.name.announcer.devani.Host.spoken;
import static call.name.announcer.devani.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import call.name.announcer.devani.services.SMSServices;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Incoming SMS: SMSReceiver to SMSServices, its notification, and the ways it stops. */
@RunWith(AppTestRunner.class)
@Config(shadows = Host.Engine.class)
public class SmsTest {
    /**
     * Engine whose spoken text the assertions read; speakingService sets it, or a test sets it
     * directly.
     */
    private TextToSpeech tts;

    @Before
    public void setUp() {
        Host.battery(80);
        Host.contacts("5551234", "Bob");
        ShadowTextToSpeech.addLanguageAvailability(new Locale("eng"));
    }

    /** An SMS-DELIVER PDU as the radio hands it over, its text in UCS-2, split when parts > 1. */
    static byte[] deliverPdu(String from, String text, int part, int parts) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        // Only this byte and the header differ between single and split messages; 0x44 is written
        // whenever a header follows.
        pdu.write(parts > 1 ? 0x44 : 0x04);
        // The address length counts digits, not bytes: "5551234" writes 7 while four bytes follow.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are packed two per byte, the second digit in the high nibble, and an odd count is
        // padded with 0xF. For "5551234" this gives 0x55, 0x15, 0x32 and 0xF4.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (from.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        // A split message gets six bytes before each part's text, differing between parts only in
        // the last two (parts, then part). A single message gets no header.
        byte[] header = parts > 1 ? new byte[]{5, 0, 3, 7, (byte) parts, (byte) part} : new byte[0];
        // UTF-16BE takes two bytes per character, so "Hello " becomes 12 bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The length byte counts header and body bytes together: "Hello " as part 1 of 2 gives 6 +
        // 12 = 18. write(int) keeps only the low eight bits, so a total above 255 would wrap.
        pdu.write(header.length + body.length);
        pdu.write(header, 0, header.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /**
     * All PDUs go in one broadcast, in the order given. Idling the main looper lets the receiver
     * run before the caller looks for started services.
     */
    static void receive(Object... pdus) {
        app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the service the receiver queued, then readies the engine and keeps it in tts for the
     * assertions.
     */
    private ServiceController<SMSServices> speakingService() {
        ServiceController<SMSServices> service = Host.runStartedService(SMSServices.class);
        tts = Host.ttsReady();
        return service;
    }

    /**
     * Returns null once nothing is posted under that id, which is how the tests see the
     * notification removed.
     */
    private static Notification notification() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(SMSServices.NOTIFICATION_ID);
    }

    @Test
    public void smsFromAContactIsSpokenWithItsTextAndANotification() {
        receive(deliverPdu("5551234", "Hello there", 1, 1));
        ServiceController<SMSServices> service = speakingService();
        // The sender is looked up as Bob, and the text follows "The message is".
        assertEquals("New message from Bob The message is Hello there", spoken(tts).get(0));
        assertNotNull(notification());
        // The service stops itself after speaking, but the notification stays until Host.end
        // finishes the service.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        Host.end(service);
        assertNull(notification());
    }

    @Test
    public void contentSwitchOffSpeaksOnlyTheSender() {
        // commit() writes before returning, so the switch is off by the time the broadcast is
        // handled.
        app().getSharedPreferences("Announce_ON_SMS", 0).edit().putBoolean("announce_sms_content_pref", false).commit();
        receive(deliverPdu("5551234", "Secret", 1, 1));
        speakingService();
        assertEquals("New message from Bob", spoken(tts).get(0));
    }

    @Test
    public void smsAnnouncementOffStartsNothing() {
        app().getSharedPreferences("Announce_ON_SMS", 0).edit().putBoolean("announce_sms_pref", false).commit();
        receive(deliverPdu("5551234", "Hello", 1, 1));
        // With the announcement off, the receiver starts no service at all.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void twoPartSmsIsJoined() {
        // Both parts arrive in one broadcast and are joined in part order into "Hello there". The
        // trailing space in "Hello " keeps the words apart, and 5559876 is not a contact.
        receive(deliverPdu("5559876", "Hello ", 1, 2), deliverPdu("5559876", "there", 2, 2));
        speakingService();
        assertEquals("New message from Unknown The message is Hello there", spoken(tts).get(0));
    }

    @Test
    public void aCallAnsweredAfterTwoSmsStartsTheReadingOnce() {
        // With announceWhenCallReceived on, two messages arrive first. Their service starts are
        // then forgotten, so only what the call itself starts is seen.
        app().getSharedPreferences("Announce_ON_SMS", 0).edit().putBoolean("announceWhenCallReceived", true).commit();
        receive(deliverPdu("5551234", "Hello", 1, 1));
        receive(deliverPdu("5551234", "Again", 1, 1));
        Host.forgetStartedServices();
        // Going off-hook must start SMSServices exactly once, not once per waiting message; idling
        // delivers the call state change.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SMSServices.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void tappingTheNotificationStopsTheReading() {
        receive(deliverPdu("5551234", "Hello", 1, 1));
        ServiceController<SMSServices> service = Host.runStartedService(SMSServices.class);
        // The engine is taken from the shadow before Host.ttsReady() and checked at the end to
        // have been shut down.
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Host.ttsReady();
        // The tap, before the engine has finished speaking.
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        // The notification's saved intent starts StopSmsSpeakingServices, which asks for
        // SMSServices to stop. Ending the service afterwards clears the notification.
        Robolectric.buildActivity(StopSmsSpeakingServices.class, tap).setup();
        assertEquals(SMSServices.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        Host.end(service);
        assertNull(notification());
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void aVolumeChangeStopsTheSpeaking() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 5, so lowering it to 4 is a change.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        receive(deliverPdu("5551234", "Hello", 1, 1));
        ServiceController<SMSServices> service = Host.runStartedService(SMSServices.class);
        shadowOf(app()).getNextStoppedService(); // the receiver's stop before its restart
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        // The service reacts to a change notified on the volume_music_speaker system setting. The
        // stops come in order: CallServices first, then SMSServices.
        app().getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("call.name.announcer.devani.services.CallServices", shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(SMSServices.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        Host.end(service);
    }
}
