// Stand-in for the job queue library (com.path.android.jobqueue): where the queue logs.
package com.path.android.jobqueue.log;

public interface CustomLogger {
    boolean isDebugEnabled();

    void d(String text, Object... args);

    void e(Throwable t, String text, Object... args);

    void e(String text, Object... args);
}
