/*
 * Static helpers that forward the network check and store-page opening to AppUtils and draw random
 * numbers.
 */
package com.example.imageblurbg.AdsModel;

import android.app.Activity;
import android.content.Context;

import java.util.Random;

public class ViraniConstant {

    public static boolean isConnected(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    public static void rateApp(Activity activity, String packageName) {
        AppUtils.rateApp(activity, packageName);
    }

    /** Returns a number from 0 to bound - 1. */
    public static int getRandomNumber(int bound) {
        // bound must be positive, or nextInt throws IllegalArgumentException; a new Random is made
        // on every call.
        return new Random().nextInt(bound);
    }
}
