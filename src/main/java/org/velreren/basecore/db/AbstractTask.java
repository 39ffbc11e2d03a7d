package org.velreren.basecore.db;

/**
 * A database operation, run on the database thread by DbOperationWrapper; the callback, if any,
 * runs there after it.
 */
public abstract class AbstractTask {
    private final Runnable callback;

    public AbstractTask(Runnable callback) {
        this.callback = callback;
    }

    protected abstract void doInBackground();

    void run() {
        doInBackground();
        if (callback != null) {
            callback.run();
        }
    }
}
