/*
 * Saves a bitmap as a JPEG, under the name the caller gives, into a qrcode folder at the root of
 * external storage. It then broadcasts a media scan for the file so gallery apps can list it. The
 * result is whether compression succeeded; any IOException yields false.
 */
package com.renvenix.batterytest.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * 保存图片到外部存储的qrcode目录并通知媒体库扫描
	 *
	 * @param baseContext
	 * @param bitmap
	 * @param name
	 */
	public static boolean saveImageToGallery(Context baseContext, Bitmap bitmap, String name) {
		boolean isOK = false;
		String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "qrcode";
		File file = new File(appDir);
		if (!file.exists()) {
			file.mkdir();
		}
		File currentFile = new File(file, name);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(currentFile);
			// JPEG at quality 80. The name is used as given, so the caller supplies any extension,
			// and an existing file with that name is overwritten.
			isOK = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
			Uri uri = Uri.fromFile(currentFile);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			baseContext.sendBroadcast(intent);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		if (isOK) {
			return true;
		} else {
			return false;
		}
	}
}
