// Stand-in written for this project, replacing the remote ad config server the app reaches at
// http://ads.example/Ads/ (AppUtils.adsManageUrl and AppUtils.halfUrl).
package com.example.imageblurbg.host;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * GET /Ads/Services/app_services.php?app_id=&lt;package&gt; -> the file &lt;folder&gt;/&lt;package&gt;.json,
 * 404 when there is none. Any other GET /Ads/&lt;path&gt; -> the file &lt;folder&gt;/&lt;path&gt; (the icons).
 * Listens on port 80 of the address the app's host name ads.example resolves to (127.0.0.1 in
 * stubs/hosts; another hosts file may give another loopback address).
 */
public class AdConfigStandIn {

    private static final String CONFIG_PATH = "/Ads/Services/app_services.php";
    private static final String FILES_PREFIX = "/Ads/";

    private final MockWebServer server = new MockWebServer();
    private volatile File folder;

    /** Serves from folder, e.g. stubs/ads. */
    public AdConfigStandIn(File folder) {
        this.folder = folder;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
    }

    /** Serves from another folder from now on (e.g. a test's own config). */
    public void setFolder(File folder) {
        this.folder = folder;
    }

    /** Starts on port 80 of the address ads.example resolves to. */
    public void start() throws IOException {
        server.start(InetAddress.getByName("ads.example"), 80);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private MockResponse handle(RecordedRequest request) {
        if (!request.getMethod().equals("GET")) {
            return new MockResponse().setResponseCode(405);
        }
        String path = request.getRequestUrl().encodedPath();
        if (path.equals(CONFIG_PATH)) {
            String appId = request.getRequestUrl().queryParameter("app_id");
            if (appId == null || appId.isEmpty() || appId.contains("/") || appId.contains("..")) {
                return new MockResponse().setResponseCode(404);
            }
            return file(new File(folder, appId + ".json"), "application/json");
        }
        if (path.startsWith(FILES_PREFIX)) {
            List<String> segments = request.getRequestUrl().pathSegments();
            String relative = String.join("/", segments.subList(1, segments.size()));
            if (relative.isEmpty() || relative.contains("..")) {
                return new MockResponse().setResponseCode(404);
            }
            return file(new File(folder, relative), contentType(relative));
        }
        return new MockResponse().setResponseCode(404);
    }

    private static MockResponse file(File file, String contentType) {
        if (!file.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            return new MockResponse().setHeader("Content-Type", contentType)
                    .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        if (lower.endsWith(".json")) {
            return "application/json";
        }
        return "application/octet-stream";
    }
}
