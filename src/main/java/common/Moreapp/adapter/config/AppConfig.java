/*
 * Holds compile-time values for the app: ad unit IDs, contact and web links, the in-app product ID
 * and a request code for the purchase flow.
 */
package common.Moreapp.adapter.config;

public class AppConfig {

    public static final String ADMOB_ADS_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String INTERSTITIAL_ADS_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";

    /**
     * AppUtils uses this as the mailto target for feedback and appends it to the About dialog
     * text.
     */
    public static final String EMAIL = "support@studio.example";
    public static final String MORE_APP = "Example Studio";
    public static final String PRIVACY_POLICY = "http://privacy.studio.example";
    public static final String FB_PAGE = "https://www.facebook.com/examplestudiopage";
    public static final boolean INAPP_PURCHASE_DEBUG_ENABLED = false;


	public static final String base64EncodedPublicKey = "";

	public static final String SKU_PREMIUM1 = "com.anydroid.caller.name.announcer.removeads";

	public static final int REQUEST_PURCHASES_ADS = 1001;
}
