/*
 * Receives the download helper's progress and finish reports on the main thread and turns them
 * into stored state and the next step.
 */
package unnamed;

import android.content.Context;

import java.io.File;

import net.renrira.launcher.theme.ic.ThemesActivity;

/** Stamps a running download, then opens a verified file or drops a failed one. */
public class DownloadCallback {
    private ThemesActivity activity;
    private DownloadTask task;
    private Context context;

    public DownloadCallback(ThemesActivity activity, DownloadTask task, Context context) {
        this.activity = activity;
        this.task = task;
        this.context = context;
    }

    /**
     * Called for each chunk written; a fresh timestamp is what marks the download as still
     * running.
     */
    public void onProgress() {
        PrefsUtil.putLong(context, "last_downloading_timestamp", System.currentTimeMillis());
    }

    public void onFinished(File file, boolean success) {
        if (success && IoUtils.verifyChecksum(file, task.checksum)) {
            // Stored so that a later apply can install the file again without downloading it.
            PrefsUtil.putString(context, "last_downloading_checksum", task.checksum);
            PrefsUtil.putString(context, "last_downloading_filename", task.fileName);
            ThemesActivity.setActivityDownloading(activity, false);
            PrefsUtil.openDownloadedFile(activity, file);
        } else {
            file.delete();
            // Message 5 makes ThemeHandler clear the downloading state.
            ThemesActivity.getHandler(activity).sendEmptyMessage(5);
        }
    }
}
