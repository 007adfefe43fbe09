// Stand-in written for this project, replacing the com.androidnetworking (Fast Android
// Networking) library: only file downloads, done with OkHttp.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public final class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** A download of url into dirPath/fileName; call build() and then startDownload(listener). */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}
