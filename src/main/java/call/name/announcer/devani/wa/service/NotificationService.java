/*
 * The engine starts asynchronously, so each start stores its text in pendingText, and speakPending
 * speaks it only once onInit has set ready. Whichever of the two arrives last does the speaking.
 * Only one text is held, so a second start before init replaces the first. DoneListener stops the
 * service after the first utterance finishes.
 */
package call.name.announcer.devani.wa.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import call.name.announcer.devani.services.SMSServices;

/**
 * Speaks a WhatsApp message that NotificationListener hands over, its sender and then its text,
 * with the saved rate, pitch and language, and stops itself when done. Started with nothing to
 * speak (at boot), it speaks nothing.
 */
public class NotificationService extends Service implements TextToSpeech.OnInitListener {

    public static final String EXTRA_SENDER = "sender";
    public static final String EXTRA_TEXT = "text";

    private TextToSpeech textToSpeech;
    private boolean ready;
    private String pendingText;

    @Override
    public void onCreate() {
        super.onCreate();
        textToSpeech = new TextToSpeech(this, this);
        textToSpeech.setOnUtteranceProgressListener(new SMSServices.DoneListener(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getCharSequenceExtra(EXTRA_SENDER) == null) {
            stopSelf();
        } else {
            CharSequence text = intent.getCharSequenceExtra(EXTRA_TEXT);
            // Sender "Team" and text "hi" give "Team hi"; with no text it is just "Team".
            pendingText = intent.getCharSequenceExtra(EXTRA_SENDER) + (text == null ? "" : " " + text);
            speakPending();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onInit(int status) {
        // A failed init leaves ready false, so the pending text is never spoken.
        ready = status == TextToSpeech.SUCCESS;
        speakPending();
    }

    private void speakPending() {
        if (ready && pendingText != null) {
            SMSServices.speak(textToSpeech, getSharedPreferences("SpeakCallerName", MODE_PRIVATE), pendingText);
            // Cleared after speaking so a later onInit or start cannot repeat it.
            pendingText = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        textToSpeech.stop();
        textToSpeech.shutdown();
        super.onDestroy();
    }
}
