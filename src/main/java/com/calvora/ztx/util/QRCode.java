package com.calvora.ztx.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class QRCode {

	/** Side in dp used when the ImageView has not been laid out yet. */
	private static final int DEFAULT_SIZE_DP = 300;

	/**
	 * Draws text as a black-on-white QR code into iv, sized to the view when it has been laid out.
	 * Must run on the UI thread. Empty text clears the image, since a QR code needs content.
	 */
	public static void createQRCode(String text, ImageView iv) {
		if (iv == null) {
			return;
		}
		if (text == null || text.length() == 0) {
			iv.setImageBitmap(null);
			return;
		}
		int size = Math.min(iv.getWidth(), iv.getHeight());
		if (size <= 0) {
			size = Math.max(iv.getWidth(), iv.getHeight());
		}
		if (size <= 0) {
			size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP,
					iv.getResources().getDisplayMetrics());
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				int offset = y * width;
				for (int x = 0; x < width; x++) {
					pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			iv.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
