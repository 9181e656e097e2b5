package com.sytevel.selfscan.internal;

/**
 * When used by downloadAsynchronous, both callbacks run on its worker thread, not on the caller's
 * thread.
 */
public interface DownloadListener {
    /**
     * Called upon successful download
     * @param fileDownloader The file downloader that successfully downloaded.
     * @param donwloadedFileName The name of the file that was downloaded.
     */
    void fileDownloadSucceeded(FileDownloader fileDownloader, String donwloadedFileName);

    /**
     * Called upon failed download.
     * @param fileDownloader The file downloader that failed to download.
     */
    void fileDownloadFailed(FileDownloader fileDownloader);
}
