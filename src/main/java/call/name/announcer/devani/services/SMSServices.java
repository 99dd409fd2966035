/*
 * Speaking starts from the TextToSpeech init callback, not from onStartCommand, and reads the
 * sender and message from SMSReceiver's static fields, so it happens once per creation of the
 * service. While it speaks, a content observer from registerVolumeDetecor watches system settings
 * and the ongoing notification is up. DoneListener stops the service when the utterance ends, and
 * onDestroy undoes the observer, the engine and the notification. speak and DoneListener are
 * static and are also used by NotificationService.
 */
package call.name.announcer.devani.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.NotificationCompat;

import call.name.announcer.devani.R;
import call.name.announcer.devani.StopSmsSpeakingServices;
import call.name.announcer.devani.broadcast.SMSReceiver;
import call.name.announcer.devani.listener.VolumeDetecor;

import common.Moreapp.adapter.config.SettingsPreferences;

import java.util.HashMap;
import java.util.Locale;

/**
 * Reads out the SMS that SMSReceiver left behind: the name prefix and the sender, then, while
 * announce_sms_content_pref is on, the message prefix and the text. A notification shows while it
 * speaks, and tapping it stops the reading. Started with no sender (at boot), it speaks nothing.
 */
public class SMSServices extends Service implements TextToSpeech.OnInitListener {

    public static final int NOTIFICATION_ID = 111;
    private static final String CHANNEL_ID = "sms_speaking";

    /** Public so that VolumeDetecor can take the notification down when it stops the reading. */
    public static NotificationManager mNotificationManager;
    private TextToSpeech textToSpeech;
    private SharedPreferences sharedPreferences;
    private VolumeDetecor volumeDetecor;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        // Set as a static field on each create, so it is null until this service first starts.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Registered before the engine starts so a change during speech is heard; onDestroy
        // unregisters it.
        volumeDetecor = registerVolumeDetecor(this);
        textToSpeech = new TextToSpeech(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing is done per start; with START_NOT_STICKY the system does not recreate the
        // service if it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onInit(int status) {
        // A failed engine or no pending SMS stops the service at once, before any notification is
        // shown.
        if (status != TextToSpeech.SUCCESS || SMSReceiver.senderName == null) {
            stopSelf();
            return;
        }
        // With the default prefixes and content reading on, sender "Bank" and text "Code 42" give
        // "New message from Bank The message is Code 42".
        String text = SettingsPreferences.getNamePrefix(this) + " " + SMSReceiver.senderName;
        if (getSharedPreferences("Announce_ON_SMS", MODE_PRIVATE).getBoolean("announce_sms_content_pref", true)) {
            text += " " + SettingsPreferences.getMessagePrefix(this) + " " + SMSReceiver.message;
        }
        showNotification();
        // The listener is set before speak so onDone cannot be missed.
        textToSpeech.setOnUtteranceProgressListener(new DoneListener(this));
        speak(textToSpeech, sharedPreferences, text);
    }

    /**
     * Speaks the text with the saved rate, pitch and language (SpeakCallerName: rate, pitch, key1),
     * as one utterance whose end DoneListener hears.
     */
    public static void speak(TextToSpeech textToSpeech, SharedPreferences speechPreferences, String text) {
        textToSpeech.setLanguage(new Locale(speechPreferences.getString("key1", "eng")));
        textToSpeech.setSpeechRate(speechPreferences.getFloat("rate", 1.0f));
        textToSpeech.setPitch(speechPreferences.getFloat("pitch", 1.0f));
        HashMap<String, String> params = new HashMap<String, String>();
        // The legacy speak call reports progress only for utterances given an id, so without this
        // DoneListener would never fire.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceID");
        // QUEUE_FLUSH drops anything still queued on this engine, so each call replaces the speech
        // before it.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }

    /** Volume changes stop the speaking while the speaking service runs. */
    public static VolumeDetecor registerVolumeDetecor(Context context) {
        VolumeDetecor detecor = new VolumeDetecor(context, new Handler());
        // notifyForDescendants is true, so a change to any System setting reaches the observer;
        // the caller must unregister the returned observer.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, detecor);
        return detecor;
    }

    private void showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O on; creating one that already exists changes
            // nothing.
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.sms), NotificationManager.IMPORTANCE_LOW));
        }
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions;
        // FLAG_UPDATE_CURRENT reuses the request-code-0 intent.
        PendingIntent stopIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, StopSmsSpeakingServices.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setOngoing keeps the notification from being swiped away, so it stays until it is
        // cancelled by NOTIFICATION_ID.
        mNotificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_silent_mode)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.stop_speaking))
                .setContentIntent(stopIntent)
                .setOngoing(true)
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate: the observer, then the engine, then the notification.
        getContentResolver().unregisterContentObserver(volumeDetecor);
        textToSpeech.stop();
        textToSpeech.shutdown();
        mNotificationManager.cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    /** Stops the speaking service once its utterance has been spoken. */
    public static class DoneListener extends UtteranceProgressListener {
        private final Service service;

        public DoneListener(Service service) {
            this.service = service;
        }

        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            // There is one utterance per service, so the first onDone ends it.
            service.stopSelf();
        }

        @Override
        public void onError(String utteranceId) {
        }
    }
}
