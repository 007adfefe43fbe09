/*
 * The values live in static fields while their getters and setters are instance methods. Every
 * Utils instance therefore reads and writes the same brightness and contrast, and the values last
 * as long as the process.
 */
package com.example.imageblurbg.utils;

/**
 * Shared screen state (which screen opened Share, whether Home shows a popup on its next resume)
 * and the adjust sliders' last brightness and contrast, kept across instances. The sliders start
 * where they change nothing: brightness 127 and contrast 64.
 */
public class Utils {
    public static String str_act;
    public static int ads_cnt = 0;

    private static int brightness = 127;
    private static int contrast = 64;

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int value) {
        brightness = value;
    }

    public int getcontrast() {
        return contrast;
    }

    public void setcontrast(int value) {
        contrast = value;
    }
}
