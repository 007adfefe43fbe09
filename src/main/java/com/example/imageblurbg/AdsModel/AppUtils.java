/*
 * Shared static state and helpers for the ad module: service URLs, preference key names, the last
 * parsed AppManage list, and the ad-type rotation. AdsApiActivity's task writes AdsType,
 * AdsPosition and AdsTotalPosition. getNextAds reads them and advances the position, while
 * getNextLoadAds reads the same slot without advancing, so pairing a load call with a following
 * show call keeps both on the same entry.
 */
package com.example.imageblurbg.AdsModel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class AppUtils {
    /**
     * The caller appends the package name to this prefix, so it must end with the app_id query
     * parameter.
     */
    public static final String adsManageUrl = "http://ads.example/Ads/Services/app_services.php?app_id=";
    public static String halfUrl = "http://ads.example/Ads/";
    private final static String TAG = "AppUtils";
    public static String extraparameter = "extraparameter", type = "type", unity = "unity", facebook = "facebook", rate_screen = "ratescreen", show_user = "ratescreen";
    public static String privacy_policy = "extraparameter";
    public static final String isRated = "isRated";
    /**
     * Replaced with a new empty list after each successful download. It holds at most one
     * AppManage and is empty after a parse error.
     */
    public static ArrayList<AppManage> appManageArrayList = new ArrayList<>();
    public static String var_rate = "";
    public static String feedback_id = "feedback@mail.example";
    public static String Priority = "Priority";
    public static String IdentifyActivity = "";
    /**
     * AdsType holds the comma-separated sequence, AdsPosition the next index to use, and
     * AdsTotalPosition the entry count stored when the sequence was saved.
     */
    public static final String AdsType = "AdsType";
    public static final String AdsPosition = "AdsPosition";
    public static final String AdsTotalPosition = "AdsTotalPosition";
    public static boolean Unity_TestMode = false;

    //ads Internal
    public static String adsImageAlbumActivity = "adsImageAlbumActivity", FirstActivityStart = "FirstActivityStart", FirstActivityCreation = "FirstActivityCreation", FirstActivityCrop = "FirstActivityCrop", MyCreationActivity = "MyCreationActivity";
    public static String FirstActivityEmojiact = "FirstActivityEmojiact", EmojiPreviewActivityErase = "EmojiPreviewActivityErase", EmojiPreviewActivityShare = "EmojiPreviewActivityShare";


    public static String strplay = "strplay";
    public static String strResult = "false";
    public static int AdsPriority = -1;


    String CSV = "Google, Apple, Microsoft";

    /**
     * Opens the store details page for the given package id in the store app. The flags open it as
     * a new task that is kept out of the history.
     */
    public static void rateApp(Activity activity, String url) {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url));
        rateIntent.setPackage("com.android.vending");
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        activity.startActivity(rateIntent);
    }
    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return ((connectivity.getActiveNetworkInfo() != null) &&
                connectivity.getActiveNetworkInfo().isConnected());
    }

    /**
     * Returns the ad type at the stored position and advances it, wrapping to the first entry when
     * the position reaches the stored total. Example with "g,f,u" and a total of 3: positions 0, 1
     * and 2 return g, f and u and move to 3. The next call returns g and sets the position to 1.
     */
    public static String getNextAds(Activity activity) {
        ViraniPrefUtils viraniPrefUtils = new ViraniPrefUtils(activity);
        String adsType = viraniPrefUtils.getString(AppUtils.AdsType);
        if (adsType != null && !adsType.equals("")) {
            String value = adsType;
            String[] arr = value.split(",");
            if (arr != null && arr.length > 0) {
                int totalPosition = viraniPrefUtils.getInt(AdsPosition, 0);
                int arrLength = viraniPrefUtils.getInt(AppUtils.AdsTotalPosition, 0);
                if (totalPosition < arrLength) {
                    String AdsType = arr[viraniPrefUtils.getInt(AdsPosition, 0)];
                    viraniPrefUtils.putInt(AdsPosition, viraniPrefUtils.getInt(AdsPosition, 0) + 1);
                    Log.e(TAG, "getNextAds: " + AdsType);
                    return AdsType;
                } else {
                    // The wrap returns arr[0] and sets the position to 1 rather than 0, because
                    // entry 0 is being consumed by this same call.
                    String AdsType = arr[0];
                    viraniPrefUtils.putInt(AdsPosition, 1);
                    Log.e(TAG, "getNextAds: " + AdsType);

                    return AdsType;
                }
            }
            // "g" is the fallback whenever no sequence is stored or the split yields nothing.
            return "g";
        } else return "g";
    }
    /**
     * Same selection as getNextAds but read-only: it returns the entry that the next getNextAds
     * call will return and never changes AdsPosition.
     */
    public static String getNextLoadAds(Activity activity) {
        ViraniPrefUtils viraniPrefUtils = new ViraniPrefUtils(activity);
        String adsType = viraniPrefUtils.getString(AppUtils.AdsType);
        if (adsType != null && !adsType.equals("")) {
            String value = adsType;
            String[] arr = value.split(",");
            if (arr != null && arr.length > 0) {

                int totalPosition = viraniPrefUtils.getInt(AdsPosition, 0);
                int arrLength = viraniPrefUtils.getInt(AppUtils.AdsTotalPosition, 0);
                if (totalPosition < arrLength) {
                    String AdsType = arr[viraniPrefUtils.getInt(AdsPosition, 0)];
                    Log.e(TAG, "getNextAds Load: " + AdsType);
                    return AdsType;
                } else {
                    String AdsType = arr[0];
                    Log.e(TAG, "getNextAds Load: " + AdsType);

                    return AdsType;
                }
            }
            return "g";
        } else return "g";
    }

}
