/*
 * Adds no members. The constructor only forwards the context, so every behaviour is
 * ViraniPrefUtils's own.
 */
package com.example.imageblurbg.UnplashPkg;

import android.content.Context;

import com.example.imageblurbg.AdsModel.ViraniPrefUtils;

/** The same settings store as ViraniPrefUtils, under the name the background screens use. */
public class Preferenc extends ViraniPrefUtils {
    public Preferenc(Context context) {
        super(context);
    }
}
