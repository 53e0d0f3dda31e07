/*
 * Callback for reporting a task's progress as current out of total, then completion.
 */
package unnamed;

public interface ProgressListener {

	void onComplete();

	void onProgress(long total, long current);

}
