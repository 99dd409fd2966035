/*
 * Holds one promoted app, its name, package, icon URL and an optional icon Uri, plus three static
 * lists for start, interstitial and exit ads. The static lists outlive any one activity, so a list
 * published by one screen can be read by another. The setters store the caller's list reference,
 * so later changes to that list show up in the shared one, which AdActivityLast uses when it fills
 * its own list.
 */
package call.name.announcer.devani.ads;

import android.net.Uri;

import java.util.ArrayList;

public class Ads_MoreApps {
    public static ArrayList<Ads_MoreApps> arrAdDataStart = new ArrayList<>();
    public static ArrayList<Ads_MoreApps> arrAdDataInterstitial = new ArrayList<>();
    public static ArrayList<Ads_MoreApps> arrAdDataExit = new ArrayList<>();


    /**
     * String fields start as empty strings so getters never return null unless a setter is given
     * null; iconUri stays null until set.
     */
    String appName = "";
    String packageName = "";
    String appIcon = "";
    Uri iconUri;

    public Uri getIcon_uri() {
        return iconUri;
    }

    public void setIcon_uri(Uri iconUri) {
        this.iconUri = iconUri;
    }

    public static ArrayList<Ads_MoreApps> getArrAdDataInterstitial() {
        return arrAdDataInterstitial;
    }

    public static void setArrAdDataInterstitial(ArrayList<Ads_MoreApps> arrAdDataInterstitial) {
        Ads_MoreApps.arrAdDataInterstitial = arrAdDataInterstitial;
    }

    public static ArrayList<Ads_MoreApps> getArrAdDataStart() {
        return arrAdDataStart;
    }

    public static void setArrAdDataStart(ArrayList<Ads_MoreApps> arrAdDataStart) {
        Ads_MoreApps.arrAdDataStart = arrAdDataStart;
    }

    public String getApp_name() {
        return appName;
    }

    public void setApp_name(String appName) {
        this.appName = appName;
    }

    public String getPackage_name() {
        return packageName;
    }

    public void setPackage_name(String packageName) {
        this.packageName = packageName;
    }

    public String getApp_icon() {
        return appIcon;
    }

    public void setApp_icon(String appIcon) {
        this.appIcon = appIcon;
    }

    public static ArrayList<Ads_MoreApps> getArrAdDataExit() {
        return arrAdDataExit;
    }

    public static void setArrAdDataExit(ArrayList<Ads_MoreApps> arrAdDataExit) {
        Ads_MoreApps.arrAdDataExit = arrAdDataExit;
    }
}
