/*
 * Holds process-wide mutable static ad settings. The ad unit ids and AD_SCREEN_VISIBLE start empty
 * and are overwritten by the splash screen's fetch, while the service URL and the privacy link are
 * fixed strings.
 */
package call.name.announcer.devani.ads;

public class Devani_Infotech_Const {

    public static String START_APP_ID = "";

    public static String FB_BANNER_PUB_ID = "";

    public static String FB_INTRESTITIAL_AD_PUB_ID1 = "";
    public static String FB_INTRESTITIAL_AD_PUB_ID2 = "";

    public static String FB_NATIVE_PUB_ID1 = "";
    public static String FB_NATIVE_PUB_ID2 = "";

    public static String ADMOB_BANNER_PUB_ID = "";

    public static String ADMOB_NATIVE_PUB_ID1 = "";
    public static String ADMOB_NATIVE_PUB_ID2 = "";

    public static String ADMOB_INTRESTITIAL_AD_PUB_ID1 = "";
    public static String ADMOB_INTRESTITIAL_AD_PUB_ID2 = "";

    /**
     * Filled from the server's g_banner_ad_id key by the splash screen's fetch.
     */
    public static String AdMOB_APP_ID = "";
    public static boolean is_Ads_Active = true;
    /**
     * Compared with "YES" by the splash screen; it stays empty until a fetch succeeds.
     */
    public static String AD_SCREEN_VISIBLE = "";
    public static String PRIVACY_POLICY = "https://privacy.example/2018/11/privacy-policy.html";
    public static String HOST_URL = "https://adservice.example/prank_adservice/";
    public static String REWARD_VIDEO = "";
}
