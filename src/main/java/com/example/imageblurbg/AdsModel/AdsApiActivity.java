/*
 * Fetches this app's ad-management configuration from a remote service, parses it into an
 * AppManage model, and shares the result through static AppUtils fields and stored preferences. It
 * also shows dialogs for promoted apps, for rating and for exit. Subclasses must let onCreate run
 * first, because it creates viraniPrefUtils and every other method uses it. getAppManageData
 * starts Unity Ads, writes a default single-entry ad sequence and launches getPrivateAdsDialog.
 * That task swaps in the server's ads_sequence when one is present and broadcasts the package name
 * plus ".response" once parsing succeeds. The dialog methods read popup entries or the package
 * name and pass app ids to ViraniConstant.rateApp.
 */
package com.example.imageblurbg.AdsModel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.example.imageblurbg.R;
import com.loopj.android.http.HttpGet;
import com.unity3d.ads.UnityAds;

import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.impl.client.BasicResponseHandler;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity meant to be extended. A subclass calls super.onCreate before getAppManageData or
 * any dialog method, since each of them relies on viraniPrefUtils and on this activity as the
 * dialog context.
 */
public class AdsApiActivity extends AppCompatActivity {
    private static final String TAG = "AdsApiActivity";
    /**
     * Stays null until onCreate runs, so calling setDefaultAds, the task or rateDialog earlier
     * would throw a NullPointerException.
     */
    public ViraniPrefUtils viraniPrefUtils;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viraniPrefUtils = new ViraniPrefUtils(this);

    }

    /**
     * Runs its steps in order: Unity Ads initialization and listener registration, then default
     * preferences, then the asynchronous fetch. The preferences therefore hold a usable sequence
     * even if the fetch fails or never finishes.
     */
    public void getAppManageData() {
        Ads_Management_Java.UnityAdsListener unityAdsListener = new Ads_Management_Java.UnityAdsListener();
        UnityAds.initialize(getApplicationContext(), getResources().getString(R.string.unityGameID), AppUtils.Unity_TestMode);
        UnityAds.addListener(unityAdsListener);
        // Written before the task starts because the task only overwrites AdsType and the
        // positions when a valid ads_sequence arrives. Without this call, a failed request would
        // leave whatever sequence an earlier run stored.
        setDefaultAds();
        new getPrivateAdsDialog().execute();

    }

    /**
     * Resets the rotation to the one-entry list "g" with position 0 and total 1.
     * AppUtils.getNextAds then returns "g" first, which moves the position to 1, and afterwards
     * keeps wrapping to arr[0], so every later call also returns "g".
     */
    public void setDefaultAds() {
        viraniPrefUtils.putString(AppUtils.AdsType, "g");
        viraniPrefUtils.putInt(AppUtils.AdsPosition, 0);
        viraniPrefUtils.putInt(AppUtils.AdsTotalPosition, 1);

    }

    /**
     * Background task that downloads and parses the configuration. Its results reach the rest of
     * the app only through AppUtils.appManageArrayList, the preference keys written below, and the
     * broadcast sent at the end of doInBackground.
     */
    public class getPrivateAdsDialog extends AsyncTask<String, Void, Void> {
        /**
         * Created per task instance. Each call to getAppManageData builds a new task, because an
         * AsyncTask instance can be executed only once.
         */
        HttpClient Client = new DefaultHttpClient();
        String Content;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(String... strings) {
            try {
                // The service is queried with this app's package name appended to
                // AppUtils.adsManageUrl as the app_id parameter.
                HttpGet httpget = new HttpGet(AppUtils.adsManageUrl + getPackageName());

                BasicResponseHandler responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string and throws
                // HttpResponseException, a ClientProtocolException, for status codes of 300 and
                // above. Those cases land in the outer catch.
                Content = Client.execute(httpget, responseHandler);
                // Reset only after a successful download. On an IOException or
                // ClientProtocolException the list keeps its previous contents. On a JSONException
                // it stays empty, because the model is added only at the end.
                AppUtils.appManageArrayList = new ArrayList<>();
                try {

                    // Top-level sections are optional through optJSONObject and optJSONArray.
                    // Inside a present section, getString and getInt throw on a missing or
                    // mistyped key. That aborts the whole parse: preferences written before the
                    // failure stay, and no broadcast is sent.
                    JSONObject jsonObject = new JSONObject(Content);
                    AppManage appManage = new AppManage();
                    JSONObject jsonObject1;
                    jsonObject1 = jsonObject.optJSONObject("App_Details");
                    if (jsonObject1 != null) {
                        App_Details app_details = new App_Details();

                        app_details.setApp_id(jsonObject1.getString("app_id"));
                        app_details.setApp_name(jsonObject1.getString("app_name"));

                        appManage.setApp_Details(app_details);
                    }
                    JSONObject flagobj = jsonObject.optJSONObject("Flags");
                    Flags flags = new Flags();

                    if (flagobj != null) {
                        JSONObject jsonObject2 = flagobj.optJSONObject("ads_priority");
                        if (jsonObject2 != null) {

                            Ads_priority ads_priority = new Ads_priority();
                            ads_priority.setSummary(jsonObject2.getString("Summary"));
                            ads_priority.setValue(jsonObject2.getInt("value"));
                            flags.setAds_priority(ads_priority);
                            // The integer is mirrored to the Priority preference so it can be read
                            // without the parsed model.
                            viraniPrefUtils.putInt(AppUtils.Priority, ads_priority.getValue());
                        }
                        JSONObject jsonObject3 = flagobj.optJSONObject("ads_type");
                        if (jsonObject3 != null) {

                            Ads_type ads_type = new Ads_type();
                            ads_type.setSummary(jsonObject3.getString("Summary"));
                            ads_type.setValue(jsonObject3.getInt("value"));
                            flags.setAds_type(ads_type);
                            // The ads_type value is stored under the key named by
                            // AppUtils.extraparameter.
                            viraniPrefUtils.putInt(AppUtils.extraparameter, ads_type.getValue());

                        }
                        JSONObject jsonObject4 = flagobj.optJSONObject("show_rate");
                        if (jsonObject4 != null) {
                            Show_rate show_rate = new Show_rate();
                            show_rate.setSummary(jsonObject4.getString("Summary"));
                            show_rate.setValue(jsonObject4.getInt("value"));
                            flags.setShow_rate(show_rate);
                        }

                        JSONObject jsonObject5 = flagobj.optJSONObject("get_started");
                        if (jsonObject5 != null) {

                            Show_get_started show_rate = new Show_get_started();
                            show_rate.setSummary(jsonObject5.getString("Summary"));
                            show_rate.setValue(jsonObject5.getInt("value"));
                            flags.setShow_get_started(show_rate);
                            Log.e("get_started", "" + show_rate.getValue());

                        }
                        JSONObject jsonObject6 = flagobj.optJSONObject("rate_flag");
                        if (jsonObject6 != null) {
                            rate_flag flag = new rate_flag();
                            flag.setSummary(jsonObject6.getString("Summary"));
                            flag.setValue(jsonObject6.getString("value"));
                            flags.setRate_flag(flag);
                            viraniPrefUtils.putString(AppUtils.rate_screen, flag.getValue());
                            // Read back from preferences into the static AppUtils.var_rate, so the
                            // in-memory copy matches what was just stored.
                            AppUtils.var_rate = viraniPrefUtils.getString(AppUtils.rate_screen);
                            Log.e("rrrrrr1", "rrrr1" + flag.getValue());

                        }
                        JSONObject jsonObject7 = flagobj.optJSONObject("live_user_range");
                        if (jsonObject7 != null) {
                            live_user_rang flag = new live_user_rang();
                            flag.setSummary(jsonObject7.getString("Summary"));
                            flag.setValue(jsonObject7.getString("value"));
                            flags.setLive_user_rang(flag);
                            // Stored under the key named by AppUtils.show_user.
                            viraniPrefUtils.putString(AppUtils.show_user, flag.getValue());
                            Log.e("rrrrrr", "rrrr" + flag.getValue());

                        }

                        JSONObject jsonObject8 = flagobj.optJSONObject("ads_sequence");
                        if (jsonObject8 != null) {
                            Ads_sequence ads_sequence = new Ads_sequence();
                            ads_sequence.setSummary(jsonObject8.getString("Summary"));
                            ads_sequence.setValue(jsonObject8.getString("value"));
                            flags.setAds_sequence(ads_sequence);

                            // Example: the value "g,f,u" splits into three entries. AdsType
                            // becomes "g,f,u", the position becomes 0 and the total becomes 3, so
                            // getNextAds returns g, f, u and then wraps.
                            if (ads_sequence.getValue() != null && !ads_sequence.getValue().equals("")) {
                                String value = ads_sequence.getValue();
                                String[] arr = value.split(",");
                                // String.split drops trailing empty strings, so a value like ",,"
                                // yields a zero-length array and falls back to setDefaultAds.
                                if (arr != null && arr.length > 0) {
                                    viraniPrefUtils.putString(AppUtils.AdsType, ads_sequence.getValue());
                                    viraniPrefUtils.putInt(AppUtils.AdsPosition, 0);
                                    viraniPrefUtils.putInt(AppUtils.AdsTotalPosition, arr.length);
                                } else {
                                    setDefaultAds();
                                }
                            } else {
                                setDefaultAds();
                            }
                        } else {
                            // A Flags object without ads_sequence restores the default single "g"
                            // rotation. When Flags itself is absent, the defaults from
                            // getAppManageData remain.
                            setDefaultAds();
                        }
                        appManage.setFlags(flags);
                    }
                    // Every popup entry must have all six keys. One incomplete entry aborts the
                    // parse for the whole response.
                    JSONArray jsonArray = jsonObject.optJSONArray("Popup_Ads");
                    if (jsonArray != null) {
                        ArrayList<Popup_Ads> popupAdsArrayList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            Popup_Ads popupAds = new Popup_Ads();
                            popupAds.setApp_id(jsonObject2.getString("app_id"));
                            popupAds.setApp_name(jsonObject2.getString("app_name"));
                            popupAds.setApp_description(jsonObject2.getString("app_description"));
                            popupAds.setApp_icon(jsonObject2.getString("app_icon"));
                            popupAds.setAds_image(jsonObject2.getString("ads_image"));
                            popupAds.setIs_redirect(jsonObject2.getInt("is_redirect"));
                            popupAdsArrayList.add(popupAds);
                        }
                        appManage.setPopup_Ads(popupAdsArrayList);
                    }
                    JSONArray jsonArray1 = jsonObject.optJSONArray("Trending_Apps");
                    if (jsonArray1 != null) {
                        ArrayList<Trending_Apps> trending_apps = new ArrayList<>();
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                            Trending_Apps trending_apps1 = new Trending_Apps();
                            trending_apps1.setApp_id(jsonObject2.getString("app_id"));
                            trending_apps1.setApp_name(jsonObject2.getString("app_name"));
                            trending_apps1.setApp_description(jsonObject2.getString("app_description"));
                            trending_apps1.setApp_icon(jsonObject2.getString("app_icon"));
                            trending_apps.add(trending_apps1);
                        }
                        appManage.setTrending_Apps(trending_apps);
                    }
                    // Added only after every section parsed, so the list holds at most one
                    // AppManage per fetch. Readers use index 0.
                    AppUtils.appManageArrayList.add(appManage);
                    Log.e(TAG, "doInBackground:Complate Ads Responce ");
                    // Sent only on a successful parse, with the package name plus ".response" as
                    // the action. Receivers can read AppUtils.appManageArrayList once it arrives.
                    Intent mIntent = new Intent(getPackageName() + ".response");
                    sendBroadcast(mIntent);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Shows a non-cancelable promo dialog for one Popup_Ads entry, with an image, a title and a
     * description. Tapping the button or the main view passes the entry's app_id to
     * ViraniConstant.rateApp and closes the dialog.
     */
    public void adsDialog(final Popup_Ads adData) {
        Log.e(TAG, "adsDialog: ");
        final Dialog dialog = new Dialog(this, R.style.ThemeWithCorners);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.new_ads_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button btn_free = dialog.findViewById(R.id.btnFree);
        ImageView imageView = dialog.findViewById(R.id.imgLogo);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        TextView txtDescription = dialog.findViewById(R.id.txtDescription);
        Button btnInstall = dialog.findViewById(R.id.btnInstall);
        ImageView imgClose = dialog.findViewById(R.id.img_close);
        LinearLayout mainView = dialog.findViewById(R.id.mainView);

        String url = "";
        // The image URL prefers app_icon over ads_image and prefixes it with AppUtils.halfUrl.
        // When both are null or empty, Glide is given an empty string.
        if (adData != null && adData.getApp_icon() != null && !adData.getApp_icon().equals("")) {
            url = AppUtils.halfUrl + adData.getApp_icon();
        } else if (adData != null && adData.getAds_image() != null && !adData.getAds_image().equals("")) {
            url = AppUtils.halfUrl + adData.getAds_image();

        }
        Glide.with(this).load(url).into(imageView);

        txtTitle.setText(adData.getApp_name());
        txtDescription.setText(adData.getApp_description());
        // With is_redirect equal to 1 the close icon is hidden. Since back presses and outside
        // touches cannot dismiss the dialog, the only way out is a tap that calls rateApp.
        if (adData.getIs_redirect() == 1) {
            imgClose.setVisibility(View.GONE);
        } else {
            imgClose.setVisibility(View.VISIBLE);
        }
        btn_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViraniConstant.rateApp(AdsApiActivity.this, adData.getApp_id());
                dialog.dismiss();
            }
        });


        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViraniConstant.rateApp(AdsApiActivity.this, adData.getApp_id());
                dialog.dismiss();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Non-cancelable rating prompt whose rate option opens this app's own package through
     * ViraniConstant.rateApp.
     */
    public void rateDialog() {

        final Dialog dialog = new Dialog(this, R.style.ThemeWithCorners);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.rateapp_dialog);

        RelativeLayout notnow = dialog.findViewById(R.id.rel_notnow);
        final RelativeLayout rateIt = dialog.findViewById(R.id.rel_rateit);

        rateIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViraniConstant.rateApp(AdsApiActivity.this, AdsApiActivity.this.getPackageName());
                // Only the rate option records isRated as 1. "Not now" closes the dialog without
                // storing anything.
                viraniPrefUtils.putInt(AppUtils.isRated, 1);
                dialog.dismiss();
            }
        });

        notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Exit confirmation dialog. It can be dismissed with a button but not by touching outside it.
     */
    public void exitApp(final Activity activity) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.exit_app);
        TextView btnRate = dialog.findViewById(R.id.btnRate);
        TextView closeApp = dialog.findViewById(R.id.closeApp);
        ImageView btnContinue = dialog.findViewById(R.id.btnContinue);
        closeApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Kills the whole process right after dismissing, so no further lifecycle
                // callbacks of the activities can be relied on.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The isEmpty check comes before get(0), which keeps an empty list after a failed
                // parse from throwing. The TradingAppActivity.activity reference is finished only
                // when online and trending apps exist.
                if (ViraniConstant.isConnected(AdsApiActivity.this) && !AppUtils.appManageArrayList.isEmpty() && AppUtils.appManageArrayList.get(0).getTrending_Apps() != null && AppUtils.appManageArrayList.get(0).getTrending_Apps().size() > 0) {

                    if (TradingAppActivity.activity != null) {
                        TradingAppActivity.activity.finish();
                    }


                }

            }
        });

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the rating target but leaves the exit dialog showing.
                ViraniConstant.rateApp(AdsApiActivity.this, AdsApiActivity.this.getPackageName());
            }
        });
        dialog.show();

    }

}
