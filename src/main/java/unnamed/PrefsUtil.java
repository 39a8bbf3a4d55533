/*
 * Every preference accessor opens the same file by a name built from the package. Because of this,
 * flags, strings and timestamps written by the download classes are read back by the activity and
 * the tests. The other helpers keep no state: each call reads the environment or builds a fresh
 * dialog or intent.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Preferences, storage, network, bitmap and dialog helpers. The preferences are world readable
 * under the name other theme packages read in hasRecentDownload.
 */
public class PrefsUtil {
    public static String toPrefsName(String packageName) {
        // Dots become underscores: "a.b.c" gives "a_b_c".
        return packageName.replace('.', '_');
    }

    private static SharedPreferences getPrefs(Context context) {
        // For package "a.b" this is "launcher_theme_a_b_preferences".
        String name = "launcher_theme_" + toPrefsName(context.getPackageName()) + "_preferences";
        return context.getSharedPreferences(name, Context.MODE_WORLD_READABLE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() changes the in-memory values at once and writes to disk in the background, so an
        // immediate read sees the new value.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static File getDownloadFile(String name) {
        // The folder is not created here; ThemeDownloadHelper creates it before writing.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    public static boolean isStorageWritable() {
        // Only fully mounted storage counts; read-only or absent storage returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return (info != null) && info.isConnected();
    }

    public static Bitmap scaleBitmap(Context context, Bitmap bitmap, float widthShare) {
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthShare);
        // The width is a share of the screen, and the height keeps the aspect ratio. On a
        // 1080-pixel screen with a share of 0.5, a 400x800 bitmap becomes 540x1080. Multiplying
        // before dividing keeps int precision.
        int height = width * bitmap.getHeight() / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void openDownloadedFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // The APK MIME type routes the file to the package installer, and NEW_TASK lets the
        // installer start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void showDialog(Activity activity, String title, String message, String ok,
            DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        // The cancel label comes from the platform, so callers pass in only the OK text.
        String cancel = activity.getString(android.R.string.cancel);
        showTwoButtonDialog(activity, title, message, ok, confirmListener, cancel, cancelListener);
    }

    public static void showTwoButtonDialog(Activity activity, String title, String message,
            String ok, DialogInterface.OnClickListener okListener,
            String cancel, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(ok, okListener).setNegativeButton(cancel, cancelListener).show();
    }

    public static void showMessage(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static ProgressDialog showProgressDialog(Activity activity, String title, String message,
            boolean indeterminate, boolean cancelable) {
        return ProgressDialog.show(activity, title, message, indeterminate, cancelable);
    }

    public static void dismissDialog(Dialog dialog, Activity activity) {
        // A null dialog or one already hidden is left alone, so this can be called more than once.
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
