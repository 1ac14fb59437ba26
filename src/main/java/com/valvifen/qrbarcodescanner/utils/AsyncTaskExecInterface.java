package com.valvifen.qrbarcodescanner.utils;

import android.os.AsyncTask;

/**
 * Interface for AsyncTask execution
 */

public interface AsyncTaskExecInterface {

    /**
     * Executes AsyncTask
     *
     * @param task       AsyncTask
     * @param parameters Optional parameters
     */
    <T> void execute(AsyncTask<T, ?, ?> task, T... parameters);
}
