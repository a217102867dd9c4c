package com.calvora.ztx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the app on external storage: the folder is the app's own one
 * (getExternalFilesDir), or internal storage when no external storage is mounted.
 */
public class ExternalFileHelper {

	/** Longest side, in pixels, of an image compressed for upload. */
	private static final int MAX_IMAGE_SIDE = 1280;
	private static final int JPEG_QUALITY = 80;

	private static ExternalFileHelper helper;
	private static Context mContext;

	private ExternalFileHelper(Context c) {
		mContext = c;
	}

	public static ExternalFileHelper getInstance(Context c) {
		if (helper == null) {
			helper = new ExternalFileHelper(c);
		}
		return helper;
	}

	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static File getFolder() {
		File dir = null;
		if (mContext != null) {
			if (checkSDCard()) {
				dir = mContext.getExternalFilesDir(null);
			}
			if (dir == null) {
				dir = mContext.getFilesDir();
			}
		} else {
			// getInstance has not run yet; the temporary folder keeps callers from failing.
			dir = new File(System.getProperty("java.io.tmpdir", "/tmp"));
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Absolute path of fileName in the app folder; a null or empty name gives the folder itself.
	 */
	public static String getPath(String fileName) {
		File dir = getFolder();
		if (fileName == null || fileName.length() == 0) {
			return dir.getAbsolutePath();
		}
		return new File(dir, fileName).getAbsolutePath();
	}

	/**
	 * Upload bytes of an image file: scaled down to about MAX_IMAGE_SIDE, turned upright by its
	 * EXIF orientation and compressed as JPEG. A file that is not a JPEG, PNG, GIF, BMP or WebP
	 * image, or does not decode, is sent as it is.
	 */
	public static ByteArrayOutputStream compressImageFile(File file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String path = file.getAbsolutePath();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		if (isImageFile(file)) {
			BitmapFactory.decodeFile(path, opts);
		}
		if (opts.outWidth > 0 && opts.outHeight > 0) {
			int longSide = Math.max(opts.outWidth, opts.outHeight);
			int sample = 1;
			while (longSide / sample > MAX_IMAGE_SIDE) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			try {
				bitmap = BitmapFactory.decodeFile(path, opts);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			bitmap = rotateBitmapByDegree(bitmap, path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			bitmap.recycle();
			return out;
		}
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out;
	}

	/**
	 * True when the file starts like a JPEG, PNG, GIF, BMP or WebP image.
	 */
	private static boolean isImageFile(File file) {
		byte[] head = new byte[12];
		int len = 0;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int n;
			while (len < head.length && (n = in.read(head, len, head.length - len)) != -1) {
				len += n;
			}
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {in.close();} catch (IOException e) {e.printStackTrace();}
			}
		}
		if (len >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) {
			return true;
		}
		if (len >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
			return true;
		}
		if (len >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
			return true;
		}
		if (len >= 2 && head[0] == 'B' && head[1] == 'M') {
			return true;
		}
		return len >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
				&& head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P';
	}

	/**
	 * Returns the bitmap turned by the EXIF orientation of the file at path, or the same bitmap
	 * when the file has no rotation or cannot be read.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return bitmap;
		}
	}

	/**
	 * Saves the bitmap in the app folder, as JPEG when fileName ends in .jpg or .jpeg and as PNG
	 * otherwise. Returns the path, or null when writing failed.
	 */
	public static String saveBitmap(String fileName, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		String path = getPath(fileName);
		String lower = fileName == null ? "" : fileName.toLowerCase();
		boolean jpeg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {fos.close();} catch (IOException e) {e.printStackTrace();}
			}
		}
	}
}
