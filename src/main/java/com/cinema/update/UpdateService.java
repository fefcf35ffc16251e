/*
 * Started service that downloads an installer package from the updateUrl extra on a background
 * thread, then on the main thread either opens the system package installer for the file or shows
 * a failure toast, and stops itself for that start id. A missing or empty URL stops the service at
 * once.
 */
package com.cinema.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.base.BaseApplication;
import com.utils.NetUtil;
import com.utils.T;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 下载updateUrl指向的安装包到BaseApplication.UPDATE_PATH，完成后交给系统安装程序
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String updateUrl = intent == null ? null : intent.getStringExtra("updateUrl");
		if (updateUrl == null || updateUrl.length() == 0) {
			// stopSelf(startId) stops only if this is the latest start, so a download begun by a
			// later start keeps the service alive.
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final File file = download(updateUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (file != null) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							// Needed because the installer activity is started from a service
							// rather than an activity.
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
						} else {
							T.showShort(UpdateService.this, "更新下载失败，请检查网络");
						}
						stopSelf(startId);
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	/** 下载到UPDATE_PATH，文件名取URL最后一段；失败返回null */
	private File download(String updateUrl) {
		// Example: a URL whose path ends in /files/app.apk saves as app.apk; a URL with no path
		// segment falls back to update.apk.
		String name = Uri.parse(updateUrl).getLastPathSegment();
		File dir = new File(BaseApplication.UPDATE_PATH);
		dir.mkdirs();
		File file = new File(dir, name == null || name.length() == 0 ? "update.apk" : name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean done = NetUtil.download(updateUrl, out);
			out.close();
			if (done)
				return file;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, including a false result from NetUtil.download, deletes the partial file
		// and returns null.
		file.delete();
		return null;
	}
}
