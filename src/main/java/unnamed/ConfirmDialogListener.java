/*
 * Handles the download prompt's button, flagging the download as running and starting it through
 * ThemesActivity.
 */
package unnamed;

import android.content.DialogInterface;

import net.renrira.launcher.theme.ic.ThemesActivity;

/** OK starts the download unless one is already running, when it only closes. */
public class ConfirmDialogListener implements DialogInterface.OnClickListener {
    private ThemesActivity activity;
    private boolean alreadyDownloading;

    public ConfirmDialogListener(ThemesActivity activity, boolean alreadyDownloading) {
        this.activity = activity;
        this.alreadyDownloading = alreadyDownloading;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not checked, so this listener belongs only on the positive button,
        // as PrefsUtil.showDialog places it.
        if (!alreadyDownloading) {
            ThemesActivity.setActivityDownloading(activity, true);
            ThemesActivity.startDownloadFor(activity);
        }
    }
}
