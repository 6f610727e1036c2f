/*
 * Extracts the file at the given path with FileTools using the activity, then reports to the
 * callback on the activity's UI thread: success through a TaskRunnable, or any Exception through
 * an ErrorCallbackTask that carries it.
 */
package unnamed;

import android.app.Activity;

import java.io.File;

import ru.solvario.vpn.MainActivity;

public final class FileExtractTask implements Runnable {
    public final MainActivity activity;
    public final String path;
    public final MethodResult callback;

    public FileExtractTask(MainActivity activity, String path, MethodResult callback) {
        this.activity = activity;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        String path = this.path;
        MethodResult callback = this.callback;
        try {
            FileTools.extract(activity, new File(path));
            activity.runOnUiThread(new TaskRunnable(2, callback));
        } catch (Exception e) {
            // Only Exception is caught, so an Error thrown by the extraction leaves run without
            // reaching the callback.
            activity.runOnUiThread(new ErrorCallbackTask(0, callback, e));
        }
    }
}
