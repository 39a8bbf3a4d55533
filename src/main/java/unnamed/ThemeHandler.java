/*
 * Turns numbered messages into ThemesActivity calls on the main thread; DownloadThread and
 * DownloadCallback post to it from background work.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.renrira.launcher.theme.ic.ThemesActivity;

/** The activity's message loop: 0 UI built, 1 download checked, 3 started or resumed, 5 download ended. */
public class ThemeHandler extends Handler {
    public static final int THEME_READY = 1;
    private ThemesActivity activity;

    public ThemeHandler(ThemesActivity activity) {
        // Bound to the main looper, so messages sent from background threads run on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                ThemesActivity.goToPageFor(activity, 0);
                break;
            case THEME_READY:
                // obj is the file name String that DownloadThread attaches.
                ThemesActivity.forwardThemeReady(activity, (String) msg.obj, activity);
                break;
            case 3:
                // Shows the downloading state again only while this package still counts as
                // downloading.
                if (ThemesActivity.isPackageDownloading(activity, activity.getPackageName())) {
                    ThemesActivity.setActivityDownloading(activity, true);
                }
                break;
            case 5:
                ThemesActivity.setActivityDownloading(activity, false);
                break;
            default:
                break;
        }
    }
}
