/*
 * Speaks the caller's name through text-to-speech a set number of times, with a pause between
 * rounds. onCreate reads the announcement settings and creates the engine. When the engine is
 * ready, onInit sets the language and, if the "call" preference is on, starts the first round;
 * onStartCommand also queues a round on the thread pool. Each round runs speakOut on an AsyncTask.
 * AnnounceListener counts finished utterances in playedCount and then either stops the service or
 * waits delayMillis and queues another round. The name is read from the static
 * CallReceiver.callerName on every round, and onDestroy unregisters the volume observer and shuts
 * the engine down.
 */
package call.name.announcer.devani.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import call.name.announcer.devani.broadcast.CallReceiver;
import call.name.announcer.devani.listener.VolumeDetecor;

import common.Moreapp.adapter.config.SettingsPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("WrongConstant")
public class CallServices extends Service implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    /**
     * Starts at 1 so that it equals repeatCount after the last round. With repeatCount 2, the
     * first onDone sees 1, raises it to 2 and repeats; the second onDone sees 2 and stops the
     * service.
     */
    int playedCount = 1;
    int initialCount = 1;
    /**
     * Pause between rounds, from the "DelayInMilliSeconds" preference, 2000 ms by default.
     */
    int delayMillis;
    Context context;
    int repeatCount;
    boolean ttsReady;
    String beforeText, afterText;
    private boolean announceUnknownNumber;
    private TextToSpeech textToSpeech;
    private SharedPreferences sharedPreferences;
    private VolumeDetecor volumeDetecor;

    @Override
    public void onCreate() {
        context = CallServices.this;
        Log.d("TEST", "CallServices onCreate ");
        textToSpeech = new TextToSpeech(CallServices.this, this);
        ttsReady = true;
        // Registers the volume observer so a volume key press stops this service; onDestroy
        // unregisters the same object.
        volumeDetecor = SMSServices.registerVolumeDetecor(this);
        sharedPreferences = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        delayMillis = sharedPreferences.getInt("DelayInMilliSeconds", 2000);
        try {
            // The setting is stored as a string; if it cannot be parsed, the catch falls back to
            // two rounds.
            repeatCount = Integer.parseInt(SettingsPreferences.getTimeAnnounceValue(context));
        } catch(Exception e) {
            e.printStackTrace();
            repeatCount = 2;
        }
        Log.d("TEST", "repeatAnnouncement==>" + repeatCount);
        announceUnknownNumber = SettingsPreferences.isUnknwonNumberAnnounceOn(context);
        beforeText = sharedPreferences.getString("Before_announcment_pref", "Hey!");
        afterText = sharedPreferences.getString("After_announcment_pref", "is calling you");

    }


    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            try {
                // The locale comes from preference "key1", with "eng" as the default, and the same
                // code is put into the voice-data intent below.
                Locale speakLocale = new Locale(sharedPreferences.getString("key1", "eng"));
                if (textToSpeech.isLanguageAvailable(speakLocale) != TextToSpeech.LANG_AVAILABLE) {
                    Intent loadTTS = new Intent();
                    loadTTS.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    ArrayList<String> myvoices = new ArrayList<String>();
                    myvoices.add(sharedPreferences.getString("key1", "eng"));
                    loadTTS.putStringArrayListExtra("checkVoiceDataFor", myvoices);
                    loadTTS.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                int result;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    result = textToSpeech.setLanguage(speakLocale);
                } else {
                    result = textToSpeech.setLanguage(speakLocale);
                }
                // The announcement starts only when setLanguage reports the language (or its
                // country or variant) as usable; missing data or an unsupported language means
                // nothing is spoken.
                if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                    if (sharedPreferences.getBoolean("call", true)) {

                        new AnnounceTask().execute();
                        RepeatAnnounce();
                    }

                    Intent voiceIntent = new Intent();
                    voiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    voiceIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TEST", "Text-To-Speech er->" + e.getLocalizedMessage());
            }
        } else if (status == TextToSpeech.ERROR) {
            Log.d("TEST","Unable to initialize Text-To-Speech engine");
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        stopSelf();
    }

    class AnnounceTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            speakOut();
            // Re-attaches the progress listener on each round. Only on API levels above
            // ICE_CREAM_SANDWICH_MR1 is a listener set, so only there do repeats happen.
            RepeatAnnounce();
            return null;
        }

    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start command queues one round on the shared thread pool. START_STICKY asks the
        // system to recreate the service if it is killed.
        new AnnounceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void speakOut() {
        try {
            String callerName = CallReceiver.callerName;
            Log.d("TEST", "speakOut-->" +callerName);
            HashMap<String, String> map = new HashMap<String, String>();
            // The progress listener receives this fixed id in onDone; every round uses the same
            // id.
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceID");
            sharedPreferences.getBoolean("allowVolumeLower",false);

            // Case-insensitive match on the "Unknown" marker. Such calls are announced only when
            // the unknown-number switch is on. A null name throws, which the outer catch
            // absorbs, so nothing is spoken.
            if (callerName.equalsIgnoreCase("Unknown")) {
                // The name spoken for unknown numbers comes from "Specific_name_4_unknown", with
                // "an unknown" as the default.
                String unknownName = sharedPreferences.getString("Specific_name_4_unknown","an unknown");
                if (announceUnknownNumber) {
                    textToSpeech.setSpeechRate(sharedPreferences.getFloat("rate", 1.0f));
                    textToSpeech.setPitch(sharedPreferences.getFloat("pitch", 1.0f));

                    // Joins the before text, the name and the after text with spaces; with the
                    // defaults this is "Hey! an unknown is calling you". QUEUE_FLUSH drops
                    // anything still queued or being spoken.
                    textToSpeech.speak(beforeText + " " + unknownName + " " + afterText, TextToSpeech.QUEUE_FLUSH, map);
                }

            } else {
                textToSpeech.setSpeechRate(sharedPreferences.getFloat("rate", 1.0f));
                textToSpeech.setPitch(sharedPreferences.getFloat("pitch", 1.0f));

                // With the defaults and a caller name N, this speaks "Hey! N is calling you".
                textToSpeech.speak(beforeText + " " + callerName + " " + afterText, TextToSpeech.QUEUE_FLUSH, map);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void RepeatAnnounce() {
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            textToSpeech.setOnUtteranceProgressListener(new AnnounceListener());
        }
    }

    class AnnounceListener extends UtteranceProgressListener {
        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            Log.d("TEST","onDone count==>" + playedCount + " repeatAnnouncement==>" + repeatCount);
            if (playedCount == repeatCount) {
                // Stopping the service runs onDestroy, which stops and shuts down the engine.
                context.stopService(new Intent(context, CallServices.class));
            } else {
                playedCount++;
                // The wait runs on a fresh thread, which sleeps delayMillis and then queues the
                // next round on the thread pool.
                new RepeatThread().start();
            }
        }

        @Override
        public void onError(String utteranceId) {
        }

        class RepeatThread extends Thread {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                    new AnnounceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    @Override
    public void onDestroy() {
        // Unregisters the observer created in onCreate so volume changes no longer reach it after
        // the service ends.
        getContentResolver().unregisterContentObserver(volumeDetecor);
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

}
