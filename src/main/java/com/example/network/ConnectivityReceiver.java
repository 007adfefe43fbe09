/*
 * Checks the network through the application instance, so a caller needs no Context.
 */
package com.example.network;

import com.example.MyApplication;
import com.example.imageblurbg.AdsModel.AppUtils;

public class ConnectivityReceiver {

    public static boolean isConnected() {
        return AppUtils.isNetworkAvailable(MyApplication.Companion.instance());
    }
}
