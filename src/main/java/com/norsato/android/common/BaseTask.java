package com.norsato.android.common;

import android.os.AsyncTask;

/**
 * The base of the app's background tasks: work in doInBackground, results on the main thread.
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
