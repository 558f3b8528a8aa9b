/*
 * Runs subclass work off the main thread through AsyncTask, then calls onSuccess on the main
 * thread only if the activity still exists and is not finishing.
 */
package velbeto.dribbbleapp.queue.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class SimpleBackgroundTask extends
		AsyncTask<Void, Void, Integer> {

	/**
	 * Held weakly so a pending task does not keep the activity in memory.
	 */
	WeakReference<Activity> weakActivity;

	public SimpleBackgroundTask(Activity activity) {
		weakActivity = new WeakReference<Activity>(activity);
	}

	@Override
	protected Integer doInBackground(Void... ignored) {
		onRun();
		return 0;
	}

	private boolean canContinue() {
		final Activity activity = weakActivity.get();
		return activity != null && !activity.isFinishing();

	}

	@Override
	protected void onPostExecute(Integer result) {
		if (canContinue()) {
			onSuccess(result);
		}
	}

	protected abstract void onRun();

	protected abstract void onSuccess(Integer result);

}
