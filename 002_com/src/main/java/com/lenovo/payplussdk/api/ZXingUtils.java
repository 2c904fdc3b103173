/*
 * Renders text as a QR-code bitmap with the white border trimmed off, and can draw a logo over the
 * centre of such a bitmap. createQRImage encodes with ZXing, trims through deleteWhite, then
 * paints black and white ARGB pixels. addLogo scales a logo to a fifth of the code's width. Both
 * methods return null on null or failing input instead of throwing.
 */
package com.lenovo.payplussdk.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class ZXingUtils {

	/**
	 * 生成二维码
	 */
	public static Bitmap createQRImage(String content, int width, int height) {
		try {
			// Null or empty content returns null before encoding.
			if (content == null || "".equals(content)) {
				return null;
			}
			if (content.length() <= 0) {
				return null;
			}
			// 配置参数
			Hashtable hints = new Hashtable();

			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(content,
					BarcodeFormat.QR_CODE, width, height, hints);
			// 去掉白边后逐个像素生成二维码图片
			BitMatrix bm1 = deleteWhite(bitMatrix);
			int w = bm1.getWidth();
			int h = bm1.getHeight();
			// Pixels are stored row by row at y*w+x; with w=3, the pixel at x=1, y=2 sits at index
			// 7.
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if (bm1.get(x, y)) {
						pixels[y * w + x] = 0xff000000;
					} else {
						pixels[y * w + x] = 0xffffffff;
					}
				}
			}

			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static BitMatrix deleteWhite(BitMatrix matrix) {
		// The rectangle is {left, top, width, height}. For {10, 10, 180, 180} the result is 181 by
		// 181, copied from (10,10) onward.
		int[] rec = matrix.getEnclosingRectangle();
		int resWidth = rec[2] + 1;
		int resHeight = rec[3] + 1;

		BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
		resMatrix.clear();
		for (int i = 0; i < resWidth; i++) {
			for (int j = 0; j < resHeight; j++) {
				if (matrix.get(i + rec[0], j + rec[1]))
					resMatrix.set(i, j);
			}
		}
		return resMatrix;
	}

	/**
	 * 给二维码图片添加Logo
	 */
	public static Bitmap addLogo(Bitmap srcBitmap, Bitmap logoBitmap) {
		if (srcBitmap == null) {
			return null;
		}

		if (srcBitmap != null && logoBitmap != null) {
			int srcWidth = srcBitmap.getWidth();
			int srcHeight = srcBitmap.getHeight();
			int logoWidth = logoBitmap.getWidth();
			int logoHeight = logoBitmap.getHeight();

			if (srcWidth == 0 || srcHeight == 0) {
				return null;
			}

			if (logoWidth == 0 || logoHeight == 0) {
				return srcBitmap;
			}

			// Logo缩放为二维码宽度的1/5
			float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
			Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight,
					Bitmap.Config.ARGB_8888);
			try {
				Canvas canvas = new Canvas(bitmap);
				// 先把原始的二维码，绘制在空的画布上
				canvas.drawBitmap(srcBitmap, 0, 0, null);

				// Scaling around the centre, then drawing the logo centred in unscaled
				// coordinates, keeps it centred. The 250px logo at x 125 to 375 lands at 200 to
				// 300, so it is 100px wide.
				canvas.scale(scaleFactor, scaleFactor, srcWidth / 2,
						srcHeight / 2);
				// 然后把logo绘制在原始二维码的中心点
				canvas.drawBitmap(logoBitmap, (srcWidth - logoWidth) / 2,
						(srcHeight - logoHeight) / 2, null);

				canvas.save();
				canvas.restore();

			} catch (Exception e) {
				// Any drawing exception returns null instead of a partial image.
				bitmap = null;
				e.getStackTrace();
			}

			return bitmap;
		}

		// A null logo returns the source bitmap unchanged.
		return srcBitmap;
	}
}
