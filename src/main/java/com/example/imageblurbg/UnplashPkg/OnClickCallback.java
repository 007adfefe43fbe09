/*
 * Generic four-parameter callback that Poster_TradingAdapter uses to report tapped images.
 */
package com.example.imageblurbg.UnplashPkg;

public interface OnClickCallback <T,P,A,V> {
    void onClickCallBack(T data,P position,A type,V activity);
}
