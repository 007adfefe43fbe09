package com.example.imageblurbg.model;

/** A picture of an album, by its file path. */
public class Image {
    public String path;
}
