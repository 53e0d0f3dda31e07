package unnamed;

public interface ProgressListener {

	void onComplete();

	/**
	 * onProgress takes total before current; mind the argument order.
	 */
	void onProgress(long total, long current);

}
