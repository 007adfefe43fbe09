// Stand-in written for this project, replacing ANRequest of the com.androidnetworking library:
// a download request run by OkHttp on a background thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads into a temporary file next to the target and renames it on success, so a failed
 * download leaves no file at dirPath/fileName.
 */
public class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final File dir;
    private final String fileName;

    ANRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dir = new File(dirPath);
        this.fileName = fileName;
    }

    public void startDownload(final DownloadListener listener) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            reportError(mainThread, listener, new ANError(e));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reportError(mainThread, listener, new ANError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    save(response);
                } catch (IOException e) {
                    reportError(mainThread, listener, new ANError(e));
                    return;
                } catch (ANError e) {
                    reportError(mainThread, listener, e);
                    return;
                } finally {
                    response.close();
                }
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadComplete();
                    }
                });
            }
        });
    }

    private void save(Response response) throws IOException, ANError {
        if (!response.isSuccessful()) {
            throw new ANError("HTTP " + response.code() + " for " + url);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File target = new File(dir, fileName);
        File part = new File(dir, fileName + ".part");
        ResponseBody body = response.body();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("cannot move the download to " + target);
        }
    }

    private static void reportError(Handler mainThread, final DownloadListener listener, final ANError error) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public ANRequest build() {
            return new ANRequest(url, dirPath, fileName);
        }
    }
}
