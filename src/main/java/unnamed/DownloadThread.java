/*
 * Fetches the checksum file beside the launcher URL on a background thread, builds a DownloadTask
 * from it and posts THEME_READY with the file name to the activity's handler.
 */
package unnamed;

import android.os.Handler;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import net.renrira.launcher.theme.ic.ThemesActivity;
import net.renrira.launcher.theme.ptDreamWorldmenghuanshijie.R;

/** Asks the server for the launcher's checksum, then hands the task to the activity. */
public class DownloadThread extends Thread {
    private ThemesActivity activity;

    public DownloadThread(ThemesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String url = activity.getString(R.string.launcher_url);
        // Takes the last path segment: ".../launcher.apk" gives "launcher.apk".
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        DownloadTask task = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url + ".md5").openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Takes the first whitespace-separated token, so a "hash  name" line yields just
                // the hash.
                String checksum = new Scanner(connection.getInputStream()).next();
                task = new DownloadTask(url, checksum, fileName);
            }
        } catch (Exception e) {

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Runs on every path. The task stays null after a non-200 reply or any exception, and the
        // message is still sent.
        ThemesActivity.setDownloadTask(activity, task);
        Handler handler = ThemesActivity.getHandler(activity);
        handler.sendMessage(handler.obtainMessage(ThemeHandler.THEME_READY, fileName));
    }
}
