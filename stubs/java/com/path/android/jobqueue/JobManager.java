// Stand-in for the job queue library (com.path.android.jobqueue): an in-memory priority queue run by a small thread pool.
package com.path.android.jobqueue;

import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Waiting jobs are kept highest priority first, in order of adding within one priority. A job
 * whose group has a running job waits. Adding and cancelling happen at once on the caller's
 * thread, so they keep the caller's order; jobs run on the consumer threads.
 */
public class JobManager {
    /**
     * Every job gets this one limit here, while in the library a job sets its own limit through
     * getRetryLimit(), which defaults to 20.
     */
    private static final int RETRY_LIMIT = 20;

    private final Object mLock = new Object();
    private final List<Job> mQueue = new ArrayList<Job>();
    private final Set<String> mRunningGroups = new HashSet<String>();
    private final Configuration mConfig;
    private boolean mRunning = true;
    private int mConsumers;
    private int mIdleConsumers;

    /**
     * The context is ignored, so every job lives only in memory and none outlives the process,
     * whereas the library keeps persistent jobs in an SQLite store.
     */
    public JobManager(Context context, Configuration config) {
        mConfig = config;
    }

    public void addJobInBackground(Job job) {
        synchronized (mLock) {
            enqueue(job);
        }
        job.onAdded();
        log("added %s, priority %s", job.getClass().getSimpleName(), job.mParams.mPriority);
    }

    /** Removes the waiting jobs whose tags match and calls their onCancel. */
    public void cancelJobsInBackground(CancelResult.AsyncCancelCallback callback, TagConstraint constraint, String... tags) {
        List<String> wanted = Arrays.asList(tags);
        List<Job> cancelled = new ArrayList<Job>();
        synchronized (mLock) {
            for (Iterator<Job> it = mQueue.iterator(); it.hasNext(); ) {
                Job job = it.next();
                Set<String> jobTags = job.mParams.mTags;
                if (constraint == TagConstraint.ALL ? jobTags.containsAll(wanted) : !Collections.disjoint(jobTags, wanted)) {
                    it.remove();
                    cancelled.add(job);
                }
            }
        }
        for (Job job : cancelled) {
            job.onCancel();
        }
        log("cancelled %s jobs tagged %s", cancelled.size(), wanted);
        if (callback != null) {
            // The result handed over carries no job lists, unlike the library's CancelResult,
            // which reports the cancelled jobs and the ones it failed to cancel.
            callback.onCancelled(new CancelResult());
        }
    }

    /** Drops every waiting job. Running jobs finish. */
    public void clear() {
        synchronized (mLock) {
            mQueue.clear();
        }
    }

    /** Consumers take no new job until start(). Running jobs finish. */
    public void stop() {
        synchronized (mLock) {
            mRunning = false;
        }
    }

    public void start() {
        synchronized (mLock) {
            mRunning = true;
            wakeConsumers();
        }
    }

    // Called with mLock held.
    private void enqueue(Job job) {
        int i = 0;
        while (i < mQueue.size() && mQueue.get(i).mParams.mPriority >= job.mParams.mPriority) {
            i++;
        }
        mQueue.add(i, job);
        wakeConsumers();
    }

    // Called with mLock held. Adds a consumer while there is more ready work than the consumers
    // take (loadFactor jobs each), up to maxConsumerCount.
    private void wakeConsumers() {
        mLock.notifyAll();
        int ready = countReady();
        if (ready > mIdleConsumers && mConsumers < mConfig.getMaxConsumerCount()
                && (mConsumers == 0 || ready > mConsumers * mConfig.getLoadFactor())) {
            mConsumers++;
            Thread thread = new Thread(new Consumer(), "job-consumer-" + mConsumers);
            thread.setDaemon(true);
            thread.start();
        }
    }

    // Called with mLock held.
    private int countReady() {
        if (!mRunning) {
            return 0;
        }
        int count = 0;
        for (Job job : mQueue) {
            if (job.mParams.mGroupId == null || !mRunningGroups.contains(job.mParams.mGroupId)) {
                count++;
            }
        }
        return count;
    }

    // Called with mLock held.
    private Job takeNext() {
        if (!mRunning) {
            return null;
        }
        for (Iterator<Job> it = mQueue.iterator(); it.hasNext(); ) {
            Job job = it.next();
            String group = job.mParams.mGroupId;
            if (group == null || !mRunningGroups.contains(group)) {
                it.remove();
                if (group != null) {
                    mRunningGroups.add(group);
                }
                return job;
            }
        }
        return null;
    }

    private void run(Job job) {
        boolean again = false;
        job.mRunCount++;
        try {
            job.onRun();
            log("finished %s", job.getClass().getSimpleName());
        } catch (Throwable t) {
            CustomLogger logger = mConfig.getCustomLogger();
            if (logger != null) {
                logger.e(t, "%s failed, run %s", job.getClass().getSimpleName(), job.mRunCount);
            }
            again = job.mRunCount < RETRY_LIMIT && job.shouldReRunOnThrowable(t);
            if (!again) {
                job.onCancel();
            }
        }
        synchronized (mLock) {
            if (job.mParams.mGroupId != null) {
                mRunningGroups.remove(job.mParams.mGroupId);
            }
            if (again) {
                enqueue(job);
            } else {
                wakeConsumers();
            }
        }
    }

    private void log(String text, Object... args) {
        CustomLogger logger = mConfig.getCustomLogger();
        if (logger != null && logger.isDebugEnabled()) {
            logger.d(text, args);
        }
    }

    private class Consumer implements Runnable {
        @Override
        public void run() {
            while (true) {
                Job job;
                synchronized (mLock) {
                    long keepAliveUntil = System.currentTimeMillis() + mConfig.getConsumerKeepAlive() * 1000L;
                    while ((job = takeNext()) == null) {
                        long left = keepAliveUntil - System.currentTimeMillis();
                        if (left <= 0 && mConsumers > mConfig.getMinConsumerCount()) {
                            mConsumers--;
                            return;
                        }
                        mIdleConsumers++;
                        try {
                            mLock.wait(left > 0 ? left : mConfig.getConsumerKeepAlive() * 1000L);
                        } catch (InterruptedException e) {
                            mIdleConsumers--;
                            mConsumers--;
                            return;
                        }
                        mIdleConsumers--;
                    }
                }
                JobManager.this.run(job);
            }
        }
    }
}
