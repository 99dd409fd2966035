/*
 * Posts notifications straight into a newly created NotificationListener and checks whether it
 * starts NotificationService, which speaks the title and the text. The read-aloud choice is kept
 * by the Shared singleton under pref_whatsapp_key, and setUp points that singleton at this test's
 * files. The tests show a service started for com.whatsapp with the choice on, and none with the
 * choice off or from another package. The switch screen test covers saving the choice and asking
 * for notification access.
 */
package call.name.announcer.devani;

import static call.name.announcer.devani.Host.app;
import static call.name.announcer.devani.Host.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.SwitchCompat;

import call.name.announcer.devani.Utils.Shared;
import call.name.announcer.devani.wa.service.NotificationListener;
import call.name.announcer.devani.wa.service.NotificationService;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

/** WhatsApp messages read aloud: the switch, NotificationListener and NotificationService. */
@RunWith(AppTestRunner.class)
@Config(shadows = Host.Engine.class)
public class WhatsAppTest {

    @Before
    public void setUp() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("eng"));
        Shared.getInstance().initPref(app()); // the app's settings singleton, on this test's files
    }

    /**
     * Writes through Shared, the same store the switch screen's saved value is read back from.
     */
    private static void readAloud(boolean on) {
        Shared.getInstance().saveBooleanToPreferences(app().getString(R.string.pref_whatsapp_key), on, app());
    }

    /** The phone posting a notification of the given app to the app's listener. */
    private static void post(String packageName) {
        post(packageName, "Are you coming?");
    }

    /**
     * The notification has the title Carol and channel "chats". onNotificationPosted is called
     * directly on a newly created listener, not through the system.
     */
    private static void post(String packageName, String text) {
        Notification notification = new Notification.Builder(app(), "chats").setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle("Carol").setContentText(text).build();
        Robolectric.buildService(NotificationListener.class).create().get().onNotificationPosted(new StatusBarNotification(
                packageName, packageName, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0));
    }

    @Test
    public void whatsAppMessageIsSpokenWhileTheSwitchIsOn() {
        readAloud(true);
        post("com.whatsapp");
        ServiceController<NotificationService> service = Host.runStartedService(NotificationService.class);
        TextToSpeech tts = Host.ttsReady();
        // Title and text are joined by one space, and the service stops itself after speaking.
        assertEquals("Carol Are you coming?", spoken(tts).get(0));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void messageWithoutTextIsSpokenAsTheSenderAlone() {
        readAloud(true);
        post("com.whatsapp", null);
        Host.runStartedService(NotificationService.class);
        // With null text only the title is spoken, with no trailing space.
        assertEquals("Carol", spoken(Host.ttsReady()).get(0));
    }

    @Test
    public void nothingIsHandedOnWithTheSwitchOffOrFromAnotherApp() {
        // Neither an off switch for com.whatsapp nor an on switch for another package starts any
        // service.
        readAloud(false);
        post("com.whatsapp");
        assertNull(shadowOf(app()).getNextStartedService());
        readAloud(true);
        post("com.example.chat");
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void switchSavesItsStateAndAsksForNotificationAccess() {
        WhatsAppSpeakingActivity screen = Robolectric.buildActivity(WhatsAppSpeakingActivity.class).setup().get();
        SwitchCompat readSwitch = screen.findViewById(R.id.whatsapp_switch);
        // The switch starts off. Turning it on saves true and, while the listener is not enabled,
        // opens the notification listener settings.
        assertFalse(readSwitch.isChecked());
        readSwitch.setChecked(true);
        assertTrue(Shared.getInstance().getBooleanValueFromPreference(app().getString(R.string.pref_whatsapp_key), false, app()));
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app()).getNextStartedActivity().getAction());

        readSwitch.setChecked(false);
        // Once enabled_notification_listeners names this listener as package/class, turning the
        // switch on again opens nothing.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                app().getPackageName() + "/" + NotificationListener.class.getName());
        readSwitch.setChecked(true);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
