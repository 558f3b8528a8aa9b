// Stand-in for the job queue library (com.path.android.jobqueue): the outcome of a cancel.
package com.path.android.jobqueue;

public class CancelResult {
    public interface AsyncCancelCallback {
        void onCancelled(CancelResult cancelResult);
    }
}
