/*
 * Robolectric tests of ThemesActivity cover the preview screen, hand-offs to other launcher
 * activities, the shortcut, removal, and every apply and download path. Shadows control the
 * package manager, storage state, network and dialogs, and a local HTTP server serves the launcher
 * file. The main looper is idled by hand after clicks, so handler messages and runOnUiThread posts
 * run before the asserts. Download waits also sleep, because the download runs on real threads.
 */
package net.renrira.launcher.theme.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import net.renrira.launcher.theme.ptDreamWorldmenghuanshijie.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.DownloadServer;
import unnamed.DownloadCallback;
import unnamed.DownloadTask;
import unnamed.PrefsUtil;
import unnamed.ThemeInfo;

@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started only by the download test, and stopped after each test so the port is free again.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private ThemesActivity start() {
        return Robolectric.buildActivity(ThemesActivity.class).setup().get();
    }

    private void addActivity(String cls, Intent intent) {
        ResolveInfo info = new ResolveInfo();
        // Registers the activity so that lookups by component find it; when an intent is given,
        // that intent also resolves to it.
        info.activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("net.renrira.launcher", cls));
        if (intent != null) {
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        }
    }

    private static boolean isDotActive(ThemesActivity activity, int index) {
        // The first drawable state of a dot is state_active only for the selected dot.
        return activity.views.indicator.getChildAt(index).getDrawableState()[0] == android.R.attr.state_active;
    }

    private static void idle() {
        // Runs everything queued on the main looper, including posted handler messages.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog apply(ThemesActivity activity) {
        activity.findViewById(R.id.theme_apply_single).performClick();
        idle();
        // Returns the last dialog shown in this test, or null if none has been shown; it may be
        // older than this click.
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    private static String message() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static boolean progressShowing() {
        return ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    private static void assertDownloadEnded(ThemesActivity activity, BooleanSupplier done) throws Exception {
        // Polls up to 500 times at 20 ms, about 10 s in all, idling each time so posts from the
        // download threads run. The asserts run even if done never turns true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // A progress dialog must have been shown at some point and be closed now. The default of
        // true makes a missing isDownloading key fail.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        assertFalse(progressShowing());
        assertFalse(PrefsUtil.getBoolean(activity, "isDownloading", true));
    }

    @Test
    public void startShowsPreviewScreen() {
        ThemesActivity activity = start();
        assertEquals("Theme", activity.views.titleView.getText().toString());
        assertEquals("Theme author | 1.0", activity.views.infoView.getText().toString());
        // Three preview assets give three slides. At start only slides 0 and 1 have images, and
        // slide 2 is still empty.
        assertEquals(3, activity.views.slideView.getChildCount());
        assertNotNull(((ImageView) activity.views.slideView.getChildAt(1)).getDrawable());
        assertNull(((ImageView) activity.views.slideView.getChildAt(2)).getDrawable());
        assertEquals(3, activity.views.indicator.getChildCount());
        assertTrue(isDotActive(activity, 0));
        assertFalse(isDotActive(activity, 1));

        // ThemeInfo for a package that is not installed has no previews, and updateThumbnail(2)
        // must not throw with it. setup with -1 as its second argument leaves dot 0 inactive.
        activity.themeInfo = new ThemeInfo(activity, "no.previews");
        activity.updateThumbnail(2);
        activity.views.indicator.setup(3, -1, null);
        assertFalse(isDotActive(activity, 0));
    }

    @Test
    public void previewAppIsStartedInstead() {
        // An activity answering this main intent makes ThemesActivity hand off to the preview
        // action, with its own package as EXTRA_KEY_ID, and then finish.
        addActivity("Preview", new Intent("com.qihoo360.launcher.main"));
        // Only create is run, since the activity finishes during it.
        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class).create().get();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo360.launcher.theme.preview", intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra("EXTRA_KEY_ID"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launcherStartsLocalThemesWhenItHasThem() {
        String launcher = "net.renrira.launcher.Launcher";
        // With only the launcher's main activity present, the preview screen is shown as usual.
        addActivity(launcher, new Intent(Intent.ACTION_MAIN).setClassName("net.renrira.launcher", launcher));
        assertEquals(3, start().views.slideView.getChildCount());

        // Once LocalThemes is also present, creating the activity starts LocalThemes instead and
        // finishes.
        addActivity("net.renrira.launcher.theme.LocalThemes", null);
        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class).create().get();
        ComponentName started = shadowOf(activity).getNextStartedActivity().getComponent();
        assertEquals("net.renrira.launcher.theme.LocalThemes", started.getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipeAndDotsMoveTheSlides() {
        ThemesActivity activity = start();
        MySlideView2 slides = activity.views.slideView;
        // width/5 is under the quarter threshold, so the view settles back on slide 0. currentPage
        // is one more than the slide index.
        swipe(slides, slides.getWidth() / 5);
        assertEquals(1, activity.currentPage);
        // width/2 passes the threshold: the view moves to slide 1, scrollX becomes one width,
        // slide 2's image is loaded and dot 1 is active.
        swipe(slides, slides.getWidth() / 2);
        assertEquals(2, activity.currentPage);
        assertEquals(slides.getWidth(), slides.getScrollX());
        assertNotNull(((ImageView) slides.getChildAt(2)).getDrawable());
        assertTrue(isDotActive(activity, 1));
        assertFalse(isDotActive(activity, 0));

        // Tapping dot 0 goes through SlideCallback to snapToSlide(0).
        activity.views.indicator.getChildAt(0).performClick();
        assertEquals(1, activity.currentPage);
        assertEquals(0, slides.getScrollX());
        assertTrue(isDotActive(activity, 0));
    }

    private static void swipe(MySlideView2 slides, int distance) {
        // Starts 10 px from the right edge and moves left, so dx is positive and aims at the next
        // slide.
        int x = slides.getWidth() - 10;
        slides.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
        slides.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - distance, 50, 0));
        slides.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x - distance, 50, 0));
    }

    @Test
    public void firstStartInstallsShortcutOnce() {
        start();
        // The second start must not broadcast again, so the first-start record must outlive the
        // activity.
        start();
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
    }

    @Test
    public void removeAsksThenStartsUninstaller() {
        ThemesActivity activity = start();
        activity.findViewById(R.id.theme_remove).performClick();
        // Cancel starts nothing; OK opens the uninstaller for this package.
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.theme_remove).performClick();
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), intent.getData());
    }

    @Test
    public void applyDownloadsVerifiesAndInstallsLauncher() throws Exception {
        // Storage must read as mounted, or apply stops with a storage message, as the error test
        // shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = Files.createTempDirectory("server").toFile();
        Files.write(new File(folder, "launcher.apk").toPath(), new byte[20000]);
        // The apply path fetches R.string.launcher_url and its .md5 file, so this test passes only
        // if that URL names launcher.apk on this port.
        server = DownloadServer.start(folder, 8765);
        ThemesActivity activity = start();
        click(apply(activity), AlertDialog.BUTTON_POSITIVE);
        // The wait is done once the installer intent has been started.
        assertDownloadEnded(activity, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(PrefsUtil.getDownloadFile("launcher.apk")), intent.getData());
        // The verified checksum is stored for later applies.
        assertEquals(DownloadServer.md5(new byte[20000]), PrefsUtil.getString(activity, "last_downloading_checksum", "-1"));
    }

    @Test
    public void downloadErrorsEndTheDownloadingState() throws Exception {
        ThemesActivity activity = start();
        // Storage is not mounted by default, so the first apply ends with a message and no
        // downloading flag.
        click(apply(activity), AlertDialog.BUTTON_POSITIVE);
        assertEquals("The storage cannot be written.", message());
        assertFalse(PrefsUtil.getBoolean(activity, "isDownloading", true));

        // With storage mounted but nothing serving the URL, the attempt fails and the downloading
        // state ends without an installer start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(apply(activity), AlertDialog.BUTTON_POSITIVE);
        assertDownloadEnded(activity, () -> !PrefsUtil.getBoolean(activity, "isDownloading", true));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With no active network, apply ends with a message and the downloading flag stays off.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(apply(activity), AlertDialog.BUTTON_POSITIVE);
        assertEquals("No network connection.", message());
        assertFalse(PrefsUtil.getBoolean(activity, "isDownloading", true));

        ThemesActivity.setActivityDownloading(activity, true);
        File file = PrefsUtil.getDownloadFile("launcher.apk");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1});
        // A finished file whose checksum does not match is deleted, and through message 5 the
        // downloading state and its progress dialog end.
        new DownloadCallback(activity, new DownloadTask("", "bad", "launcher.apk"), activity).onFinished(file, true);
        assertDownloadEnded(activity, () -> !progressShowing());
        assertFalse(file.exists());
    }

    @Test
    public void applyAfterVerifiedDownloadInstallsAtOnce() throws Exception {
        // A file already in Downloads whose MD5 matches the stored checksum and name.
        File file = PrefsUtil.getDownloadFile("launcher.apk");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        PrefsUtil.putString(app, "last_downloading_checksum", DownloadServer.md5(new byte[] {1, 2, 3}));
        PrefsUtil.putString(app, "last_downloading_filename", "launcher.apk");
        ThemesActivity activity = start();
        // No dialog appears; apply opens the stored file for install at once.
        assertNull(apply(activity));
        assertEquals(Uri.fromFile(file), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void applyWhileDownloadingOnlyTellsSo() {
        PrefsUtil.putBoolean(app, "isDownloading", true);
        // A download stamp 5 s old no longer counts as running, so apply asks as usual.
        PrefsUtil.putLong(app, "last_downloading_timestamp", System.currentTimeMillis() - 5000);
        ThemesActivity activity = start();
        apply(activity);
        assertEquals("This theme needs the launcher. Download it now?", message());

        // A fresh stamp makes apply only say so, and OK then starts neither a progress dialog nor
        // the installer.
        PrefsUtil.putLong(app, "last_downloading_timestamp", System.currentTimeMillis());
        Dialog dialog = apply(activity);
        assertEquals("The launcher is already being downloaded.", message());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(progressShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resumeShowsRunningDownloadAgain() {
        PrefsUtil.putBoolean(app, "isDownloading", true);
        PrefsUtil.putLong(app, "last_downloading_timestamp", System.currentTimeMillis());
        ActivityController<ThemesActivity> controller = Robolectric.buildActivity(ThemesActivity.class).setup();
        // Pausing hides the progress dialog. Resuming shows it again only after the looper idles,
        // because it arrives through the handler.
        controller.pause();
        assertFalse(progressShowing());
        controller.resume();
        idle();
        assertTrue(progressShowing());
    }
}
