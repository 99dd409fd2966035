/*
 * Shows an exit screen with "yes" and "no" buttons, an interstitial ad and a three-column grid of
 * other apps loaded from a server. onCreate sets up the ad and buttons, then starts
 * AdDataExitFetch, whose background step posts this package name, parses the JSON reply into
 * Ads_MoreApps entries and publishes them as the shared exit list. onPostExecute then calls showAd
 * on the main thread, which reads that shared list back, binds it through AdViewAdapter and opens
 * a store page when a cell is tapped. "No", closing the interstitial and Back all lead to
 * AdActivityFirst, while "yes" goes to the home screen.
 */
package call.name.announcer.devani.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.name.announcer.devani.R;

import com.appolica.flubber.Flubber;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import spencerstudios.com.bungeelib.Bungee;

public class AdActivityLast extends AppCompatActivity {

    private Button exit_yes;
    private Button exit_no;
    private RecyclerView recycle_exit;

    /**
     * Filled by getAdDataExit and then replaced by the shared exit list in showAd, so click
     * positions index the same list the adapter shows.
     */
    ArrayList<Ads_MoreApps> moreApps = new ArrayList<>();

    /**
     * Last "success" value parsed from the server reply; only 1 lets the "data" array be read.
     */
    int adsSuccess = 0;

    private TextView tvprivacyandpolicy;

    private CardView card_id;
    private RelativeLayout releblink, rlayout_id;
    private InterstitialAd mInterstitialAd;

    /**
     * Called once at setup and again after each close, so a fresh ad can be loaded for the next
     * press of "no".
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_activity_close);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mInterstitialAd = new InterstitialAd(this);
        rlayout_id = findViewById(R.id.rlayout_id);

        // When ads are off, no unit id or listener is set and no ad is requested, so "no" takes
        // the direct-navigation branch; any exception during setup is swallowed so the screen
        // still opens.
        if (Devani_Infotech_Const.is_Ads_Active) {
            try {
                mInterstitialAd.setAdUnitId(Devani_Infotech_Const.ADMOB_INTRESTITIAL_AD_PUB_ID2);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClosed() {
                        // Navigation after a shown ad happens here rather than in the click
                        // handler, so the user reaches AdActivityFirst only once the ad is
                        // dismissed.
                        Intent intent = new Intent(AdActivityLast.this, AdActivityFirst.class);
                        startActivity(intent);
                        Bungee.diagonal(AdActivityLast.this);
                        requestNewInterstitial();
                    }
                });
                requestNewInterstitial();
            } catch (Exception ex) {
            }
        }

        exit_yes = findViewById(R.id.exit_yes);

        final Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
        animation1.setDuration(500);
        animation1.setStartOffset(20);
        animation1.setRepeatMode(Animation.REVERSE);
        animation1.setRepeatCount(Animation.INFINITE);
        exit_no = findViewById(R.id.exit_no);

        Flubber.with()
                .animation(Flubber.AnimationPreset.WOBBLE) // Wobble animation
                .repeatCount(5)                              // Repeat five times
                .duration(2500)                              // Last for 2500 milliseconds
                .createFor(exit_yes)                             // Apply it to the view
                .start();

        Flubber.with()
                .animation(Flubber.AnimationPreset.WOBBLE) // Wobble animation
                .repeatCount(5)                              // Repeat five times
                .duration(2500)                              // Last for 2500 milliseconds
                .createFor(exit_no)                             // Apply it to the view
                .start();

        exit_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A MAIN intent with the HOME category brings up the launcher, and finish removes
                // this screen from the back stack.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
                finish();

            }
        });


        exit_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches end in AdActivityFirst: a loaded ad is shown first and onAdClosed
                // navigates, otherwise navigation is immediate.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Intent intent = new Intent(AdActivityLast.this, AdActivityFirst.class);
                    startActivity(intent);
                    Bungee.diagonal(AdActivityLast.this);
                }
            }
        });

        recycle_exit = findViewById(R.id.recycle_exit);

        recycle_exit.setHasFixedSize(true);
        recycle_exit.setLayoutFrozen(true);
        // Three columns laid out vertically, so entries fill rows left to right, for example seven
        // apps give rows of 3, 3 and 1.
        GridLayoutManager mgr = new GridLayoutManager(this, 3);
        mgr.setOrientation(GridLayoutManager.VERTICAL);
        recycle_exit.setLayoutManager(mgr);

        // The list is filled only by the fetch below, so on a new instance the fetch path is
        // taken.
        if (moreApps.size() > 0) {
            showAd();
        } else {
            new AdActivityLast.AdDataExitFetch().execute();
        }
    }

    /**
     * Does network I/O and must run off the main thread, which is why it is only called from
     * doInBackground.
     */
    private void getAdDataExit() {
        String postReceiverUrl = Devani_Infotech_Const.HOST_URL + "getalladswithadid.php";
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(postReceiverUrl);
        try {
            // The form body carries one field, the app's own package name, so the server can pick
            // which apps to return.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

            nameValuePairs.add(new BasicNameValuePair("packagename", getPackageName()));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            String responseString = EntityUtils.toString(response.getEntity());

            Log.e("Response AdPopup: ", "" + responseString);
            if (responseString != null) {
                JSONObject jsonObj = new JSONObject(responseString);
                adsSuccess = jsonObj.getInt("success");
                // When success is not 1 the shared exit list is left as it was, so showAd may
                // still show entries stored by an earlier run.
                if (adsSuccess == 1) {
                    JSONArray jsonArray = jsonObj.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String app_name = jsonObject.getString("app_name");
                        // Removes every tab-plus-space pair from the name, for example "\t Maps"
                        // becomes "Maps".
                        app_name = app_name.replace("\t ", "");
                        String id = jsonObject.getString("package_name");
                        String app_icon = jsonObject.getString("app_icon");
                        Ads_MoreApps catalog = new Ads_MoreApps();
                        catalog.setApp_name(app_name);
                        catalog.setPackage_name(id);
                        catalog.setApp_icon(app_icon);
                        moreApps.add(catalog);
                        // Points the shared static list at this instance's list; repeating it per
                        // item leaves the same result as calling it once after the loop.
                        Ads_MoreApps.setArrAdDataExit(moreApps);
                    }

                }
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
            Log.e("Error", e.toString());
        }
    }

    /**
     * Splits the work so the fetch runs in the background and the grid is built on the main
     * thread, where views may be touched.
     */
    class AdDataExitFetch extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... param) {
            getAdDataExit();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showAd();
        }

    }

    /**
     * Reads the shared exit list rather than the instance list, so it shows whatever the last
     * fetch published.
     */
    private void showAd() {

        moreApps = Ads_MoreApps.getArrAdDataExit();

        boolean showAd = false;

        if (moreApps.size() > 0)
            showAd = true;
        else
            showAd = false;

        if (showAd) {
            AdViewAdapter adapter = new AdViewAdapter(AdActivityLast.this, moreApps);
            recycle_exit.setAdapter(adapter);

            Ads_ClickManager.addTo(recycle_exit)
                    .setOnItemClickListener(new Ads_ClickManager.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                            // The position given by the click helper indexes moreApps, which is
                            // the same list passed to the adapter.
                            gotoAppStore(moreApps.get(position).getApp_name(), moreApps.get(position).getPackage_name());
                            Uri imgfileLocation = moreApps.get(position).getIcon_uri();
                        }
                    });


        } else {
            callWhenAdNotVisible();
        }


    }

    private void callWhenAdNotVisible() {
    }

    /**
     * Inner class, so its field initializers can call the activity's getResources; it must be
     * created after the activity has its resources.
     */
    public class AdViewAdapter extends RecyclerView.Adapter<Ads_MoreApps_Holder> {
        ArrayList<Ads_MoreApps> apps = new ArrayList<Ads_MoreApps>();
        Context context;

        /**
         * Nine background drawables paired by index with the nine colors below; both arrays must
         * keep the same length for the shared index.
         */
        private Drawable[] colors = {
                getResources().getDrawable(R.drawable.adbg1),
                getResources().getDrawable(R.drawable.adbg2),
                getResources().getDrawable(R.drawable.adbg3),
                getResources().getDrawable(R.drawable.adbg4),
                getResources().getDrawable(R.drawable.adbg5),
                getResources().getDrawable(R.drawable.adbg6),
                getResources().getDrawable(R.drawable.adbg7),
                getResources().getDrawable(R.drawable.adbg8),
                getResources().getDrawable(R.drawable.adbg9)

        };

        private int[] backgroundcolors = {
                getResources().getColor(R.color.back1),
                getResources().getColor(R.color.back2),
                getResources().getColor(R.color.back3),
                getResources().getColor(R.color.back4),
                getResources().getColor(R.color.back5),
                getResources().getColor(R.color.back6),
                getResources().getColor(R.color.back7),
                getResources().getColor(R.color.back8),
                getResources().getColor(R.color.back9)

        };

        public AdViewAdapter() {

        }

        public AdViewAdapter(Context adActivityLast, ArrayList<Ads_MoreApps> moreApps) {
            this.apps = moreApps;
            this.context = adActivityLast;
        }

        @Override
        public Ads_MoreApps_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ads_adview_listitem, parent, false);

            return new Ads_MoreApps_Holder(itemView);
        }

        @Override
        public void onBindViewHolder(Ads_MoreApps_Holder holder, int position) {
            // Cycles through the nine styles, for example position 11 gives 11 % 9 = 2, so adbg3
            // with back3, and position 9 reuses the first pair.
            int colorPos = position % colors.length;
            holder.llmain_ad.setBackground(colors[colorPos]);

            Ads_MoreApps moreApps = apps.get(position);

            // Picasso loads the icon URL asynchronously and sets it on the image view when it
            // arrives.
            Picasso.with(context)
                    .load(moreApps.getApp_icon())
                    .into(holder.appicon);

            holder.appname.setText(moreApps.getApp_name());
            holder.appname.setBackgroundColor(backgroundcolors[colorPos]);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }

    private void gotoAppStore(String appname, String packagename) {
        try {
            // Tries the store app's market scheme first; if no app handles it, the
            // ActivityNotFoundException branch opens the same page on the web.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packagename));
            startActivity(intent);
        }
    }

    /**
     * Does not call super, so Back does not finish this screen; it opens AdActivityFirst with the
     * diagonal transition instead.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(AdActivityLast.this, AdActivityFirst.class);
        startActivity(intent);
        Bungee.diagonal(AdActivityLast.this);
    }


}
