/*
 * Runs the main dashboard, where seven image buttons open feature screens or play a speech test,
 * with interstitial ads shown before some clicks. A click stores its target in ad_id. It then
 * either shows a loaded Google or Facebook interstitial, whose dismiss callback reads ad_id to
 * open the chosen screen, or opens that screen at once. A clickCount field, shared by the call,
 * SMS, torch, WhatsApp and test buttons, spaces out those ads. onCreate also sets up
 * text-to-speech, a receiver for the remove-ads broadcast, and a chain of runtime permission
 * requests whose results re-enter the chain; onDestroy releases these.
 */
package call.name.announcer.devani;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import call.name.announcer.devani.ads.AdActivityFirst;
import call.name.announcer.devani.ads.Devani_Infotech_Const;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.adsCommon.StartAppAd;

import common.Moreapp.adapter.config.AppConstants;

public class MainActivityNew extends AppCompatActivity implements TextToSpeech.OnInitListener {

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult; they
     * must stay distinct so each result reaches its own case.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 10;
    public static final int MY_PERMISSIONS_REQUEST_CONTACT = 11;
    public static final int MY_PERMISSIONS_REQUEST_PHONE = 12;
    public static final int MY_PERMISSIONS_REQUEST_RECIEVE_SMS = 13;
    /**
     * Names of the SharedPreferences files read by the getFromPref helpers; ALLOW_KEY is the
     * boolean key looked up in them, defaulting to false when absent.
     */
    public static final String CAMERA_PREF = "camera_pref";
    public static final String SMS_PREF = "sms_pref";
    public static final String ALLOW_KEY = "ALLOWED";

    private Context mContext;
    private ImageView call_button;
    private ImageView audio_button;
    private ImageView sms_button;
    private ImageView flash_button;
    private ImageView torch_button;
    private ImageView test_button;
    private ImageView whatsapp_button;

    private TextView mVideoStatus;


    private ActionBrodcastListener mActionBroadcastReceiver;
    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later, so only a
     * second press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce;
    private TextToSpeech tts;
    private SharedPreferences sharedPref;
    /**
     * Two interstitials from different ad libraries; each click handler tries the Google one first
     * and falls back to the Facebook one only if the first is not loaded.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd interstitialAd;
    /**
     * Target of the pending click, read when an interstitial is dismissed: 1 SMS screen, 2 audio
     * settings, 3 call screen, 4 torch, 5 flash, 6 WhatsApp screen, 7 speech test. Any other value
     * opens nothing.
     */
    private int ad_id;

    /*-------------- For reload the interstrial ADS ------------*/
    private void requestNewInterstitial() {
        // Each call starts a fresh load; isLoaded() stays false until it completes, so clicks in
        // the meantime open their screen directly.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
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

    //Click listener for dashboard button.
    private View.OnClickListener mClickListener = new MainButtonClickListener();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById returns null for these ids
        // until the content view exists.
        setContentView(R.layout.testmain);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContext = this;

        //set the view listener
        initView();

        /*-----------------------------------------------------------------------------------------
        * Load the AdMob interstitial when ads are active.
        *----------------------------------------------------------------------------------------*/
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        // The Google interstitial object is built whether or not ads are active, so the isLoaded()
        // checks in the click handlers never hit null; with ads off it is never loaded and every
        // click goes straight to its screen.
        if (Devani_Infotech_Const.is_Ads_Active) {
            try {
                mInterstitialAd.setAdUnitId(Devani_Infotech_Const.ADMOB_INTRESTITIAL_AD_PUB_ID2);
                mInterstitialAd.setAdListener(new AdListener() {
                    // The same ad_id routing is repeated in the Facebook dismiss listener below,
                    // so a new button target must be added to both.
                    @Override
                    public void onAdClosed() {

                        /*
                        * Once the ad is closed, do the action of the button that showed it,
                        * depending upon ad id.
                        * */
                        if (ad_id == 1) {
                            startActivity(new Intent(MainActivityNew.this, Announce_sms.class));
                        } else if (ad_id == 2) {
                            startActivity(new Intent(mContext, AudioSettings.class));
                        } else if (ad_id == 3) {
                            startActivity(new Intent(MainActivityNew.this, Announce_ONCALL.class));
                        } else if (ad_id == 4) {
                            startActivity(new Intent(MainActivityNew.this, Tourch.class));
                        } else if (ad_id == 5) {
                            startActivity(new Intent(MainActivityNew.this, Flash_ON_Call_SMS.class));
                        } else if (ad_id == 6) {
                            startActivity(new Intent(MainActivityNew.this, WhatsAppSpeakingActivity.class));
                        }else if(ad_id==7){
                            try {
                                testAudioSetting();
                            } catch (Exception excep) {
                                excep.printStackTrace();
                            }
                        }

                        /**
                         * Load the next ad as soon as this one is closed,
                         * so it is ready for the next click.
                         */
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
                // First load, so an ad can be ready for the first click that reaches the ad
                // branch.
                requestNewInterstitial();
            } catch (Exception e) {

            }
        }

        /*-----------------------------------------------------------------------------------------
        * Load the Facebook interstitial when ads are active.
        *----------------------------------------------------------------------------------------*/
        interstitialAd = new InterstitialAd(this, Devani_Infotech_Const.FB_INTRESTITIAL_AD_PUB_ID2);
        if (Devani_Infotech_Const.is_Ads_Active) {
            // Loading starts before the listener is attached; the listener only matters for
            // dismissal, which cannot happen before the ad is shown.
            interstitialAd.loadAd();
            try {
                interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        if (ad_id == 1) {
                            startActivity(new Intent(MainActivityNew.this, Announce_sms.class));
                        } else if (ad_id == 2) {
                            startActivity(new Intent(mContext, AudioSettings.class));
                        } else if (ad_id == 3) {
                            startActivity(new Intent(MainActivityNew.this, Announce_ONCALL.class));
                        } else if (ad_id == 4) {
                            startActivity(new Intent(MainActivityNew.this, Tourch.class));
                        } else if (ad_id == 5) {
                            startActivity(new Intent(MainActivityNew.this, Flash_ON_Call_SMS.class));
                        } else if (ad_id == 6) {
                            startActivity(new Intent(MainActivityNew.this, WhatsAppSpeakingActivity.class));
                        }else if(ad_id==7){
                            try {
                                testAudioSetting();
                            } catch (Exception excep) {
                                excep.printStackTrace();
                            }
                        }
                        // Reloads after each dismissal so a later click can show a Facebook ad
                        // again.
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

        //Initialise the preferences;
        initPrefernce();

        // Registered here and unregistered in onDestroy; the pairing keeps the receiver from
        // outliving the activity.
        registerBroadcast();

        // Runs only on versions above Lollipop; on older ones no permission request is made here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            marshmallow_permissions();
        }

        //Init the action bar
        actionbarInit();
    }


    /**
     * initialise the action bar
     */
    private void actionbarInit() {
        try {
            // The HTML font tag makes the title text white; if there is no support action bar, the
            // null dereference ends in the empty catch and the title is left as is.
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"" + "#ffffff" + "\">" + getString(R.string.app_name) + "</font>"));
        } catch (Exception e) {

        }
    }


    /**
     * All buttons share the one mClickListener, which tells them apart by comparing the clicked
     * view with these fields.
     */
    private void initView() {

        call_button = findViewById(R.id.call_button);
        audio_button = findViewById(R.id.audio_button);
        sms_button = findViewById(R.id.sms_button);
        flash_button = findViewById(R.id.flash_button);
        torch_button = findViewById(R.id.torch_button);
        test_button = findViewById(R.id.test_button);
        whatsapp_button = findViewById(R.id.whatsapp_button);

        call_button.setOnClickListener(mClickListener);
        audio_button.setOnClickListener(mClickListener);
        sms_button.setOnClickListener(mClickListener);
        flash_button.setOnClickListener(mClickListener);
        torch_button.setOnClickListener(mClickListener);
        test_button.setOnClickListener(mClickListener);
        whatsapp_button.setOnClickListener(mClickListener);

    }

    private void initPrefernce() {
        // The activity is its own init listener; its onInit ignores the status, so the engine may
        // still be starting when the test button is first pressed.
        tts = new TextToSpeech(this, this);
        sharedPref = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
    }

    private void testAudioSetting() {
        // Rate and pitch come from the SpeakCallerName preferences, with 1.0 for normal speed and
        // pitch when no value was saved.
        tts.setSpeechRate(sharedPref.getFloat("rate", 1.0f));
        tts.setPitch(sharedPref.getFloat("pitch", 1.0f));
        // QUEUE_FLUSH drops any utterance still queued, so repeated presses restart the test
        // message instead of stacking copies.
        tts.speak(getString(R.string.speech_test_msg)+" ", TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * The counter goes 0 to 1 to 2 while opening the torch screen directly; at 2 the click tries
     * an ad, falls back to the screen, and resets to 0, so an ad comes at most every third counted
     * click.
     */
    private void torchAction() {
        ad_id = 4;
        if (clickCount == 2) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                startActivity(new Intent(MainActivityNew.this, Tourch.class));
            }
            clickCount = 0;
        } else {
            clickCount++;
            startActivity(new Intent(MainActivityNew.this, Tourch.class));
        }
    }

    private void flashAction() {
        ad_id = 5;
        // Flash ignores clickCount and tries an ad on every click while one is loaded.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            startActivity(new Intent(MainActivityNew.this, Flash_ON_Call_SMS.class));
            // Only when neither interstitial is loaded and START_APP_ID differs from the empty
            // string, a StartApp ad is shown on top of the newly opened screen.
            if (!Devani_Infotech_Const.START_APP_ID.equals("")) {
                StartAppAd.showAd(MainActivityNew.this);
            }
        }
    }


    /**
     * Shared by the call, SMS, torch, WhatsApp and test buttons, so clicks on different buttons
     * add up; for example, torch then call then WhatsApp makes WhatsApp the ad click.
     */
    int clickCount = 0;

    /**
     * Same counting as torchAction, with target 6 and the WhatsApp screen.
     */
    private void whatsAppAction() {
        ad_id = 6;
        if (clickCount == 2) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                startActivity(new Intent(MainActivityNew.this, WhatsAppSpeakingActivity.class));
            }
            clickCount = 0;
        } else {
            clickCount++;
            startActivity(new Intent(MainActivityNew.this, WhatsAppSpeakingActivity.class));
        }
    }

    private void smsAction() {
        ad_id = 1;
        // The SMS button uses threshold 1, so an ad comes every second click rather than every
        // third. A counter already at 2 from another button is past it too, so this click shows
        // the ad and resets the counter.
        if (clickCount >= 1) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                startActivity(new Intent(MainActivityNew.this, Announce_sms.class));
            }
            clickCount = 0;
        } else {
            clickCount++;
            startActivity(new Intent(MainActivityNew.this, Announce_sms.class));
        }
    }

    /**
     * Same counting as torchAction; in the no-ad fallback on the third click, the StartApp ad is
     * also shown when an id is set.
     */
    private void callAction() {
        ad_id = 3;
        if (clickCount == 2) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                startActivity(new Intent(MainActivityNew.this, Announce_ONCALL.class));
                if (!Devani_Infotech_Const.START_APP_ID.equals("")) {
                    StartAppAd.showAd(MainActivityNew.this);
                }
            }
            clickCount = 0;
        } else {
            clickCount++;
            startActivity(new Intent(MainActivityNew.this, Announce_ONCALL.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the options menu stays empty.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item ids are handled, and every selection is reported as consumed.
        switch (item.getItemId()) {
        }
        return true;
    }


    private void registerBroadcast() {
        mActionBroadcastReceiver = new ActionBrodcastListener();

        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(AppConstants.ACTION_REMOVE_ADS_PURCHASED);
        // Listens only for the remove-ads-purchased action.
        registerReceiver(mActionBroadcastReceiver, theFilter);
    }

    /**
     * The null check and reset make a second call do nothing, so unregisterReceiver is not called
     * twice.
     */
    private void unRegisterBroadcast() {
        if (mActionBroadcastReceiver != null) {
            unregisterReceiver(mActionBroadcastReceiver);
            mActionBroadcastReceiver = null;
        }
    }

    /**
     * If the ALLOWED flag in camera_pref is true, the settings alert is shown in place of a
     * request; otherwise READ_PHONE_STATE is requested, with the same request whether or not a
     * rationale would be shown.
     */
    private void marshmallow_permission_phone() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (getFromPref(this, ALLOW_KEY)) {
                showSettingsAlert();
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            MY_PERMISSIONS_REQUEST_PHONE);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            MY_PERMISSIONS_REQUEST_PHONE);
                }
            }
        }
    }

    /**
     * Asks for one missing permission at a time, in the order contacts, phone state, camera. Each
     * grant comes back through onRequestPermissionsResult, which calls this again to move to the
     * next one; once all three are granted, nothing happens.
     */
    private void marshmallow_permissions() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            marshmallow_permission_contact();
        } else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            marshmallow_permission_phone();
        } else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            marshmallow_permission_Camera();
        }

    }

    /**
     * Same flow as the phone permission, for CAMERA with its own request code.
     */
    private void marshmallow_permission_Camera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (getFromPref(this, ALLOW_KEY)) {
                showSettingsAlert();
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                }
            }
        }
    }

    /**
     * Same flow as the phone permission, for READ_CONTACTS; it runs first in the chain.
     */
    private void marshmallow_permission_contact() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (getFromPref(this, ALLOW_KEY)) {
                showSettingsAlert();
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            MY_PERMISSIONS_REQUEST_CONTACT);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            MY_PERMISSIONS_REQUEST_CONTACT);
                }
            }
        }
    }

    //Getters for permission allow , deny if dont ask again selected
    public static Boolean getFromPref(Context context, String key) {
        // Reads from the camera_pref file for any key; false when the key was never written.
        SharedPreferences myPrefs = context.getSharedPreferences(CAMERA_PREF,
                MODE_PRIVATE);
        return (myPrefs.getBoolean(key, false));
    }

    /**
     * Both this and getFromPref_call read the sms_pref file, so the same key gives the same answer
     * from either.
     */
    public static Boolean getFromPref_sms(Context context, String key) {
        SharedPreferences myPrefs = context.getSharedPreferences(SMS_PREF,
                MODE_PRIVATE);
        return (myPrefs.getBoolean(key, false));
    }

    public static Boolean getFromPref_call(Context context, String key) {
        SharedPreferences myPrefs = context.getSharedPreferences(SMS_PREF,
                MODE_PRIVATE);
        return (myPrefs.getBoolean(key, false));
    }

    /**
     * Inner class, so it can reach the activity's fields and invalidate its menu.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("TEST", "onReceive");
            // onDestroy sets mContext to null, so a broadcast arriving after teardown does
            // nothing.
            if (null == mContext) {
                return;
            }
            if (action.equals(AppConstants.ACTION_REMOVE_ADS_PURCHASED)) {

                try {
                    // Asks the system to rebuild the options menu after a remove-ads purchase; any
                    // exception is ignored.
                    ActivityCompat.invalidateOptionsMenu(MainActivityNew.this);
                } catch (Exception e) {

                }

            }

        }
    }

    //*****Alert methods start here****/
    private void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle("Alert!!");
        // Not cancelable, so back or an outside touch cannot dismiss it and the user must choose
        // Allow or Don't Allow.
        alertDialog.setCancelable(false);
        // Setting Dialog Message
        alertDialog.setMessage("App needs to access Permissions.");
        alertDialog.setPositiveButton("Allow", new AllowPermissionListener());
        alertDialog.setNegativeButton("Don't Allow", new DenyPermissionListener());

        alertDialog.create().show();
    }

    /**
     * Diallog Button Allow clicked
     */
    class AllowPermissionListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Restarts the permission chain from the first permission still missing.
            marshmallow_permissions();
        }
    }

    /**
     * Dialog Button Denie Clicked
     */
    class DenyPermissionListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Declining closes the dashboard.
            finish();
        }
    }

    // callback for the permission requests
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // All four codes take the same path: a grant continues the chain, and a denial or an empty
        // result array, as after a cancelled request, shows the settings alert.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_RECIEVE_SMS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    marshmallow_permissions();
                } else {
                    showSettingsAlert();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    marshmallow_permissions();
                } else {
                    showSettingsAlert();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_CONTACT: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    marshmallow_permissions();
                } else {
                    showSettingsAlert();
                }

                return;
            }

            case MY_PERMISSIONS_REQUEST_PHONE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    marshmallow_permissions();

                } else {
                    showSettingsAlert();
                }
                return;
            }
        }
    }

    /**
     * Tears down only when mContext is set, as it is from onCreate on; it unregisters the
     * receiver, shuts down speech and destroys the Facebook ad.
     */
    @Override
    protected void onDestroy() {
        if (mContext != null) {
            try {
                unRegisterBroadcast();
            } catch (Exception e) {

            }
            try {
                // stop then shutdown releases the speech engine, and clearing tts keeps a late
                // call from reusing a shut-down instance.
                if (tts != null) {
                    tts.stop();
                    tts.shutdown();
                    tts = null;
                }
            }catch (Exception e) {
            }
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }

            sharedPref = null;

            call_button = null;
            audio_button = null;
            sms_button = null;
            flash_button = null;
            torch_button = null;
            test_button = null;

            // Clearing mContext is the signal the broadcast receiver checks before acting.
            mContext = null;
            super.onDestroy();
        }
    }

    /**
     * Initialization status is ignored; speak is called without waiting for this callback.
     */
    @Override
    public void onInit(int status) {

    }

    //Button for all the click listener
    class MainButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Views are matched by identity against the fields from initView.
            if (v == call_button) {
                callAction();

            } else if (v == audio_button) {
                // Audio settings skips clickCount and tries an ad on every click, like flash, with
                // the StartApp fallback.
                ad_id = 2;
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    startActivity(new Intent(mContext, AudioSettings.class));
                    if (!Devani_Infotech_Const.START_APP_ID.equals("")) {
                        StartAppAd.showAd(MainActivityNew.this);
                    }
                }
            } else if (v == sms_button) {
                smsAction();
            } else if (v == flash_button) {
                flashAction();
            } else if (v == torch_button) {
                torchAction();
            } else if (v == test_button) {
                // Speech test uses the same counting as the torch button; on the ad branch the
                // speech plays only once the ad is dismissed, through ad_id 7.
                ad_id = 7;
                if (clickCount == 2) {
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
                    clickCount = 0;
                } else {
                    clickCount++;
                    try {
                        testAudioSetting();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (v == whatsapp_button) {
                whatsAppAction();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // When the ad-screen flag is "YES", back opens the ad activity and closes this one,
        // skipping the double-press exit.
        if(Devani_Infotech_Const.AD_SCREEN_VISIBLE.equals("YES")){
            startActivity(new Intent(MainActivityNew.this, AdActivityFirst.class));
            finish();
        }else {
            // A second press within the window falls through to the default back behaviour.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            // The Handler is bound to the main looper, so the flag is reset on the UI thread after
            // 2000 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }
}
