/*
 * Pairs a Summary text with an int value through getters and setters; value is 0 until set.
 */
package com.example.imageblurbg.AdsModel;

public class Show_get_started {
    private String Summary;
    private int value;

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String Summary) {
        this.Summary = Summary;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
