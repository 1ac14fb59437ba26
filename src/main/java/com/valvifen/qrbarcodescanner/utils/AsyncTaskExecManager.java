package com.valvifen.qrbarcodescanner.utils;

/**
 * Gives the {@link AsyncTaskExecInterface} that runs the app's AsyncTasks.
 */
public class AsyncTaskExecManager {

    public AsyncTaskExecInterface build() {
        return new DefaultAsyncTaskExecInterface();
    }
}
