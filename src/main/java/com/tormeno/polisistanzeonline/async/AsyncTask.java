package com.tormeno.polisistanzeonline.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread, then hands its result to onPostExecute, or what it threw
 * to onBackgroundError, on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final Executor executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract Result doInBackground(Params params);

    protected void onPostExecute(Result result) {
    }

    protected void onBackgroundError(Exception e) {
    }

    public void execute(Params params) {
        executor.execute(() -> {
            try {
                Result result = doInBackground(params);
                mainHandler.post(() -> onPostExecute(result));
            } catch (Exception e) {
                mainHandler.post(() -> onBackgroundError(e));
            }
        });
    }
}
