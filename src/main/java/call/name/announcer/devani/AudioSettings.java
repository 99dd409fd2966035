/*
 * Lets the user tune text-to-speech rate and pitch, the media volume and the announce-while-silent
 * switch, and plays a test phrase with the stored rate and pitch. The rate and pitch seekbars
 * write their raw progress, which restores the bar positions, and a derived float into the
 * "SpeakCallerName" preferences; testAudioSetting reads only the floats. Volume goes straight to
 * AudioManager, not to preferences. onCreate binds the views before initPrefernce and
 * AlarmControls use them, and attaches the rate and pitch listeners last, so restoring saved
 * positions writes nothing. When an AdMob or Facebook interstitial is loaded, it can precede every
 * third test, and the phrase plays once the ad closes.
 */
package call.name.announcer.devani;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import call.name.announcer.devani.ads.Devani_Infotech_Const;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import common.Moreapp.adapter.config.SettingsPreferences;

/**
 * Serves as the TextToSpeech init listener and the switch listener; the nested listener classes
 * are inner classes and use its fields directly.
 */
@SuppressLint("WrongConstant")
public class AudioSettings extends AppCompatActivity implements
        TextToSpeech.OnInitListener,
        CompoundButton.OnCheckedChangeListener {
    private SeekBar speech_rate_seekBar, speech_seekBar, volumeSeekbar;
    private Button test_audio_settings_button;
    private TextToSpeech tts;
    private SwitchCompat silent_vibrate_switch;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor prefEditor;
    private AudioManager audioManager = null;
    //(Context activity)
    private Context mContext;
    private TextView mVideoStatus;

    //this codes for full screen advertisement for admob.
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    // this code for facebook
    private com.facebook.ads.InterstitialAd interstitialAd;
    private boolean doubleBackToExitPressedOnce;
    /**
     * Counts test clicks since the last ad slot: at 0 or 1 the next click only speaks, at 2 it
     * goes to the ad path.
     */
    int testClickCount = 0;
    /**
     * Set to 1 by the test button and never reset, so any ad closed after a test click replays the
     * test phrase.
     */
    private int ad_id;

    /**
     * Loads a new AdMob interstitial into mInterstitialAd. It is called at setup and again after
     * each close, so an ad can be ready for the next third click.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_settings);

        mContext = this;

        initilizeComponents();
        initPrefernce();
        AlarmControls();
        seekbarListener();

        //ADMOB INTRESTITIAL ADS CODE
        { //---------------google ads initilizaion------------------------------
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            // With ads off, mInterstitialAd is built but gets no ad unit and no load, so isLoaded
            // stays false and the test button takes another path.
            if (Devani_Infotech_Const.is_Ads_Active) {

                try {
                    mInterstitialAd.setAdUnitId(Devani_Infotech_Const.ADMOB_INTRESTITIAL_AD_PUB_ID1);

                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            if (ad_id == 1)
                                try {
                                    testAudioSetting();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            requestNewInterstitial();
                        }

                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                        }

                    });
                    requestNewInterstitial();
                } catch (Exception e) {
                }
            }
        }
        //FACEBOOK INTRESTITIAL AD CODE
        {
            // The Facebook ad object is created even with ads off, so the test button's null check
            // passes and isAdLoaded decides. loadAd runs only when ads are active.
            interstitialAd = new com.facebook.ads.InterstitialAd(this, Devani_Infotech_Const.FB_INTRESTITIAL_AD_PUB_ID1);
            if (Devani_Infotech_Const.is_Ads_Active) {

                interstitialAd.loadAd();

                try {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            if (ad_id == 1)
                                try {
                                    testAudioSetting();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            // Reloaded on dismissal, so a later third click can show another
                            // Facebook interstitial.
                            interstitialAd.loadAd();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }
                    });
                } catch (Exception e) {
                }

            }
        }

        hideActionbar();
    }

    private void initPrefernce() {
        tts = new TextToSpeech(this, this);

        //Load the saved speech settings
        sharedPref = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        // Progress 5 shows when nothing is stored. The listeners are attached later in
        // seekbarListener, so these calls store no rate or pitch, and until the user moves a bar
        // testAudioSetting uses its 1.0 defaults.
        speech_rate_seekBar.setProgress(sharedPref.getInt("my_progess_rate", 5));

        speech_seekBar.setProgress(sharedPref.getInt("my_pitch_progress", 5));
    }

    /**
     * Initilization all the components
     */
    private void initilizeComponents() {

        speech_rate_seekBar = findViewById(R.id.speech_rate_seekBar);
        speech_seekBar = findViewById(R.id.speech_seekBar);
        volumeSeekbar = findViewById(R.id.volume_seekBar);
        test_audio_settings_button = findViewById(R.id.test_audio_settings_button);
        silent_vibrate_switch = findViewById(R.id.announce_silent_vibrate_switch);
        silent_vibrate_switch.setOnCheckedChangeListener(this);

        // The switch listener is already attached, so when this call changes the switch,
        // onCheckedChanged stores the same value again.
        if (SettingsPreferences.isAnnounceSilentOn(mContext))
            silent_vibrate_switch.setChecked(true);
        else
            silent_vibrate_switch.setChecked(false);

        findViewById(R.id.speech_language_button).setOnClickListener(new
                                                                             LanguageButtonClickListener());

        test_audio_settings_button.setOnClickListener(new TestButtonClickListener());
    }

    /**
     * Uses the alarm stream for the hardware volume keys and binds the volume
     * seekbar to the media stream: its maximum is the stream's maximum volume
     * and its progress the stream's current volume.
     */
    private void AlarmControls() {

        setVolumeControlStream(AudioManager.STREAM_ALARM);

        try {
            volumeSeekbar = findViewById(R.id.volume_seekBar);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Max and progress both come from STREAM_MUSIC, so each bar position is one volume
            // step of that stream. The listener is attached after setProgress, so the starting
            // position is not written back.
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setOnSeekBarChangeListener(new
                                                             VolumeSeekBarListener());
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * This is used for listen to seekbar events
     */
    private void seekbarListener() {
        speech_rate_seekBar.setOnSeekBarChangeListener(new RateSeekBarListener());

        speech_seekBar.setOnSeekBarChangeListener(new PitchSeekBarListener());
    }

    @Override
    public void onInit(int status) {


    }

    ///this to test the tts with the speech timescale and pitch ratio
    private void testAudioSetting() {
        // Reads the floats written by the seekbar listeners; 1.0 is used for either one that was
        // never stored.
        tts.setSpeechRate(sharedPref.getFloat("rate", 1.0f));
        tts.setPitch(sharedPref.getFloat("pitch", 1.0f));
        // QUEUE_FLUSH drops any utterance still queued or playing, so repeated clicks restart the
        // phrase instead of stacking.
        tts.speak(getString(R.string.speech_test_msg) + " ", TextToSpeech.QUEUE_FLUSH, null);

    }

    private void hideActionbar() {
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ads_initilization() {
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.announce_silent_vibrate_switch:
                SettingsPreferences.setAnnounceSilentOn(mContext, isChecked);
                break;

            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {


        finish();
    }

    @Override
    protected void onDestroy() {
        // mContext is set in onCreate, so this branch runs for any created activity. stop ends a
        // current utterance before shutdown frees the engine.
        if (mContext != null) {
            speech_rate_seekBar = null;
            speech_seekBar = null;
            volumeSeekbar = null;
            test_audio_settings_button = null;
            silent_vibrate_switch = null;

            try {
                if (tts != null) {
                    tts.stop();
                    tts.shutdown();
                    tts = null;
                }
            } catch (Exception e) {

            }
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            sharedPref = null;
            prefEditor = null;
            audioManager = null;
            mContext = null;
            super.onDestroy();
        }
    }

    // Every third test click shows an interstitial ad if one is loaded
    class TestButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ad_id = 1;
            // Trace from 0: click one speaks and sets 1, click two speaks and sets 2, click three
            // comes here. An AdMob ad takes precedence over a Facebook ad. If either is shown, the
            // phrase is spoken from its close callback; if neither is loaded, it is spoken now.
            if (testClickCount == 2) {

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    try {
                        testAudioSetting();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                testClickCount = 0;
            } else {
                testClickCount++;
                try {
                    testAudioSetting();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class RateSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for each progress step, drags included, and commits synchronously each time.
            prefEditor = sharedPref.edit();

            // Maps the seekbar progress to a speech rate
            prefEditor.putFloat("rate", (float) ((progress + 6.0) / 8.0));
            prefEditor.putInt("my_progess_rate", progress);
            prefEditor.commit();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    class PitchSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            prefEditor = sharedPref.edit();
            // Maps the seekbar progress to a pitch, normal (1.0) at progress 4; progress 0 to 2
            // all give 0.25, since the engine takes no pitch of 0 or less
            prefEditor.putFloat("pitch", (float) (Math.max(progress - 2.0, 0.5) / 2.0));
            // Above progress 2 the pitch rises 0.5 per step: 3 gives 0.5, 6 gives 2.0 and 10 gives
            // 4.0.
            prefEditor.putInt("my_pitch_progress", progress);
            prefEditor.commit();

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Flags 0 changes the volume without showing the system volume panel. Progress stays
            // between 0 and the stream maximum set in AlarmControls, so it is always a valid
            // volume index.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }


        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    class LanguageButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens SelectLanguage on top of this activity, which stays on the back stack.
            AudioSettings.this.startActivity(new Intent(AudioSettings.this, SelectLanguage.class));

        }
    }
}
