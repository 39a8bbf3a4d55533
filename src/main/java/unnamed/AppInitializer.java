/*
 * Keeps an application context and uses it to ask the home screen, by broadcast, to add a shortcut
 * that opens ThemesActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import net.renrira.launcher.theme.ic.ThemesActivity;
import net.renrira.launcher.theme.ptDreamWorldmenghuanshijie.R;

public class AppInitializer {
    /**
     * Set by init; onFirstStart needs it set first, or it fails on a null context.
     */
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    /** Puts a shortcut to ThemesActivity on the home screen. */
    public static void onFirstStart() {
        Intent launch = new Intent(context, ThemesActivity.class).setAction(Intent.ACTION_MAIN);
        // The broadcast is only a request; a home screen with no receiver for this action ignores
        // it.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
        shortcut.putExtra("duplicate", false);
        context.sendBroadcast(shortcut);
    }
}
