/*
 * Groups the parsed objects under the response's Flags section, one holder per flag.
 * getPrivateAdsDialog fills only the holders whose JSON object is present, so any getter may
 * return null. Several values are copied to preferences during parsing, so code that needs them
 * can read preferences instead of this object.
 */
package com.example.imageblurbg.AdsModel;

public class Flags {


    private Ads_priority ads_priority;
    private Ads_type ads_type;
    private Show_rate show_rate;
    private rate_flag rate_flag;
    private Show_get_started show_get_started;
    private live_user_rang live_user_rang;
    /**
     * ads_sequence is the only flag here that changes behaviour beyond storage. Its
     * comma-separated value resets the AdsType rotation that AppUtils.getNextAds walks through.
     */
    private Ads_sequence ads_sequence;

    public Ads_sequence getAds_sequence() {
        return ads_sequence;
    }

    public void setAds_sequence(Ads_sequence ads_sequence) {
        this.ads_sequence = ads_sequence;
    }

    public com.example.imageblurbg.AdsModel.Ads_priority getAds_priority() {
        return ads_priority;
    }

    public void setAds_priority(com.example.imageblurbg.AdsModel.Ads_priority Ads_priority) {
        this.ads_priority = Ads_priority;
    }

    public com.example.imageblurbg.AdsModel.Ads_type getAds_type() {
        return ads_type;
    }

    public void setAds_type(com.example.imageblurbg.AdsModel.Ads_type ads_type) {
        this.ads_type = ads_type;
    }

    public com.example.imageblurbg.AdsModel.Show_rate getShow_rate() {
        return show_rate;
    }

    public void setShow_rate(com.example.imageblurbg.AdsModel.Show_rate Show_rate) {
        this.show_rate = Show_rate;
    }

    public com.example.imageblurbg.AdsModel.rate_flag getRate_flag() {
        return rate_flag;
    }

    public void setRate_flag(com.example.imageblurbg.AdsModel.rate_flag rate_flag) {
        this.rate_flag = rate_flag;
    }

    public com.example.imageblurbg.AdsModel.Show_get_started getShow_get_started() {
        return show_get_started;
    }

    public void setShow_get_started(Show_get_started show_get_started) {
        this.show_get_started = show_get_started;
    }

    public com.example.imageblurbg.AdsModel.live_user_rang getLive_user_rang() {
        return live_user_rang;
    }

    public void setLive_user_rang(com.example.imageblurbg.AdsModel.live_user_rang live_user_rang) {
        this.live_user_rang = live_user_rang;
    }
}
