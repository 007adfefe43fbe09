/*
 * Pairs a Summary string with a string value through getters and setters.
 */
package com.example.imageblurbg.AdsModel;

public class rate_flag {
    private String Summary;
    private String value;

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String Summary) {
        this.Summary = Summary;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
