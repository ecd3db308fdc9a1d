/*
 * Holds a TaskExecutor for shared use, and the static initializer builds the single instance from
 * a TaskExecutor(10) and the main Looper when the class first loads.
 */
package app.install;

import android.os.Looper;

import app.executor.TaskExecutor;

public final class MainExecutor {
  public static final MainExecutor instance;
  public final TaskExecutor executor;

  static {
    TaskExecutor pool = new TaskExecutor(10);
    Looper mainLooper = Looper.getMainLooper();
    instance = new MainExecutor(pool, mainLooper);
  }

  public MainExecutor(TaskExecutor executor, Looper looper) {
    this.executor = executor;
  }
}
