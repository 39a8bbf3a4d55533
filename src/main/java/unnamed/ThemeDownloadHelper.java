/*
 * Runs the copy on a new thread. After each written chunk, onProgress is posted to the UI thread,
 * and one onFinished call always follows.
 */
package unnamed;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Downloads a task's file off the main thread and reports to the callback on the main thread. */
public class ThemeDownloadHelper {
    public static void execute(final Activity activity, final DownloadTask task, final DownloadCallback callback) {
        new Thread() {
            @Override
            public void run() {
                File file = PrefsUtil.getDownloadFile(task.fileName);
                boolean done = false;
                InputStream in = null;
                OutputStream out = null;
                try {
                    // Creates the Downloads folder when it is missing; an existing file of that
                    // name is overwritten.
                    file.getParentFile().mkdirs();
                    in = new URL(task.url).openStream();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        // A 20000-byte file takes at least three reads of up to 8192 bytes, so it
                        // causes at least three posts.
                        activity.runOnUiThread(callback::onProgress);
                    }
                    done = true;
                } catch (Exception e) {

                } finally {
                    IoUtils.closeQuietly(in);
                    IoUtils.closeQuietly(out);
                }
                // A final copy of done for the lambda. On failure, a partial file stays for the
                // callback to delete.
                boolean success = done;
                activity.runOnUiThread(() -> callback.onFinished(file, success));
            }
        }.start();
    }
}
