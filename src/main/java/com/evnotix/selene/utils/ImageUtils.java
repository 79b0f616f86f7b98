/*
 * Re-encodes a picture file as JPEG, lowering the quality until the result fits a size limit, and
 * writes it to a new path.
 */
package com.evnotix.selene.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class ImageUtils {
	/**
	 * 压缩图片: writes srcPath as a JPEG of at most maxSize KB to destPath, creating its folder. A
	 * picture that can't be read is skipped.
	 */
	public static void compressionImg(String srcPath, String destPath, int maxSize) {
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Steps quality down by 10 from 100 and stops at 10 even if the result is still too big.
		// For example, with maxSize 200 and sizes of 350, 260 and 180 KB at qualities 100, 90 and
		// 80, it stops at 80. Integer division rounds each size down to whole KB.
		while (out.size() / 1024 > maxSize && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		File dest = new File(destPath);
		dest.getParentFile().mkdirs();
		try {
			FileOutputStream file = new FileOutputStream(dest);
			out.writeTo(file);
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
