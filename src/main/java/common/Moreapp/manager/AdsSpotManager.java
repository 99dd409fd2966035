/*
 * Mirrors a server list of sponsored ads into sponsorads_table, using target_url as the lookup
 * key. pushAddAdsSpot stores the context and starts FetchAdsJsonTask, which POSTs to the ads URL
 * in the background and parses the JSON into SponsorAdItem objects in getBannerJson. populateAds
 * then updates the rows whose target_url already exists and inserts the rest. Push messages update
 * or delete rows by target URL, and getSponsorAdsList reads everything back. The static mContext,
 * mSponsorAdItemsList and mFetchAdsJson are shared between these paths, so pushAddAdsSpot must run
 * first for the background load to have a context.
 */
package common.Moreapp.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import common.Moreapp.adapter.config.AppConstants;
import common.Moreapp.adapter.config.SettingsPreferences;
import common.Moreapp.caching.UrlImageViewHelper;
import common.Moreapp.db.DBHelper;
import common.Moreapp.model.SponsorAdItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdsSpotManager {
    public static final String PUSH_KEY_TITLE = "title";
    public static final String PUSH_KEY_CATEGORY = "category";
    public static final String PUSH_KEY_ICONURL = "iconurl";
    public static final String PUSH_KEY_TARGETURL = "target_url";
    public static final String PUSH_KEY_CLICKS = "clicks";
    public static final String PUSH_KEY_PACKAHENAME = "packagename";


    public static final String ADVERTISEMENT_ID = "advertisement_id";
    public static final String PUSH_MESSAGE_SEPARATOR = "####";
    public static final String PUSH_KEY_VALUE_SEPARATOR = "-";
    /**
     * This is written by the background task and then read by populateAds in the same task run.
     */
    private static ArrayList<SponsorAdItem> mSponsorAdItemsList;
    public static final String DATE_FORMAT = "dd-MM-yyyy kk:mm:ss";
    /**
     * Only pushAddAdsSpot sets this; until then the background fetch and populateAds have no
     * context.
     */
    private static Context mContext;
    /**
     * Starting a new load cancels and replaces this task, so only the most recent one is
     * referenced.
     */
    private static FetchAdsJsonTask mFetchAdsJson;

    static void populateAdsSpot() {
        populateAds();
    }

    /**
     * A null context is ignored and no fetch starts. Like the other static synchronized methods,
     * this one locks on the class.
     */
    public synchronized static void pushAddAdsSpot(Context context) {
        if (context != null) {
            mContext = context;
            Logging.debugWithTag("TEST", "pushAddAdsSpot start fetch");
            startLoadTask();
        }
    }

    /**
     * The message is parsed into an item, and its non-empty title, iconurl and category are
     * written to every row whose target_url equals targetUrl. Clicks and packagename are parsed
     * but not stored. For example, the message "category-games" changes only the category column.
     */
    public synchronized static void pushUpdateAdsSpot(Context context, String targetUrl, String message) {
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(targetUrl)) {
            SponsorAdItem sponsorAdItem = populateSponsorAdItem(message);
            updateSponsorAdItem(context, targetUrl, sponsorAdItem);

        }

    }


    /**
     * Only targetUrl is used; the message is not read.
     */
    public synchronized static void pushRemoveAdsSpot(Context context, String targetUrl, String message) {
        if (!TextUtils.isEmpty(targetUrl)) {
            removeSponsorAd(context, targetUrl);
        }

    }

    /**
     * The item is inserted inside a transaction, with each column bound by its name. It returns
     * false on any exception, in which case endTransaction runs without setTransactionSuccessful
     * and the insert is rolled back.
     */
    public static synchronized boolean addSponsorAdItem(Context context, SponsorAdItem item) {
        boolean result = true;
        try {
            DBHelper dbHelper = DBHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getSqLiteDb();
            db.beginTransaction();
            DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db,
                    "sponsorads_table");

            try {
                db.setLockingEnabled(false);
                inserter.prepareForInsert();
                inserter.bind(inserter.getColumnIndex("title"), item.getTitle());
                inserter.bind(inserter.getColumnIndex("advertisement_id"), item.getId());
                inserter.bind(inserter.getColumnIndex("iconurl"), item.getIconurl());
                inserter.bind(inserter.getColumnIndex("target_url"), item.getTargeturl());
                inserter.bind(inserter.getColumnIndex("clicks"), item.getClicks());
                inserter.bind(inserter.getColumnIndex("category"), item.getCategory());
                inserter.bind(inserter.getColumnIndex("packagename"), item.getPackagename());
                inserter.execute();
                db.setTransactionSuccessful();
            } catch (Exception exp) {
                result = false;
                exp.printStackTrace();
                Logging.debug("addSponsorAdItem ERR->" + exp.getMessage());
            } finally {
                if (inserter != null) {
                    inserter.close();
                }
                // Locking is restored in finally, so the shared handle is back in its normal state
                // whether or not the insert succeeded.
                db.setLockingEnabled(true);
                db.endTransaction();

            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
            Logging.debug("addSponsorAdItem ERR->" + e.getMessage());
        }

        Logging.debug("addSponsorAdItem result->" + result);
        return result;
    }

    /**
     * Empty fields are left out so they don't overwrite stored values. Clicks and packagename are
     * never changed here. The row count is only logged, not returned.
     */
    public static synchronized void updateSponsorAdItem(Context context, String targetUrl, SponsorAdItem item) {
        String whereClause = "target_url=?";
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(item.getTitle())) {
            values.put("title", item.getTitle());
        }
        if (!TextUtils.isEmpty(item.getId())) {
            values.put("advertisement_id", item.getId());
        }
        if (!TextUtils.isEmpty(item.getIconurl())) {
            values.put("iconurl", item.getIconurl());
        }
        if (!TextUtils.isEmpty(item.getCategory())) {
            values.put("category", item.getCategory());
        }
        // String.valueOf turns a null targetUrl into the text "null", so it matches only rows that
        // store that literal text.
        final int value = DBHelper.getInstance(context).update("sponsorads_table", values, whereClause, new String[]{String.valueOf(targetUrl)});
        if (value > 0) {
            Logging.debug("updateSponsorAdItem result true->");
        } else {
            Logging.debug("updateSponsorAdItem result false->");
        }

    }

    /**
     * The increment is based on the clicks of the item passed in, not on the stored value, so the
     * caller should pass an item read from the table. For example, clicks "4" becomes "5".
     * Non-numeric clicks throw NumberFormatException, which is caught, and nothing is updated.
     */
    public static synchronized void updateSponsorAdItemInstallClick(Context context, String targetUrl, SponsorAdItem item) {
        try {
            String whereClause = "target_url=?";
            ContentValues values = new ContentValues();

            if (!TextUtils.isEmpty(item.getClicks())) {
                int value = Integer.parseInt(item.getClicks());
                values.put("clicks", String.valueOf(value + 1));
            }
            DBHelper.getInstance(context).update("sponsorads_table", values, whereClause, new String[]{String.valueOf(targetUrl)});
        } catch (NumberFormatException e) {
        }
    }

    /**
     * It returns true when at least one row has this target_url; the cursor is closed before
     * returning.
     */
    public static synchronized boolean isAdsExist(Context context, String targetUrl) {
        boolean result = false;
        Cursor cursor = DBHelper.getInstance(context).select("sponsorads_table", null, "target_url=?", new String[]{String.valueOf(targetUrl)}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            result = true;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    /**
     * Every row with the given target_url is deleted. It returns true when at least one row was
     * removed, and false for an empty targetUrl.
     */
    public static synchronized boolean removeSponsorAd(Context context, String targetUrl) {
        boolean result = false;
        if (!TextUtils.isEmpty(targetUrl)) {
            getSponsorAdsItem(context, targetUrl);
            int value = DBHelper.getInstance(context).delete("sponsorads_table", "target_url=?", new String[]{String.valueOf(targetUrl)});
            if (value > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The result is null, not an empty list, when the table has no rows or the cursor is null. The
     * cursor is closed only after the list has been built.
     */
    public static synchronized ArrayList<SponsorAdItem> getSponsorAdsList(Context context) {
        Cursor cursor = DBHelper.getInstance(context).select("sponsorads_table", null, null, null, null, null, null);
        ArrayList<SponsorAdItem> list = populateSponsorAdsList(context, cursor);
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Rows are walked by count rather than by the return value of moveToNext. A row that throws is
     * skipped, but the cursor still advances, so the rows after it are still read. packagename is
     * not loaded here, unlike in getSponsorAdsItem.
     */
    private static ArrayList<SponsorAdItem> populateSponsorAdsList(Context context, Cursor cursor) {
        ArrayList<SponsorAdItem> adList = null;
        if (cursor != null && cursor.getCount() > 0) {
            adList = new ArrayList<SponsorAdItem>();
            ArrayList<SponsorAdItem> installPush = new ArrayList<SponsorAdItem>();
            int size = cursor.getCount();
            Logging.debug("populateSponsorAdsList size->" + size);
            cursor.moveToFirst();
            for (int i = 0; i < size; i++) {
                try {
                    SponsorAdItem sponsorAdItem = new SponsorAdItem();
                    sponsorAdItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    sponsorAdItem.setId(cursor.getString(cursor.getColumnIndex("advertisement_id")));
                    sponsorAdItem.setIconurl(cursor.getString(cursor.getColumnIndex("iconurl")));
                    sponsorAdItem.setTargeturl(cursor.getString(cursor.getColumnIndex("target_url")));
                    sponsorAdItem.setClicks(cursor.getString(cursor.getColumnIndex("clicks")));
                    sponsorAdItem.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                    // The redirect link is built by formatting SyncConstants.REDIRECT_BANNER_URL
                    // with the id first and the target URL second, the same order used in
                    // getBannerJson.
                    sponsorAdItem.setRedirectLink(String.format(SyncConstants.REDIRECT_BANNER_URL, sponsorAdItem.getId(), sponsorAdItem.getTargeturl()));
                    adList.add(sponsorAdItem);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logging.debug("populateSponsorAdsList ERR-->" + ex.getMessage());
                }
                cursor.moveToNext();
            }

        }
        return adList;
    }

    /**
     * Only the first matching row is read, and packagename is included. It returns null when no
     * row matches or reading fails.
     */
    private static SponsorAdItem getSponsorAdsItem(Context context, String targetUrl) {
        SponsorAdItem sponsorAdItem = null;
        Cursor cursor = DBHelper.getInstance(context).select("sponsorads_table", null, "target_url=?", new String[]{String.valueOf(targetUrl)}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    sponsorAdItem = new SponsorAdItem();
                    sponsorAdItem.setTargeturl(targetUrl);
                    sponsorAdItem.setPackagename(cursor.getString(cursor.getColumnIndex("packagename")));
                    sponsorAdItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    sponsorAdItem.setId(cursor.getString(cursor.getColumnIndex("advertisement_id")));
                    sponsorAdItem.setIconurl(cursor.getString(cursor.getColumnIndex("iconurl")));
                    // This replaces the value set above with the stored column, which the where
                    // clause makes equal to targetUrl.
                    sponsorAdItem.setTargeturl(cursor.getString(cursor.getColumnIndex("target_url")));
                    sponsorAdItem.setClicks(cursor.getString(cursor.getColumnIndex("clicks")));
                    sponsorAdItem.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                    sponsorAdItem.setRedirectLink(String.format(SyncConstants.REDIRECT_BANNER_URL, sponsorAdItem.getId(), sponsorAdItem.getTargeturl()));
                }
            } catch (Exception ex) {

            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return sponsorAdItem;
    }


    // Parses a push message of "key-value" fields joined by "####"; values may themselves contain "-".
    private static SponsorAdItem populateSponsorAdItem(String message) {
        SponsorAdItem item = null;
        // The separators are regular expressions, and neither one holds metacharacters. For
        // example, "title-My-App####clicks-3" gives the title "My-App" and clicks "3". Keys match
        // ignoring case and unknown keys are dropped. advertisement_id is never read from a push.
        String[] fields = message.split(PUSH_MESSAGE_SEPARATOR);
        if (fields != null && fields.length > 0) {
            item = new SponsorAdItem();
            for (String field : fields) {
                // split never returns an empty array for a non-empty field, so values[0] is always
                // present. A field with no "-", such as "title", gives an empty value, which
                // updateSponsorAdItem then skips.
                String[] values = field.split(PUSH_KEY_VALUE_SEPARATOR);
                if (values != null) {
                    String key = values[0];
                    String value = "";
                    // Split drops trailing empty pieces, so "title-App-" yields "App", and the
                    // trailing "-" is lost when the pieces are joined back.
                    for (int i = 1; i < values.length; i++) {
                        value += values[i];
                        if (i != values.length - 1) {
                            value += PUSH_KEY_VALUE_SEPARATOR;
                        }

                    }
                    if (PUSH_KEY_TITLE.equalsIgnoreCase(key)) {
                        item.setTitle(value);
                    } else if (PUSH_KEY_TARGETURL.equalsIgnoreCase(key)) {
                        item.setTargeturl(value);
                    } else if (PUSH_KEY_CATEGORY.equalsIgnoreCase(key)) {
                        item.setCategory(value);
                    } else if (PUSH_KEY_CLICKS.equalsIgnoreCase(key)) {
                        item.setClicks(value);
                    } else if (PUSH_KEY_PACKAHENAME.equalsIgnoreCase(key)) {
                        item.setPackagename(value);
                    } else if (PUSH_KEY_ICONURL.equalsIgnoreCase(key)) {
                        item.setIconurl(value);
                    }
                }

            }


        }

        return item;
    }

    /**
     * The old task is asked to cancel before the new one starts, so two tracked loads never run
     * side by side.
     */
    private static void startLoadTask() {
        if (mFetchAdsJson != null) {
            mFetchAdsJson.cancel(true);
            mFetchAdsJson = null;
        }
        mFetchAdsJson = new FetchAdsJsonTask();
        mFetchAdsJson.execute();
    }


    /**
     * An item whose target URL is already stored gets updated; otherwise it is inserted, unless
     * its package name equals this app's own package. Nothing runs, and the preference stays
     * unchanged, when the context is missing or the fetched list is null or empty.
     */
    private static void populateAds() {
        if (mContext != null && mSponsorAdItemsList != null && mSponsorAdItemsList.size() > 0) {
            int size = mSponsorAdItemsList.size();

            for (int i = 0; i < size; i++) {
                SponsorAdItem sponsorAdPushItem = mSponsorAdItemsList.get(i);
                if (isAdsExist(mContext, sponsorAdPushItem.getTargeturl())) {
                    updateSponsorAdItem(mContext, sponsorAdPushItem.getTargeturl(), sponsorAdPushItem);
                } else {
                    if (sponsorAdPushItem == null || sponsorAdPushItem.getPackagename().equalsIgnoreCase(mContext.getPackageName()))
                        continue;

                    addSponsorAdItem(mContext, sponsorAdPushItem);
                }

            }
            // The preference is cleared only after a non-empty list has been processed.
            SettingsPreferences.setSponserAdsFetch(mContext, false);

        }


    }


    /**
     * doInBackground runs the whole fetch-and-store chain off the main thread. getBannerJson
     * catches its own errors, so a failed request still reaches populateAdsSpot with a null list,
     * which it skips, and the task reports true.
     */
    public static class FetchAdsJsonTask extends AppAsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean result = false;
            try {
                UrlImageViewHelper.cleanup(mContext, 86400000L); // 1 day
                mSponsorAdItemsList = getBannerJson(mContext);
                populateAdsSpot();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // The superclass post-execute step is skipped when no context has been set.
            if (mContext != null)
                super.onPostExecute(result);
        }
    }


    /**
     * This is sent as the value of the "get_ads" form field in the POST body.
     */
    private static final String GET_ADS = "get_ads";

    /**
     * It returns null when the request throws, or when the body is empty or equals
     * AppConstants.EMPTY_ARRAY. It returns an empty list when the body is not a JSON object with
     * an array under SyncConstants.ARRAY_KEY. Otherwise it returns one item for each element that
     * parses.
     */
    public static ArrayList<SponsorAdItem> getBannerJson(Context context) {
        ArrayList<SponsorAdItem> bannerList = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(
                    SyncConstants.GET_ADS_JSON_URL);
            Logging.debug("GET_ADS_JSON_URL-->" + SyncConstants.GET_ADS_JSON_URL);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("get_ads", GET_ADS));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(post);
            String result = EntityUtils.toString(response.getEntity());
            Logging.debugWithTag("TEST", "getBannerJson response:" + result);
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase(AppConstants.EMPTY_ARRAY)) {
                bannerList = new ArrayList<SponsorAdItem>();
                JSONArray jsonArray;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject == null)
                        return bannerList;
                    jsonArray = jsonObject.getJSONArray(SyncConstants.ARRAY_KEY);
                } catch (Exception e) {
                    // malformed response: return the empty list without logging
                    return bannerList;
                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // An element that is not an object fails the cast; the exception is
                            // caught and only that element is skipped.
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            if (object != null) {
                                SponsorAdItem sponsorAdItem = new SponsorAdItem();
                                // getString throws when a key is missing, so an element that lacks
                                // any of the seven keys is dropped entirely rather than kept in
                                // part.
                                String title = object.getString("title");
                                if (!TextUtils.isEmpty(title)) {
                                    sponsorAdItem.setTitle(title);
                                }
                                String targetUrl = object.getString("target_url");
                                if (!TextUtils.isEmpty(targetUrl)) {
                                    sponsorAdItem.setTargeturl(targetUrl);
                                }
                                String clicks = object.getString("clicks");
                                if (!TextUtils.isEmpty(clicks)) {
                                    sponsorAdItem.setClicks(clicks);
                                }
                                String category = object.getString("category");
                                if (!TextUtils.isEmpty(category)) {
                                    sponsorAdItem.setCategory(category);
                                }
                                String packagename = object.getString("packagename");
                                if (!TextUtils.isEmpty(packagename)) {
                                    sponsorAdItem.setPackagename(packagename);
                                }
                                String advertisement_id = object.getString("advertisement_id");
                                if (!TextUtils.isEmpty(advertisement_id)) {
                                    sponsorAdItem.setId(advertisement_id);
                                }
                                String iconUrl = object.getString("iconurl");
                                if (!TextUtils.isEmpty(iconUrl)) {
                                    // The icon path is appended directly to the base URL with no
                                    // separator added, so the server value must already fit that
                                    // join.
                                    sponsorAdItem.setIconurl(SyncConstants.GET_ADS_JSON_BASE_URL + iconUrl);
                                }
                                // The link is formatted even when the id or target URL was empty,
                                // in which case the unset value goes into the format.
                                sponsorAdItem.setRedirectLink(String.format(SyncConstants.REDIRECT_BANNER_URL, sponsorAdItem.getId(), sponsorAdItem.getTargeturl()));
                                Logging.debug("REDIRECT_BANNER_URL-->" + sponsorAdItem.getRedirectLink());
                                Logging.debug("iconUrl-->" + sponsorAdItem.getIconurl());
                                bannerList.add(sponsorAdItem);
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                            Logging.debugWithTag("TEST", "SPonser err->" + ee.getMessage());
                        }
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            Logging.debugWithTag("TEST", "SPonser err->" + e.getMessage());
        }
        return bannerList;


    }


}
