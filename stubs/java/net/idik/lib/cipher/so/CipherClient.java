// Stand-in written for this project, replacing the net.idik.lib.cipher.so cipher library.
// The real library hands out hidden values; this one only returns settings, read from system
// properties each time it is called, pointing by default at the mask service stand-in on loopback.
package net.idik.lib.cipher.so;

public final class CipherClient {

    /** System property holding the mask service URL; the app appends "upload", "createMask", "removeMask". */
    public static final String PATH_PROPERTY = "maskservice.path";
    /** System property holding the mask images URL; the app appends "<id>/mask.png". */
    public static final String IMAGES_PROPERTY = "maskservice.images";

    private static final String DEFAULT_PATH = "http://127.0.0.1:8765/";
    private static final String DEFAULT_IMAGES = "http://127.0.0.1:8765/images/";

    private CipherClient() {
    }

    public static String getMyPath() {
        return System.getProperty(PATH_PROPERTY, DEFAULT_PATH);
    }

    public static String getImagePath() {
        return System.getProperty(IMAGES_PROPERTY, DEFAULT_IMAGES);
    }
}
