/*
 * Downloads a URL into a private file of the given context, either on the calling thread or on a
 * new thread that reports to a DownloadListener. An address ending in ".zip" in any case is
 * unzipped while it streams, and only entries whose names end in ".db3" are written. Any other
 * address is saved whole. The static helpers check for or delete a file by name, using the
 * context's file directory when a context is given.
 */
package com.sytevel.selfscan.internal;

import android.annotation.SuppressLint;
import android.content.Context;

import com.sytevel.selfscan.helpers.logger.MDCLogger;
import com.sytevel.selfscan.helpers.logger.MDCLoggerLevel;
import com.sytevel.selfscan.helpers.logger.RemoteLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.ByteArrayBuffer;

public class FileDownloader {

    /**
     * Without a context nothing is deleted, yet true is returned.
     */
    public static boolean deleteFile(Context context, String fileName) {
        if (context != null) {
            return context.getFileStreamPath(fileName).delete();
        } else {
            return true;
        }
    }

    public static boolean fileExists(Context context, String fileName) {
        if (context != null) {
            return context.getFileStreamPath(fileName).exists();
        } else {
            // Without a context the name is an ordinary path, resolved against the working
            // directory when relative.
            File f = new File(fileName);

            return f.exists();
        }
    }

    @SuppressLint("DefaultLocale")
    public void download(String downloadAddress, String downloadTo, Context context) throws IOException {
        final String ZIP_FILE_EXTENSION = ".zip";

        // The whole address is tested, so "…/db.zip?x=1" does not end in ".zip" and is saved as a
        // plain file.
        boolean isZipFile = downloadAddress.toLowerCase().endsWith(ZIP_FILE_EXTENSION);

        URL url = new URL(downloadAddress);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        // Any setup of the connection has to happen here, before getInputStream opens it.
        AuthorizationHelper.setupAuthorizationIfNeeded(urlConnection);

        if (isZipFile) {
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(urlConnection.getInputStream()));

            ZipEntry ze = null;

            while ((ze = zipInputStream.getNextEntry()) != null) {
                if (ze.getName().toLowerCase().endsWith(".db3")) {
                    byte data[] = new byte[1024];

                    // Each matching entry reopens downloadTo in MODE_PRIVATE, which overwrites it,
                    // so with several ".db3" entries only the last one remains.
                    FileOutputStream fileOutputStream = context.openFileOutput(downloadTo, Context.MODE_PRIVATE);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, data.length);

                    int count = 0;

                    // On a ZipInputStream, read returns -1 at the end of the current entry, so
                    // this loop copies just that entry.
                    while ((count = zipInputStream.read(data, 0, data.length)) != -1) {
                        bufferedOutputStream.write(data, 0, count);
                    }

                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    fileOutputStream.close();
                }
            }

            zipInputStream.close();
        } else {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());

            // The whole body is read into memory one byte at a time, starting from a capacity of
            // 50, and the file is opened only afterwards, so a read that fails partway leaves an
            // existing file untouched.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);

            int current = 0;

            while ((current = bufferedInputStream.read()) != -1) {
                baf.append(current);
            }
            bufferedInputStream.close();

            FileOutputStream fileOutputStream = context.openFileOutput(downloadTo, Context.MODE_PRIVATE);

            fileOutputStream.write(baf.toByteArray());
            fileOutputStream.close();
        }

        // Reached only after every write has finished; an exception skips both log lines.
        MDCLogger.log("Downloading offline database succeeded", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
        RemoteLogger.sharedInstance().log("Downloading offline database succeeded");
    }

    /**
     * Returns at once; the delegate is called on the new thread, not on the caller's.
     */
    public void downloadAsynchronous(final String downloadAddress, final String downloadTo, final Context context, final DownloadListener delegate) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(downloadAddress, downloadTo, context);

                    delegate.fileDownloadSucceeded(FileDownloader.this, downloadTo);
                } catch (Exception e) {
                    String msg = "Downloading offline database failed with error: " + e;

                    MDCLogger.log(msg, MDCLoggerLevel.MDCLOGGERLEVELERROR);
                    RemoteLogger.sharedInstance().log(msg);

                    delegate.fileDownloadFailed(FileDownloader.this);
                }
            }
        });

        thread.start();
    }
}
