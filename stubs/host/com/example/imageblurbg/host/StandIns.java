// Helper written for this project (no library counterpart): starts and stops every stand-in
// (mask service, ad config, Unsplash, media store) for a test or the app's start, and writes
// plain test pictures.
package com.example.imageblurbg.host;

import com.example.imageblurbg.UnplashPkg.Constants;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.idik.lib.cipher.so.CipherClient;

public final class StandIns {

    public final MaskServiceStandIn maskService = new MaskServiceStandIn();
    public final AdConfigStandIn adConfig;
    public final UnsplashStandIn unsplash;
    public MediaStoreStandIn mediaStore;

    private final String savedBrowseUrl = Constants.unSplashImageUrl;
    private final String savedSearchUrl = Constants.unSplashImageSearchUrl;

    private StandIns(File adsFolder, File unsplashFolder) {
        adConfig = new AdConfigStandIn(adsFolder);
        unsplash = new UnsplashStandIn(unsplashFolder);
    }

    /**
     * Starts the mask service and Unsplash on free loopback ports and the ad config on port 80 of
     * the address ads.example resolves to, points CipherClient and Constants' Unsplash URLs at
     * them, and registers the media store over picturesRoot (must run inside a Robolectric test).
     */
    public static StandIns start(File adsFolder, File unsplashFolder, File picturesRoot) throws IOException {
        StandIns standIns = new StandIns(adsFolder, unsplashFolder);
        try {
            standIns.maskService.start();
            standIns.unsplash.start();
            standIns.adConfig.start();
        } catch (IOException | RuntimeException e) {
            try {
                standIns.stop();
            } catch (IOException | RuntimeException notStarted) {
                e.addSuppressed(notStarted); // keep the first error (e.g. port 80 in use) in front
            }
            throw e;
        }
        standIns.maskService.setCipherClientProperties();
        retrofitAsOnTheDevice();
        Constants.unSplashImageUrl = standIns.unsplash.browseUrl();
        Constants.unSplashImageSearchUrl = standIns.unsplash.searchUrl();
        standIns.mediaStore = MediaStoreStandIn.register(picturesRoot);
        return standIns;
    }

    /**
     * Retrofit picks its platform once, by java.vm.name: on the device ("Dalvik") it answers calls
     * on the main thread, as the app expects; elsewhere on OkHttp's threads. Lets it see the device.
     */
    private static void retrofitAsOnTheDevice() {
        String vm = System.getProperty("java.vm.name");
        try {
            Class.forName("okhttp3.internal.platform.Platform"); // chosen by the same property: keep it the host's
            System.setProperty("java.vm.name", "Dalvik");
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Stops the servers and puts the settings back. */
    public void stop() throws IOException {
        maskService.shutdown();
        unsplash.shutdown();
        adConfig.shutdown();
        System.clearProperty(CipherClient.PATH_PROPERTY);
        System.clearProperty(CipherClient.IMAGES_PROPERTY);
        Constants.unSplashImageUrl = savedBrowseUrl;
        Constants.unSplashImageSearchUrl = savedSearchUrl;
    }

    /** A plain picture: background colour with a centred rectangle "person" (half the size), PNG or JPEG by name. */
    public static void writePicture(File file, int width, int height, int background, int person) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inPerson = x >= width / 4 && x < width * 3 / 4 && y >= height / 4 && y < height * 3 / 4;
                image.setRGB(x, y, inPerson ? person : background);
            }
        }
        file.getParentFile().mkdirs();
        String name = file.getName().toLowerCase();
        String format = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "jpg" : "png";
        if (!ImageIO.write(image, format, file)) {
            throw new IOException("no writer for " + file);
        }
    }

    /**
     * Fills picturesRoot with two albums, "Camera" (4 JPEGs) and "Family" (3 PNGs), and
     * unsplashFolder with 40 JPEGs named beach-01 ... mountain-40 (the words beach, city, forest,
     * mountain take turns). Pictures are 120x160; each file is dated one minute after the one
     * before, from 2024-01-01.
     */
    public static void makePictures(File picturesRoot, File unsplashFolder) throws IOException {
        int[] backgrounds = {0x2E7D32, 0x1565C0, 0xF9A825, 0x6A1B9A, 0x00838F};
        int[] persons = {0xE53935, 0xFFFFFF, 0x212121, 0xFF7043, 0xFFEB3B};
        String[] words = {"beach", "city", "forest", "mountain"};
        long time = 1704067200000L; // 2024-01-01T00:00:00Z
        int n = 0;
        for (int i = 1; i <= 4; i++, n++) {
            write(new File(picturesRoot, "Camera/camera_0" + i + ".jpg"), backgrounds[n % 5], persons[n % 5], time + n * 60_000L);
        }
        for (int i = 1; i <= 3; i++, n++) {
            write(new File(picturesRoot, "Family/family_0" + i + ".png"), backgrounds[n % 5], persons[n % 5], time + n * 60_000L);
        }
        for (int i = 1; i <= 40; i++, n++) {
            String name = String.format("%s-%02d.jpg", words[(i - 1) % words.length], i);
            write(new File(unsplashFolder, name), backgrounds[n % 5], persons[n % 5], time + n * 60_000L);
        }
    }

    private static void write(File file, int background, int person, long lastModified) throws IOException {
        writePicture(file, 120, 160, background, person);
        file.setLastModified(lastModified);
    }
}
