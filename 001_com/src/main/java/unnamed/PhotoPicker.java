/*
 * Takes a head picture from the camera (request 5001) or the gallery (request 5002), then crops it
 * (request 5003). The camera and the crop both write to the fixed file given by tempUri(). A
 * gallery pick arrives as a content Uri; saveToTemp copies it into that same file. The caller's
 * onActivityResult must route the three request codes.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Head-picture helpers: camera (5001) or gallery (5002), then a crop (5003), all through one temp
 * image file.
 */
public class PhotoPicker {

	public static void showPickDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("设置头像")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes the full image straight to the temp file, so the
							// result intent carries no image data.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri());
							activity.startActivityForResult(intent, 5001);
						} else {
							// A gallery pick returns a content Uri, not a file. saveToTemp can
							// copy it into the temp file.
							activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 5002);
						}
					}
				}).show();
	}

	public static Uri tempUri() {
		// The file lies at the root of external storage. Each call returns the same path, so a new
		// photo overwrites the last one.
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "headpic_temp.jpg"));
	}

	public static void saveToTemp(Activity activity, Uri uri) {
		try (InputStream in = activity.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(tempUri().getPath())) {
			byte[] buffer = new byte[8192];
			int n;
			// read() returns -1 at the end of the stream, so the loop stops there. Any IOException
			// is only printed, and a partly written temp file can remain.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void cropPhoto(Activity activity, Uri uri, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// width and height serve both as the aspect ratio and as the output size; for example, 200
		// and 200 ask for a square 200×200 crop.
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		// With return-data false, the cropped image is written to the temp file given in
		// EXTRA_OUTPUT rather than returned in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri());
		activity.startActivityForResult(intent, 5003);
	}
}
