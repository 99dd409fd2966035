/*
 * Shows a full-screen splash while a background task posts this app's package name to the ad
 * service. When the reply reports success, the task copies the returned ad unit ids into the
 * static fields of Devani_Infotech_Const and initialises the StartApp SDK with its id. When that
 * task finishes, whether it succeeded or not, nextActivity waits 700 ms and then opens the ad
 * screen or the main screen depending on AD_SCREEN_VISIBLE. On the first launch only, a second
 * task posts the package name to the download counter endpoint. The two tasks run independently,
 * and only the fetch controls navigation.
 */
package call.name.announcer.devani.ads;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import call.name.announcer.devani.MainActivityNew;
import call.name.announcer.devani.R;

import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import spencerstudios.com.bungeelib.Bungee;

public class Ads_SplashActivity extends AppCompatActivity {

    /**
     * Key of a boolean in the preferences file named after the package; it becomes true once the
     * first launch has been seen.
     */
    private static final String INSTALL_PREF = "install_pref_infius";
    /**
     * Base of the ad service endpoints. The fetch builds its URL from this, while the download
     * counter uses the same text from Devani_Infotech_Const.HOST_URL.
     */
    public static final String HOST_URL = "https://adservice.example/prank_adservice/";
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Set from the reply's "success" field; only the value 1 leads to storing ad ids.
     */
    private int success = 0;
    /**
     * Written only by updateDownloadCounter; the fetch keeps its reply in a local variable of the
     * same name.
     */
    String responseText = "";
    private SharedPreferences sharedPreferences;
    private Ads_SplashActivity mContext;
    private int theme;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = this;
        // Turns off the StartApp SDK's own splash ad.
        StartAppAd.disableSplash();
        // Starts the fetch. Its onPostExecute is what leaves this screen, so without it the splash
        // would stay open.
        new AdIDExitFetch().execute();
        MobileAds.initialize(this, Devani_Infotech_Const.AdMOB_APP_ID);
        // checkNewInstall returns false on the very first launch and true afterwards, so the
        // counter is posted once per install, or again after app data is cleared.
        if (!checkNewInstall())
            new UpdateDownloadCounter().execute();
    }

    /**
     * Returns the stored flag before setting it. The first call finds no key, gets the default
     * false, writes true and returns false; every later call returns true without writing.
     */
    private boolean checkNewInstall() {
        SharedPreferences installPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        boolean newUser = installPrefs.getBoolean(INSTALL_PREF, false);
        if (!newUser) {
            // commit writes synchronously, so the flag is on disk before onCreate continues.
            installPrefs.edit().putBoolean(INSTALL_PREF, true).commit();
        }
        return newUser;
    }

    //    Fetch the Json from Server
    public class AdIDExitFetch extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String responseText = "";
            HttpClient client = new DefaultHttpClient();
            // Posts the form field packagename to getalladswithadid.php; the reply is parsed as a
            // JSON object with an int "success".
            String url = Ads_SplashActivity.HOST_URL + "getalladswithadid.php";
            HttpPost post = new HttpPost(url);
            try {
                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair("packagename", getPackageName()));
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = client.execute(post);
                HttpEntity entity = response.getEntity();
                responseText = EntityUtils.toString(entity);
                Log.i("getAdDataExit:", "" + mContext.getPackageName());
                Log.i("Response AdPopup: ", "" + responseText);
                JSONObject obj = new JSONObject(responseText);
                success = obj.getInt("success");
                if (success == 1) {
                    final JSONObject object = obj.getJSONObject("ad_data");
                    // Read from the top-level object, not from ad_data; it decides which screen
                    // nextActivity opens.
                    Devani_Infotech_Const.AD_SCREEN_VISIBLE = obj.getString("is_ad_screen_active");
                    Devani_Infotech_Const.FB_NATIVE_PUB_ID1 = object.getString("f_native_ad_id1");
                    Devani_Infotech_Const.FB_NATIVE_PUB_ID2 = object.getString("f_native_ad_id2");
                    Devani_Infotech_Const.FB_INTRESTITIAL_AD_PUB_ID1 = object.getString("f_interstial_ad_id1");
                    Devani_Infotech_Const.FB_INTRESTITIAL_AD_PUB_ID2 = object.getString("f_interstial_ad_id2");
                    Devani_Infotech_Const.FB_BANNER_PUB_ID = object.getString("f_banner_ad_id");
                    Devani_Infotech_Const.REWARD_VIDEO = object.getString("g_reward_ad_id");
                    Devani_Infotech_Const.ADMOB_NATIVE_PUB_ID1 = object.getString("g_native_ad_id1");
                    Devani_Infotech_Const.ADMOB_NATIVE_PUB_ID2 = object.getString("g_native_ad_id2");
                    Devani_Infotech_Const.ADMOB_INTRESTITIAL_AD_PUB_ID1 = object.getString("g_interstial_ad_id1");
                    Devani_Infotech_Const.ADMOB_INTRESTITIAL_AD_PUB_ID2 = object.getString("g_interstial_ad_id2");
                    // AdMOB_APP_ID is taken from the g_banner_ad_id key; ADMOB_BANNER_PUB_ID is
                    // not set here.
                    Devani_Infotech_Const.AdMOB_APP_ID = object.getString("g_banner_ad_id");
                    Devani_Infotech_Const.START_APP_ID = object.getString("start_app_id");
                    // Runs on the background thread and only when success is 1, so StartApp is not
                    // initialised here when the fetch fails.
                    StartAppSDK.init(Ads_SplashActivity.this, Devani_Infotech_Const.START_APP_ID, true);
                }
            } catch (ClientProtocolException e) {
            } catch (IOException | JSONException e) {
            }
            // Exceptions above are swallowed, so a network or JSON failure still returns normally
            // and reaches onPostExecute. A missing key partway through leaves the earlier fields
            // updated and the later ones as they were.
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after the fetch, so navigation happens on success and on
            // failure alike.
            nextActivity();
        }
    }

    public void nextActivity() {
        // The Handler binds to the main looper because this is called from onPostExecute.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the exact string "YES" opens the ad screen. The empty default, which is
                // kept when the fetch failed, or any other value opens the main screen.
                if (Devani_Infotech_Const.AD_SCREEN_VISIBLE.equals("YES")) {
                    Intent in = new Intent(Ads_SplashActivity.this, AdActivityFirst.class);
                    startActivity(in);
                    Bungee.split(Ads_SplashActivity.this);
                    // finish removes the splash from the back stack, so Back does not return to
                    // it.
                    finish();
                } else {
                    Intent in = new Intent(Ads_SplashActivity.this, MainActivityNew.class);
                    startActivity(in);
                    Bungee.split(Ads_SplashActivity.this);
                    finish();
                }
            }
        }, 700);
    }


    /**
     * Runs updateDownloadCounter off the main thread; nothing waits for its result.
     */
    class UpdateDownloadCounter extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Ads_SplashActivity.this.updateDownloadCounter();
            return null;
        }

        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Posts the package name to updatedownloadcount.php and keeps the reply text in responseText;
     * network errors are ignored.
     */
    private void updateDownloadCounter() {
        String url = Devani_Infotech_Const.HOST_URL + "updatedownloadcount.php";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);

        try {
            List<BasicNameValuePair> nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("packagename", getPackageName()));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
            this.responseText = EntityUtils.toString(entity);
            Log.i("updateDownloadCounter: ", "" + this.getPackageName());
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
    }

    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
}
