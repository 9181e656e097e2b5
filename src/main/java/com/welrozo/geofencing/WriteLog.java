/*
 * Appends timestamped lines to a text file in a folder on external storage. The constructor
 * creates the folder and file when they are absent and keeps the file in FileObj. Each updatelog
 * call then opens that file in append mode, writes the time, two spaces and the text, and closes
 * it.
 */
package com.welrozo.geofencing;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.appcelerator.kroll.common.Log;

public class WriteLog extends Activity {
	String FILENAME = "souqplanetlog.txt";
	String folderNam = "/souqplanetlog";
	private Context appContxt;
	private static final String TAG = "SOUQPLANET_LOG";
	File FileObj;

	public WriteLog(Context contxt) {
		Log.i(TAG, "Log file called");
		appContxt = contxt;

		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + folderNam);

		if (!myDir.exists()) {
			myDir.mkdir();
		}

		try {
			File file = new File(myDir, FILENAME);

			if (!file.exists())
				file.createNewFile();
			FileObj = file;

		} catch (Exception e) {
			// If creation fails, FileObj stays null, and each later updatelog call fails inside
			// its own try block and only logs.
			Log.i(TAG, e.getMessage());
		}
	}

	public void updatelog(String logStr) {
		BufferedWriter bW = null;
		try {
			Log.i(TAG,"updatelog called");
			// The true argument opens the file for appending, so earlier lines are kept.
			bW = new BufferedWriter(new FileWriter(FileObj, true));
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyy HH:mm:ss z");
			Date currentLocalTime = cal.getTime();
			String localTime = dateFormat.format(currentLocalTime);
			String newStr = localTime + "  " + logStr;
			Log.i(TAG,"newStr called : "+newStr);
			bW.write(newStr);
			bW.newLine();
			bW.flush();
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		} finally {
			// Closed on every path, so a failed write does not keep the file open.
			try {
				if (bW != null)
					bW.close();
			} catch (Exception e) {
				Log.i(TAG, e.getMessage());
			}
		}
	}
}
