/*
 * One parsed configuration response, built by getPrivateAdsDialog and kept as the single element
 * of AppUtils.appManageArrayList. Each field mirrors a top-level JSON section and stays null when
 * that section is absent. Callers such as exitApp check getTrending_Apps for null before using it.
 * Its getters return the stored lists themselves.
 */
package com.example.imageblurbg.AdsModel;

import java.util.ArrayList;

public class AppManage {

    private App_Details App_Details;
    private ArrayList<Popup_Ads> Popup_Ads;
    private ArrayList<Trending_Apps> Trending_Apps;
    private Flags Flags;

    public App_Details getApp_Details() {
        return App_Details;
    }

    public void setApp_Details(App_Details App_Details) {
        this.App_Details = App_Details;
    }

    public ArrayList<com.example.imageblurbg.AdsModel.Popup_Ads> getPopup_Ads() {
        return Popup_Ads;
    }

    public void setPopup_Ads(ArrayList<com.example.imageblurbg.AdsModel.Popup_Ads> Popup_Ads) {
        this.Popup_Ads = Popup_Ads;
    }

    public ArrayList<com.example.imageblurbg.AdsModel.Trending_Apps> getTrending_Apps() {
        return Trending_Apps;
    }

    public void setTrending_Apps(ArrayList<com.example.imageblurbg.AdsModel.Trending_Apps> Trending_Apps) {
        this.Trending_Apps = Trending_Apps;
    }

    public Flags getFlags() {
        return Flags;
    }

    public void setFlags(Flags Flags) {
        this.Flags = Flags;
    }
}
