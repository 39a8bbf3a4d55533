package unnamed;

import android.content.DialogInterface;

import net.renrira.launcher.theme.ic.ThemesActivity;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    private ThemesActivity activity;

    public CancelDialogListener(ThemesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
