// Stand-in written for this project, replacing the Unsplash API the app reaches through
// Constants.unSplashImageUrl and Constants.unSplashImageSearchUrl: it serves a folder of pictures.
package com.example.imageblurbg.host;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * GET /photos/?per_page=30&amp;page=N -> JSON array, page N (1-based) of the folder's pictures
 * sorted by file name, each {"id": name without extension, "urls": {raw, full, regular, small,
 * thumb}}, every url pointing at GET /files/&lt;file name&gt;.
 * GET /search/photos?per_page=30&amp;query=W&amp;page=N -> {"total", "total_pages", "results"} over the
 * pictures whose file names contain W (case-insensitive, trimmed; a blank word matches none).
 * GET /files/&lt;file name&gt; -> the picture's bytes.
 */
public class UnsplashStandIn {

    private static final int DEFAULT_PER_PAGE = 30;

    private final MockWebServer server = new MockWebServer();
    private final File folder;

    public UnsplashStandIn(File folder) {
        this.folder = folder;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
    }

    /** Starts on 127.0.0.1 on a free port. */
    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** For Constants.unSplashImageUrl: "http://127.0.0.1:&lt;port&gt;/photos/?per_page=30&amp;page=". */
    public String browseUrl() {
        return base() + "photos/?per_page=30&page=";
    }

    /** For Constants.unSplashImageSearchUrl: "http://127.0.0.1:&lt;port&gt;/search/photos?per_page=30&amp;query=". */
    public String searchUrl() {
        return base() + "search/photos?per_page=30&query=";
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    private MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (!request.getMethod().equals("GET")) {
            return new MockResponse().setResponseCode(405);
        }
        if (path.equals("/photos") || path.equals("/photos/")) {
            return json(itemsJson(page(pictures(), url)));
        }
        if (path.equals("/search/photos") || path.equals("/search/photos/")) {
            String word = url.queryParameter("query");
            word = word == null ? "" : word.trim().toLowerCase(Locale.ROOT);
            List<File> matches = new ArrayList<>();
            if (!word.isEmpty()) {
                for (File file : pictures()) {
                    if (file.getName().toLowerCase(Locale.ROOT).contains(word)) {
                        matches.add(file);
                    }
                }
            }
            int perPage = perPage(url);
            int totalPages = (matches.size() + perPage - 1) / perPage;
            return json("{\"total\":" + matches.size() + ",\"total_pages\":" + totalPages
                    + ",\"results\":" + itemsJson(page(matches, url)) + "}");
        }
        if (path.startsWith("/files/") && url.pathSize() == 2) {
            String name = url.pathSegments().get(1);
            File file = new File(folder, name);
            if (name.isEmpty() || name.contains("..") || !file.isFile()) {
                return new MockResponse().setResponseCode(404);
            }
            try {
                return new MockResponse().setHeader("Content-Type", AdConfigStandIn.contentType(name))
                        .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
            } catch (IOException e) {
                return new MockResponse().setResponseCode(500);
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /** The folder's pictures, sorted by name. */
    private List<File> pictures() {
        File[] files = folder.listFiles();
        List<File> pictures = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg")
                        || name.endsWith(".png") || name.endsWith(".webp"))) {
                    pictures.add(file);
                }
            }
        }
        return pictures;
    }

    private static List<File> page(List<File> files, HttpUrl url) {
        int page = 1;
        try {
            page = Integer.parseInt(url.queryParameter("page"));
        } catch (NumberFormatException e) {
            // no or bad page number: the first page
        }
        int perPage = perPage(url);
        int from = (Math.max(page, 1) - 1) * perPage;
        if (from >= files.size()) {
            return new ArrayList<>();
        }
        return files.subList(from, Math.min(from + perPage, files.size()));
    }

    private static int perPage(HttpUrl url) {
        try {
            int perPage = Integer.parseInt(url.queryParameter("per_page"));
            return perPage > 0 ? perPage : DEFAULT_PER_PAGE;
        } catch (NumberFormatException e) {
            return DEFAULT_PER_PAGE;
        }
    }

    private String itemsJson(List<File> files) {
        StringBuilder json = new StringBuilder("[");
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String id = dot > 0 ? name.substring(0, dot) : name;
            String fileUrl = HttpUrl.get(base()).newBuilder().addPathSegment("files").addPathSegment(name).build().toString();
            if (json.length() > 1) {
                json.append(',');
            }
            json.append("{\"id\":").append(quote(id)).append(",\"urls\":{");
            String[] sizes = {"raw", "full", "regular", "small", "thumb"};
            for (int i = 0; i < sizes.length; i++) {
                json.append(i == 0 ? "" : ",").append('"').append(sizes[i]).append("\":").append(quote(fileUrl));
            }
            json.append("}}");
        }
        return json.append(']').toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }
}
