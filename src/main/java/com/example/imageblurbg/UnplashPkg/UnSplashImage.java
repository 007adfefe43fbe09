/*
 * A mutable bean with one getter and setter per field and no checks. Every field starts null, so a
 * size that was never set reads as null.
 */
package com.example.imageblurbg.UnplashPkg;

/** One photo of the Unsplash list: its id and the addresses of its sizes. */
public class UnSplashImage {
    private String id;
    private String raw;
    private String full;
    private String regular;
    private String small;
    private String thumb;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public String getFull() {
        return full;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public String getRegular() {
        return regular;
    }

    public void setRegular(String regular) {
        this.regular = regular;
    }

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
