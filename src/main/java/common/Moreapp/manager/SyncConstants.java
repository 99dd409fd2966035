package common.Moreapp.manager;

/**
 *
 * This class is use for constant element used by SDK
 */

public class SyncConstants {

    /**
     * Not final, but the URLs below are computed once at class init, so reassigning this later
     * does not change them.
     */
    public static String BASE_API_CALL = "http://ads-server.example/";

    /**
     * Takes two %s values in order: advertisement id, then target URL.
     */
    public static String REDIRECT_BANNER_URL = BASE_API_CALL + "MoreApp/load_ads.php?advertisement_id=%s&target_url=%s";

    public static final String GET_ADS_JSON_BASE_URL = BASE_API_CALL + "MoreApp/";

    /***
     * url of banners data
     */
    public static final String GET_ADS_JSON_URL = BASE_API_CALL + "MoreApp/get_ads_json.php?get_ads";


    public static final String ARRAY_KEY = "MoreApp";


}
