/*
 * Test content provider registered under the MediaStore authority. install writes the album
 * pictures as files, resets the shared lists, and installs the provider through Robolectric. query
 * builds cursors from the album list and records each one in cursors; call answers with a file
 * URI.
 */
package com.evnotix.selene;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media provider, for the screens that take or pick pictures: it registers the
 * files the camera is to write and lists the pictures of the album.
 */
public class DeviceMedia extends ContentProvider {
	/**
	 * Picture paths in album order; row i of a query gets _ID i+1.
	 */
	private static final List<String> album = new ArrayList<String>();
	/** Every list handed out, so that a test can see that the screens closed them. */
	public static final List<Cursor> cursors = new ArrayList<Cursor>();

	/** Installs the provider with these album pictures, written as small JPEG files. */
	public static void install(String... pictures) throws Exception {
		album.clear();
		cursors.clear();
		for (String path : pictures) {
			writePicture(path);
			album.add(path);
		}
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
	}

	public static void writePicture(String path) throws Exception {
		// Missing parent directories are created first.
		new File(path).getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// Whatever the method, the answer is a file URI for the path passed as arg, stored under
		// EXTRA_STREAM.
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// The columns follow the caller's projection exactly.
		MatrixCursor cursor = new MatrixCursor(projection);
		cursors.add(cursor);
		// Thumbnail queries get no rows, though their cursor is still recorded.
		if (uri.toString().contains("thumbnails")) {
			return cursor;
		}
		for (int i = 0; i < album.size(); i++) {
			Object[] row = new Object[projection.length];
			for (int c = 0; c < projection.length; c++) {
				// Only _ID and DATA are filled; any other requested column holds an empty string.
				// With two pictures and the projection {_id, _data}, the rows are ("1", first
				// path) and ("2", second path).
				row[c] = MediaStore.Images.Media._ID.equals(projection[c]) ? String.valueOf(i + 1)
						: MediaStore.Images.Media.DATA.equals(projection[c]) ? album.get(i) : "";
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
