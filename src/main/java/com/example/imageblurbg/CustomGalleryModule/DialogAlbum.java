/*
 * A plain holder of public, mutable fields with no logic. pathlist stays null until a caller
 * assigns a list.
 */
package com.example.imageblurbg.CustomGalleryModule;

import java.util.ArrayList;

/** One image bucket of the media store, shown as an album. */
public class DialogAlbum {
    public String id;
    public String bucket_id;
    public String foldername;
    public String folderPath;
    public String coverThumb;
    public ArrayList<String> pathlist;
}
