/*
 * Runs an AsyncTask by passing the given parameters straight to the task's own execute method,
 * with nothing added.
 */
package com.valvifen.qrbarcodescanner.utils;

import android.os.AsyncTask;

/**
 * Default implementation of {@link AsyncTaskExecInterface}
 */
public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

    @Override
    public <T> void execute(AsyncTask<T, ?, ?> task, T... parameters) {
        task.execute(parameters);
    }
}
