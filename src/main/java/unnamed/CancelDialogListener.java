package unnamed;

import android.content.DialogInterface;

import net.renrira.launcher.theme.ic.ThemesActivity;

/** Closes the dialog; the activity is taken only to match its caller. */
public class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(ThemesActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
