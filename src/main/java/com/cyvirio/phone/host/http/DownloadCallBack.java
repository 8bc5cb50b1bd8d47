package com.cyvirio.phone.host.http;

import java.io.File;

/**
 * Receives download progress percentages, an error message, or the finished file from
 * HttpHelper.downloadFile.
 */
public interface DownloadCallBack {
    void onProgress(int progress);

    void onError(String info);

    void onCompleted(File file);
}
