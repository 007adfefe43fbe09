// Stand-in written for this project, replacing the Unity Ads SDK's listener type.
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState);
}
