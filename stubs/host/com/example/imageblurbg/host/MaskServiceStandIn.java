// Stand-in written for this project, replacing the remote mask service the app reaches through
// CipherClient.getMyPath()/getImagePath(): upload, createMask, removeMask and the mask images.
package com.example.imageblurbg.host;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.idik.lib.cipher.so.CipherClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * POST /upload (multipart part "userfile") -> {"success":true,"userId":"..."}.
 * POST /createMask (multipart id, mask_name, crop) -> the mask is made and {"success":true}.
 * GET /images/&lt;id&gt;/mask.png -> the mask: person pixels exactly #C08080, the rest transparent.
 * POST /removeMask (multipart id) -> the mask is deleted.
 * The person is every pixel that differs from the top-left (border) pixel by more than
 * {@link #TOLERANCE} in some channel.
 */
public class MaskServiceStandIn {

    public static final int MASK_COLOR = 0xFFC08080;
    public static final int TOLERANCE = 24;

    private final MockWebServer server = new MockWebServer();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> masks = new ConcurrentHashMap<>();

    public MaskServiceStandIn() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
    }

    /** Starts on 127.0.0.1 on a free port. */
    public void start() throws IOException {
        start(0);
    }

    /** Starts on 127.0.0.1 on the given port (0 = a free one). */
    public void start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    /** The service URL, e.g. "http://127.0.0.1:40123/"; the app appends "upload" etc. */
    public String path() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** The images URL, e.g. "http://127.0.0.1:40123/images/"; the app appends "&lt;id&gt;/mask.png". */
    public String imagesPath() {
        return path() + "images/";
    }

    /** Points CipherClient at this server (system properties maskservice.path / maskservice.images). */
    public void setCipherClientProperties() {
        System.setProperty(CipherClient.PATH_PROPERTY, path());
        System.setProperty(CipherClient.IMAGES_PROPERTY, imagesPath());
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private MockResponse handle(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        String method = request.getMethod();
        try {
            if (method.equals("POST") && path.equals("/upload")) {
                return upload(request);
            }
            if (method.equals("POST") && path.equals("/createMask")) {
                return createMask(request);
            }
            if (method.equals("POST") && path.equals("/removeMask")) {
                return removeMask(request);
            }
            if (method.equals("GET") && path.startsWith("/images/") && path.endsWith("/mask.png")) {
                String id = path.substring("/images/".length(), path.length() - "/mask.png".length());
                byte[] mask = masks.get(id);
                if (mask == null) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(mask));
            }
            return new MockResponse().setResponseCode(404);
        } catch (IOException | RuntimeException e) {
            return json(500, failure(e.toString()));
        }
    }

    private MockResponse upload(RecordedRequest request) {
        byte[] file = Multipart.parse(request).get("userfile");
        if (file == null) {
            return json(200, failure("no userfile part"));
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        uploads.put(id, file);
        return json(200, "{\"success\":true,\"userId\":\"" + id + "\"}");
    }

    private MockResponse createMask(RecordedRequest request) throws IOException {
        String id = Multipart.text(Multipart.parse(request), "id");
        byte[] picture = id == null ? null : uploads.get(id);
        if (picture == null) {
            return json(200, failure("unknown id: " + id));
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
        if (image == null) {
            return json(200, failure("the uploaded file is not a picture"));
        }
        masks.put(id, makeMask(image));
        return json(200, "{\"success\":true}");
    }

    private MockResponse removeMask(RecordedRequest request) {
        String id = Multipart.text(Multipart.parse(request), "id");
        if (id == null || masks.remove(id) == null) {
            return json(200, failure("unknown id: " + id));
        }
        return json(200, "{\"success\":true}");
    }

    /** PNG with MASK_COLOR where the picture differs from its top-left pixel, transparent elsewhere. */
    static byte[] makeMask(BufferedImage image) throws IOException {
        int border = image.getRGB(0, 0);
        BufferedImage mask = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                boolean person = differs(image.getRGB(x, y), border);
                mask.setRGB(x, y, person ? MASK_COLOR : 0x00000000);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(mask, "png", out);
        return out.toByteArray();
    }

    private static boolean differs(int a, int b) {
        for (int shift = 0; shift <= 16; shift += 8) {
            int ca = (a >> shift) & 0xFF;
            int cb = (b >> shift) & 0xFF;
            if (Math.abs(ca - cb) > TOLERANCE) {
                return true;
            }
        }
        return false;
    }

    private static String failure(String message) {
        return "{\"success\":false,\"errorMessage\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }

    /** Minimal multipart/form-data reader: part name -> raw bytes. */
    static final class Multipart {

        /** name="..." but not filename="...". */
        private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

        static Map<String, byte[]> parse(RecordedRequest request) {
            Map<String, byte[]> parts = new HashMap<>();
            String contentType = request.getHeader("Content-Type");
            int at = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (at < 0) {
                return parts;
            }
            // The multipart standard treats parameter names without regard to case, but here only
            // a lower-case "boundary=" is found. Every quote mark is then removed from the value,
            // not only the surrounding pair.
            String boundary = contentType.substring(at + "boundary=".length());
            int semicolon = boundary.indexOf(';');
            if (semicolon >= 0) {
                boundary = boundary.substring(0, semicolon);
            }
            boundary = boundary.trim().replace("\"", "");
            byte[] body = request.getBody().readByteArray();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int partStart = start + delimiter.length;
                // "--" right after a delimiter closes the body.
                if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                    break;
                }
                int next = indexOf(body, delimiter, partStart);
                if (next < 0) {
                    break;
                }
                int headersEnd = indexOf(body, headerEnd, partStart);
                if (headersEnd >= 0 && headersEnd < next) {
                    String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.ISO_8859_1);
                    String name = partName(headers);
                    int contentStart = headersEnd + headerEnd.length;
                    // The standard puts a CRLF before every delimiter; here those two bytes are
                    // dropped from the content without being checked.
                    int contentEnd = next - 2; // the CRLF before the next delimiter
                    if (name != null && contentEnd >= contentStart) {
                        byte[] content = new byte[contentEnd - contentStart];
                        System.arraycopy(body, contentStart, content, 0, content.length);
                        // The standard allows several parts with one name (for example several
                        // files), but the map keeps only the last part of each name.
                        parts.put(name, content);
                    }
                }
                start = next;
            }
            return parts;
        }

        static String text(Map<String, byte[]> parts, String name) {
            byte[] value = parts.get(name);
            return value == null ? null : new String(value, StandardCharsets.UTF_8).trim();
        }

        private static String partName(String headers) {
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    Matcher matcher = NAME.matcher(line);
                    return matcher.find() ? matcher.group(1) : null;
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
