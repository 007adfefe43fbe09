/*
 * Shows a Unity full-screen ad when the sequence asks for one and it is ready; otherwise it sends
 * the current screen's broadcast at once. The activity is kept in a static field so the ad's
 * finish callback, which gets no activity, can send the same broadcast later.
 */
package com.example.imageblurbg.AdsModel;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Moves the ad sequence on for each screen change. When the next ad is Unity's and one is ready,
 * it is shown and the screen's event is sent when it ends; otherwise the event is sent at once.
 * The event's action is the package name, the AppUtils.IdentifyActivity tag and "_event"; each
 * key the receivers read is true only where it equals that tag.
 */
public class Ads_Management_Java {
    private static final String UNITY_AD = "u";
    /**
     * Last activity passed to showFullscreen; null until the first call.
     */
    private static Activity adActivity;

    public static void showFullscreen(Activity activity) {
        adActivity = activity;
        String adsType = AppUtils.getNextAds(activity);
        // When it is Unity's turn but no ad is ready, the event goes out at once so the screen is
        // never left waiting.
        if (UNITY_AD.equals(adsType) && UnityAds.isReady()) {
            UnityAds.show(activity);
        } else {
            sendEvent(activity);
        }
    }

    private static void sendEvent(Activity activity) {
        String tag = AppUtils.IdentifyActivity;
        Intent intent = new Intent(activity.getPackageName() + "." + tag + "_event");
        // Every key is put, false except the one equal to the tag, so a receiver finds a value for
        // each key.
        String[] keys = {AppUtils.FirstActivityStart, AppUtils.FirstActivityCreation, AppUtils.FirstActivityCrop,
                AppUtils.FirstActivityEmojiact, AppUtils.EmojiPreviewActivityErase, AppUtils.EmojiPreviewActivityShare};
        for (String key : keys) {
            intent.putExtra(key, key.equals(tag));
        }
        activity.sendBroadcast(intent);
    }

    public static class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // A finish that arrives before any showFullscreen call is ignored.
            if (adActivity != null) {
                sendEvent(adActivity);
            }
        }
    }
}
