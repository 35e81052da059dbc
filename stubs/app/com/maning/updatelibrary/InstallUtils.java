// Stand-in for the APK update library, which no registry serves: downloads the URL to the given path over HTTP,
// reports start, progress and the end on the main thread, and hands the file to the package installer.
// Written from the main screen's calls.
package com.maning.updatelibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class InstallUtils {

	public interface DownloadCallBack {
		void onStart();

		void onComplete(String path);

		void onLoading(long total, long current);

		void onFail(Exception e);

		/**
		 * This stub has no way to cancel a download and never calls cancle, unlike the library,
		 * whose cancleDownload call ends a running download through this callback.
		 */
		void cancle();
	}

	public interface InstallCallBack {
		void onSuccess();

		void onFail(Exception e);
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private String apkUrl;
	private String apkPath;
	private DownloadCallBack callBack;

	public static InstallUtils with(Context context) {
		return new InstallUtils();
	}

	public InstallUtils setApkUrl(String url) {
		apkUrl = url;
		return this;
	}

	/** Full path of the file to write. */
	public InstallUtils setApkPath(String path) {
		apkPath = path;
		return this;
	}

	public InstallUtils setCallBack(DownloadCallBack callBack) {
		this.callBack = callBack;
		return this;
	}

	public void startDownload() {
		final String path = apkPath;
		post(new Runnable() {
			public void run() {
				if (callBack != null) callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				try {
					download(path);
					post(new Runnable() {
						public void run() {
							if (callBack != null) callBack.onComplete(path);
						}
					});
				} catch (final Exception e) {
					post(new Runnable() {
						public void run() {
							if (callBack != null) callBack.onFail(e);
						}
					});
				}
			}
		}, "apk-download").start();
	}

	private void download(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
		try {
			if (conn.getResponseCode() / 100 != 2) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			final long total = conn.getContentLength();
			File file = new File(path);
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[16384];
				long current = 0, reported = 0;
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					current += n;
					if (current - reported >= Math.max(total / 100, 65536) || current == total) {
						reported = current;
						final long c = current;
						post(new Runnable() {
							public void run() {
								if (callBack != null) callBack.onLoading(total, c);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void post(Runnable r) {
		main.post(r);
	}

	/** Opens the installer on the file; from Android 7 the file goes through a FileProvider named <package>.fileprovider when the manifest has one. */
	public static void installAPK(Activity activity, String path, InstallCallBack callBack) {
		try {
			File file = new File(path);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri uri;
			if (Build.VERSION.SDK_INT >= 24) {
				uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
			} else {
				uri = Uri.fromFile(file);
			}
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			activity.startActivity(intent);
			if (callBack != null) callBack.onSuccess();
		} catch (Exception e) {
			if (callBack != null) callBack.onFail(e);
		}
	}
}
