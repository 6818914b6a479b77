/*
 * Lets callers run an AsyncTask with typed arguments through a swappable execution strategy.
 */
package com.altavex.net.zxing;

import android.os.AsyncTask;

public abstract interface AsyncTaskExecInterface
{
  public abstract <T> void execute(AsyncTask<T, ?, ?> task, T... args);
}
