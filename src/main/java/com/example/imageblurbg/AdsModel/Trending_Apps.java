/*
 * Holds one trending app's id, name, description and icon path, read and written through getters
 * and setters.
 */
package com.example.imageblurbg.AdsModel;

public class Trending_Apps {
    /**
     * Passed to ViraniConstant.rateApp when the app's grid cell is tapped.
     */
    private String app_id;
    private String app_name;
    private String app_description;
    /**
     * Appended to AppUtils.halfUrl to form the cover image address.
     */
    private String app_icon;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_description() {
        return app_description;
    }

    public void setApp_description(String app_description) {
        this.app_description = app_description;
    }

    public String getApp_icon() {
        return app_icon;
    }

    public void setApp_icon(String app_icon) {
        this.app_icon = app_icon;
    }
}
