/*
 * Static accessors over one preferences file: each getter reads one key with its fixed default,
 * and each setter writes one key with apply(). apply() saves to disk in the background but updates
 * memory at once, so a read right after a write in the same process already sees the new value.
 * Strings, booleans and one long are stored, and the two ad defaults come from AppConstants.
 */
package common.Moreapp.adapter.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in one private preferences file. Every value falls back to its
 * default until it is first written.
 */
public class SettingsPreferences {

    /**
     * Renaming the file or any key below would leave values already saved on devices unread.
     */
    private static final String PREF_NAME = "SettingsPreferences";
    private static final String NAME_PREFIX = "name_prefix";
    private static final String MESSAGE_PREFIX = "message_prefix";
    private static final String ANNOUNCE_SILENT = "announce_silent";
    private static final String TIME_ANNOUNCE = "time_announce";
    private static final String UNKNOWN_NUMBER_ANNOUNCE = "unknown_number_announce";
    /** Written only by a remove-ads purchase, which this app cannot make. */
    private static final String REMOVE_ADS = "remove_ads";
    private static final String BANNER_ADS = "banner_ads";
    private static final String FIRST_TIME_USER = "first_time_user";
    private static final String INSTALL_TIME = "install_time";
    private static final String SPONSOR_ADS_FETCH = "sponsor_ads_fetch";

    private static SharedPreferences get(Context context) {
        // getSharedPreferences returns the same cached instance for a name within a process, so
        // calling this on every access is cheap.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getNamePrefix(Context context) {
        // Spoken before the SMS sender's name.
        return get(context).getString(NAME_PREFIX, "New message from");
    }

    public static void setNamePrefix(Context context, String prefix) {
        get(context).edit().putString(NAME_PREFIX, prefix).apply();
    }

    public static String getMessagePrefix(Context context) {
        // Spoken between the sender and the message text when content reading is on.
        return get(context).getString(MESSAGE_PREFIX, "The message is");
    }

    public static void setMessagePrefix(Context context, String prefix) {
        get(context).edit().putString(MESSAGE_PREFIX, prefix).apply();
    }

    public static boolean isAnnounceSilentOn(Context context) {
        return get(context).getBoolean(ANNOUNCE_SILENT, false);
    }

    public static void setAnnounceSilentOn(Context context, boolean on) {
        get(context).edit().putBoolean(ANNOUNCE_SILENT, on).apply();
    }

    /** How many times a caller is announced, as typed; CallServices reads it as a number. */
    public static String getTimeAnnounceValue(Context context) {
        // Stored as a String with default "2", so the repeat field can save any text, including an
        // empty one.
        return get(context).getString(TIME_ANNOUNCE, "2");
    }

    public static void setTimeAnnounceValue(Context context, String times) {
        get(context).edit().putString(TIME_ANNOUNCE, times).apply();
    }

    public static boolean isUnknwonNumberAnnounceOn(Context context) {
        // Defaults to on until first switched.
        return get(context).getBoolean(UNKNOWN_NUMBER_ANNOUNCE, true);
    }

    public static void setUnknwonNumberAnnounceOn(Context context, boolean on) {
        get(context).edit().putBoolean(UNKNOWN_NUMBER_ANNOUNCE, on).apply();
    }

    public static boolean isRemoveAds(Context context) {
        // Both ad defaults come from AppConstants, not from literals here.
        return get(context).getBoolean(REMOVE_ADS, AppConstants.DEFAULT_REMOVE_ADS);
    }

    public static boolean isBannerAdsNeedToShow(Context context) {
        return get(context).getBoolean(BANNER_ADS, AppConstants.DEFAULT_ADS_NEED_TO_SHOW);
    }

    public static boolean isFirstTimeUser(Context context) {
        // Stays true until setFirstTimeUser(false) is called.
        return get(context).getBoolean(FIRST_TIME_USER, true);
    }

    public static void setFirstTimeUser(Context context, boolean firstTime) {
        get(context).edit().putBoolean(FIRST_TIME_USER, firstTime).apply();
    }

    public static long getCurrentInstallTime(Context context) {
        // 0 means no install time has been saved yet.
        return get(context).getLong(INSTALL_TIME, 0);
    }

    public static void setCurrentInstallTime(Context context, long time) {
        get(context).edit().putLong(INSTALL_TIME, time).apply();
    }

    public static boolean isSponserAdsFetch(Context context) {
        // False until a fetch marks it as done.
        return get(context).getBoolean(SPONSOR_ADS_FETCH, false);
    }

    public static void setSponserAdsFetch(Context context, boolean fetch) {
        get(context).edit().putBoolean(SPONSOR_ADS_FETCH, fetch).apply();
    }
}
