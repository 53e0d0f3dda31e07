package com.alledor.dealinstr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos chosen for an instruction: their local paths (drr) and thumbnails (bmp), shared
 * between InstructionDetailActivity and DealInstruActivity.
 */
public class Bimp {

	public static List<String> drr = new ArrayList<String>();
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	/**
	 * Decodes the picture halved until both sides are at most 256 pixels.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = new FileInputStream(path)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		int sample = 1;
		while (options.outWidth / sample > 256 || options.outHeight / sample > 256) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try (InputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in, null, options);
		}
	}
}
