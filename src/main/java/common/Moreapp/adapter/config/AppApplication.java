/*
 * Keeps the application context in a static field and, on each process start, decides whether
 * sponsor ads should be fetched from the server. onCreate stores the context first because
 * initSponsorAds reads it through mContext. The fetch decision uses an install timestamp that is
 * stored on first run and reset each time a full day passes. It also uses a fetch flag, and the
 * server push happens only when that flag is set and a network is connected.
 */
package common.Moreapp.adapter.config;

import android.app.Application;
import android.content.Context;

import common.Moreapp.manager.AdsSpotManager;
import common.Moreapp.manager.Logging;

public class AppApplication extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        setContext(getApplicationContext());
        initSponsorAds();
    }
    /**
     * checking the ads fetch limit and only fetch the ads from server once a day.
     * 
     */
    private void initSponsorAds() {
        // ads fetch scheduler
        if (SettingsPreferences.isFirstTimeUser(mContext)) {
            // On the very first run the stored time becomes "now", so the elapsed-time check below
            // comes out near zero and does not set the flag on that launch.
            SettingsPreferences.setFirstTimeUser(mContext, false);
            SettingsPreferences.setCurrentInstallTime(mContext,System.currentTimeMillis());
        }
        
		long time = System.currentTimeMillis();
        long installTime = SettingsPreferences.getCurrentInstallTime(mContext);

        // Example: stored time T, launch at T plus 25 hours gives 90,000,000 ms, which exceeds
        // 86,400,000. The flag is set and the stored time moves to now. A launch at T plus 23
        // hours takes the else branch.
        if ((time - installTime) > AppConstants.ADS_FETCH_DUARION) {
            SettingsPreferences.setSponserAdsFetch(mContext, true);
            SettingsPreferences.setCurrentInstallTime(mContext,System.currentTimeMillis());
            Logging.debugWithTag("TEST", "****need to fech ad");

        } else {
            Logging.debugWithTag("TEST", "Not need to fech ad");
        }

        // Reads the stored flag rather than the result above, so a flag value already held from
        // before also counts; without a connection nothing is pushed.
        if (SettingsPreferences.isSponserAdsFetch(mContext) && AppUtils.isInternetConnected(mContext)) {
            Logging.debug("pushAddAdsSpot from server");
            AdsSpotManager.pushAddAdsSpot(mContext);
        } else {
            Logging.debug("pushAddAdsSpot from local");
        }

	}

	private void cleanUp() {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        cleanUp();
    }

    private static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Returns null until onCreate has run setContext.
     */
    public static Context getAppContext() {
        return mContext;
    }

    public synchronized void sendGAEvent(String category, String event, String label) {

    }

    public void sendFBEvent(String category, String event, String label) {

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
