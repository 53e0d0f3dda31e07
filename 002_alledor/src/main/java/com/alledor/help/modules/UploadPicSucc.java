package com.alledor.help.modules;

/**
 * Callback for a picture upload, reporting progress and then completion.
 */
public interface UploadPicSucc {
	void onUploadPicSucc();
	/**
	 * Reports how many bytes have been written so far out of totalSize.
	 */
	void onUploading(long bytesWritten,long totalSize);
}
