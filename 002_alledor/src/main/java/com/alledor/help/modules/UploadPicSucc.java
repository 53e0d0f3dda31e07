package com.alledor.help.modules;

/**
 * Callback for a picture upload, reporting progress and then completion.
 */
public interface UploadPicSucc extends unnamed.ProgressListener {
	void onUploadPicSucc();
	/**
	 * Reports how many bytes have been written so far out of totalSize.
	 */
	void onUploading(long bytesWritten,long totalSize);

	/** ApiClient reports through ProgressListener; these hand on to the part 2 callbacks. */
	default void onComplete() {
		onUploadPicSucc();
	}

	default void onProgress(long total, long current) {
		onUploading(current, total);
	}
}
