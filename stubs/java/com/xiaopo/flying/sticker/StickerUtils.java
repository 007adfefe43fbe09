// Stand-in written for this project, replacing the com.xiaopo.flying.sticker library.
package com.xiaopo.flying.sticker;

/** Type tags the app stores on stickers with {@link Sticker#setType(String)}. */
public final class StickerUtils {

    public static final String TextSticker = "TextSticker";

    private StickerUtils() {
    }
}
