package unnamed;

import android.content.DialogInterface;

import net.renrira.launcher.theme.ic.ThemesActivity;

/** OK starts the download unless one is running already (flag), when it only closes. */
public class ConfirmDialogListener implements DialogInterface.OnClickListener {
    private ThemesActivity activity;
    private boolean flag;

    public ConfirmDialogListener(ThemesActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!flag) {
            ThemesActivity.setActivityDownloading(activity, true);
            ThemesActivity.startDownloadFor(activity);
        }
    }
}
