// Stand-in written for this project, replacing ANError of the com.androidnetworking library:
// the failure handed to DownloadListener.onError.
package com.androidnetworking.error;

public class ANError extends Exception {

    private static final long serialVersionUID = 1L;

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
