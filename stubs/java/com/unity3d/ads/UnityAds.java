// Stand-in written for this project, replacing the Unity Ads SDK: an ad service that is not
// rebuilt here. It keeps the listeners it is given and never has an ad ready.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UnityAds {
    public enum FinishState {ERROR, SKIPPED, COMPLETED}

    private static final List<IUnityAdsListener> listeners = new ArrayList<>();

    public static void initialize(Context context, String gameId, boolean testMode) {
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static boolean isReady() {
        return false;
    }

    /** With no ad ready, showing one ends at once with an error. */
    public static void show(Activity activity) {
        for (IUnityAdsListener listener : listeners) {
            listener.onUnityAdsFinish("", FinishState.ERROR);
        }
    }
}
