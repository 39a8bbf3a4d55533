/*
 * Button handler for the remove prompt; it opens the system uninstall screen for this app's own
 * package.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import net.renrira.launcher.theme.ic.ThemesActivity;

/** OK starts the uninstaller for this package; Cancel only closes. */
public class RemoveDialogListener implements DialogInterface.OnClickListener {
    private ThemesActivity activity;

    public RemoveDialogListener(ThemesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than positive does nothing, so the same listener can serve both
        // buttons.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            activity.startActivity(new Intent(Intent.ACTION_DELETE, uri));
        }
    }
}
