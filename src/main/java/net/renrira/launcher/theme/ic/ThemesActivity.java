/*
 * Entry activity of a theme package that, on create and on every resume, hands off to an installed
 * preview activity or the launcher's local theme list, and otherwise builds its own preview
 * screen. That screen is a slide view with one ImageView per preview asset of the theme package,
 * plus a ScreenIndicator. Slide scrolls call goToPage, which decodes only the current page and its
 * neighbours into a five-slot bitmap cache. The apply button either opens a checksum-verified
 * downloaded file or shows a download dialog. Download state is kept in shared preferences and in
 * a progress dialog. The public static forwarders let the handler, listener and thread classes
 * reach private members.
 */
package net.renrira.launcher.theme.ic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.renrira.launcher.theme.ptDreamWorldmenghuanshijie.R;

import unnamed.AppInitializer;
import unnamed.CancelDialogListener;
import unnamed.ConfirmDialogListener;
import unnamed.DownloadCallback;
import unnamed.DownloadTask;
import unnamed.DownloadThread;
import unnamed.IoUtils;
import unnamed.PrefsUtil;
import unnamed.RemoveDialogListener;
import unnamed.SlideCallback;
import unnamed.SlideListener;
import unnamed.ThemeDownloadHelper;
import unnamed.ThemeHandler;
import unnamed.ThemeInfo;
import unnamed.ThemeViews;

public class ThemesActivity extends Activity implements SlideListener, View.OnClickListener{
    public ThemeViews views;
    public ThemeInfo themeInfo;
    /**
     * One-based: goToPage(0) sets it to 1.
     */
    public int currentPage = 1;
    public ProgressDialog progressDialog = null;

    private List<String> themePaths = null;
    /**
     * Parallel to bitmapIndexes: slot s holds the decoded bitmap for the page stored in
     * bitmapIndexes[s], and -1 marks an empty slot.
     */
    private Bitmap[] bitmapCache = new Bitmap[5];
    private int[] bitmapIndexes = new int[5];
    private List<ImageView> thumbnailViews = new ArrayList<ImageView>();
    /**
     * Mirrors the "isDownloading" preference that setDownloading writes.
     */
    private boolean downloading = false;
    private DownloadTask downloadTask;
    private boolean firstStart = false;

    /**
     * Receives message codes 0, 3 and 5 from this activity.
     */
    private Handler handler = new ThemeHandler(this);

    /**
     * These accessors take the activity as an argument and expose its private state and methods to
     * code that holds only a reference to it.
     */
    public static Handler getHandler(ThemesActivity activity) {
        return activity.handler;
    }
    public static void forwardThemeReady (ThemesActivity activity, String filename, Context c) {
        activity.onThemeReady(filename,c);
    }
    public static void setActivityDownloading(ThemesActivity activity, boolean isDownloading) {
        activity.setDownloading(isDownloading);
    }

    public static boolean isPackageDownloading(ThemesActivity activity, String pkgName) {
        return activity.hasRecentDownload(pkgName);
    }
    public static DownloadTask getDownloadTask (ThemesActivity activity) {
        return activity.downloadTask;
    }
    public static DownloadTask setDownloadTask (ThemesActivity activity, DownloadTask downloadTask) {
        activity.downloadTask = downloadTask;
        return downloadTask;
    }

    public static void startDownloadFor(ThemesActivity activity) {
        activity.startDownloadCheck();
    }
    public static void goToPageFor (ThemesActivity activity, int page) {
        activity.goToPage(page);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        launchTarget();

        //首次启动
        AppInitializer.init(getApplicationContext());
        // The default true makes a missing flag count as a first start, and it is stored as false
        // before onFirstStart runs, so it fires on the first launch only.
        firstStart = PrefsUtil.getBoolean(this, "FIRST_START_FLAG", true);
        if (firstStart) {
            PrefsUtil.putBoolean(this, "FIRST_START_FLAG", false);
            AppInitializer.onFirstStart();
        }
    }

    /**
     * Runs from both onCreate and onResume, so the hand-off is retried on every resume, and
     * setupUi rebuilds the screen each time. Message 3 is sent whichever branch is taken.
     */
    private void launchTarget() {
        if (isPreviewInstalled()) {
            launchPreview();
        } else if (isLauncherInstalled()) {
            launchLocalThemes();
        } else {
            setupUi();
        }

        handler.sendEmptyMessage(3);
    }

    private void launchLocalThemes() {
        try {
            ComponentName componentName = new ComponentName("net.renrira.launcher", "net.renrira.launcher.theme.LocalThemes");
            // Used only as an existence check: NameNotFoundException sends control to the catch,
            // which shows this activity's own UI instead.
            getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Finishing after the hand-off keeps this activity off the back stack.
            finish();
        } catch (PackageManager.NameNotFoundException e) {
            setupUi();
        }
    }

    private void launchPreview() {
        Intent intent = new Intent("com.qihoo360.launcher.theme.preview");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("REMOVE_WHEN_THE_ENTER_IN_CONFIGURATION_DISABLED", true);
        intent.putExtra("EXTRA_KEY_ID", getPackageName());
        startActivity(intent);
        finish();
    }

    private void setupUi() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.theme_preview);
        themeInfo = new ThemeInfo(this, getPackageName());
        // Every slot starts empty, so the first updateThumbnail for any page decodes it.
        for (int i = 0; i < 5; i++) {
            bitmapIndexes[i] = -1;
        }

        // Order matters: views must exist before the header and thumbnails bind to it, and
        // createThumbnailViews fills themePaths before initSlider reads its size.
        views = new ThemeViews(this);
        bindHeader();
        createThumbnailViews();
        initSlider();
        showContainer();
        postInitDone();
    }

    /**
     * Requires both the preview action and the launcher's main activity to resolve.
     */
    private boolean isLauncherReady() {
        return (isPreviewInstalled() && isLauncherInstalled());
    }

    private boolean isLauncherInstalled() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("net.renrira.launcher", "net.renrira.launcher.Launcher");
        return hasActivity(intent);
    }

    private boolean isPreviewInstalled() {
        Intent intent = new Intent("com.qihoo360.launcher.main");
        return hasActivity(intent);
    }

    private boolean hasActivity(Intent intent) {
        return !getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * "-1" is the default that means the key was never written. The stored file is reported as
     * ready only if its checksum matches.
     */
    private boolean hasVerifiedDownload() {
        String checksum = PrefsUtil.getString(this, "last_downloading_checksum", "-1");
        String filePath = PrefsUtil.getString(this, "last_downloading_filename", "-1");
        if ("-1".equals(checksum) || "-1".equals(filePath)) {
            return false;
        } else {
            File localFile = PrefsUtil.getDownloadFile(filePath);
            return IoUtils.verifyChecksum(localFile, checksum);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PrefsUtil.dismissDialog(progressDialog, this);
        progressDialog = null;
        // Bitmaps are released only when leaving for good and the pair of external apps is not
        // both present.
        if (isFinishing() && !isLauncherReady()) {
            recycleBitmaps();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        launchTarget();
    }

    /**
     * Empties the slide view and the view list, recycles each live cached bitmap and marks every
     * slot -1, so later updateThumbnail calls decode again.
     */
    private void recycleBitmaps() {
        views.slideView.clearSlides();
        thumbnailViews.clear();
        for (int i = 0; i < bitmapCache.length; i++) {
            bitmapIndexes[i] = -1;
            Bitmap bitmap = bitmapCache[i];
            if ((bitmap != null) && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmapCache[i] = null;
        }
    }

    protected void bindHeader() {
        views.titleView.setText(themeInfo.getTitle());
        // Shown as "left | right".
        views.infoView.setText(themeInfo.getInfoLeft() + " | " + themeInfo.getInfoRight());
    }

    /**
     * Creates one full-size ImageView per preview path, each with no bitmap; updateThumbnail fills
     * them on demand. A view's position in thumbnailViews matches its slide index.
     */
    protected void createThumbnailViews() {
        recycleBitmaps();
        themePaths = themeInfo.getPreviewPaths();
        if (themePaths != null) {
            for (int i = 0; i < themePaths.size(); i++) {
                ImageView image = new ImageView(this);
                thumbnailViews.add(image);
                views.slideView.addView(image, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
            }
        }
    }

    protected void initSlider(){
        // Page 0 is shown selected from the start.
        views.indicator.setup(themePaths.size(), 0, new SlideCallback(this));
    }

    protected void showContainer(){
        views.container.setVisibility(View.VISIBLE);
    }

    protected void postInitDone() {
        handler.sendEmptyMessage(0);
    }

    // Decoded previews share five cache slots, chosen by index % 5.
    public void updateThumbnail(int index) {
        // goToPage also asks for currentPage and currentPage - 2, which fall outside at the last
        // and first pages; those calls return here.
        if ((index < 0) || (index >= views.slideView.getChildCount())) {
            return;
        }
        Bitmap bitmap = bitmapCache[index % bitmapCache.length];
        int bitmapIndex = bitmapIndexes[index % bitmapCache.length];
        // Example: index 7 maps to slot 2. If that slot holds page 2, page 2's bitmap is recycled
        // and its view cleared before 7 is decoded. If it already holds 7, the cached bitmap is
        // reused, so at most five decoded previews exist at once.
        if (bitmapIndex != index) {
            if ((bitmap != null) && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (bitmapIndex != -1) {
                ImageView imageView = thumbnailViews.get(bitmapIndex);
                imageView.setImageBitmap(null);
            }
            bitmap = loadScaledBitmap(index);
            bitmapCache[index % bitmapCache.length] = bitmap;
            bitmapIndexes[index % bitmapCache.length] = index;
        }
        ImageView image = thumbnailViews.get(index);
        image.setImageBitmap(bitmap);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    protected Bitmap loadBitmap(int index) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            String path = themePaths.get(index);
            // Previews are read from the theme package's own assets through a package context. Any
            // failure (missing package, path or undecodable data) is swallowed and yields null.
            Context remoteContext = createPackageContext(themeInfo.getThemePackage(), 0);
            AssetManager assetManager = remoteContext.getAssets();
            try {
                inputStream = assetManager.open(path);
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                IoUtils.closeQuietly(inputStream);
            }
        } catch (Exception e) {

        }
        return bitmap;
    }

    private Bitmap loadScaledBitmap(int index){
        Bitmap originBitmap = loadBitmap(index);
        // loadBitmap returns null for a missing or undecodable preview; its slide stays empty.
        if (originBitmap == null) {
            return null;
        }
        // Only the copy scaled to 0.7 is kept; the full-size original is recycled at once.
        Bitmap scaledBitmap = PrefsUtil.scaleBitmap(this, originBitmap, 0.7f);
        originBitmap.recycle();
        return scaledBitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrefsUtil.dismissDialog(progressDialog, this);
        progressDialog = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.theme_apply_single:
                progressDialog = null;
                if (!isLauncherReady()) {
                    onApplyClicked();
                }
                break;
            case R.id.theme_remove:
                onRemoveClicked();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onSlideSelected(MySlideView2 view, int index) {

    }

    @Override
    public void onSlideScrolled(MySlideView2 view, int offset, int selectedIndex) {
        // Only a scroll reported with offset 4 changes the page.
        if (offset != 4) {
            return;
        }
        if ((selectedIndex >= 0) && (selectedIndex < view.getChildCount())) {
            goToPage(selectedIndex);
        }
    }

    /**
     * Example: index 3 sets currentPage to 4 and refreshes slides 3, 4 and 2, the selected page
     * and both neighbours. Three adjacent indexes always fall in distinct slots of five.
     */
    private void goToPage(int index) {
        currentPage = index + 1;
        updateThumbnail(currentPage - 1);
        updateThumbnail(currentPage);
        updateThumbnail(currentPage - 2);
        views.indicator.selectPage(index);
    }

    protected void onRemoveClicked() {
        RemoveDialogListener listener = new RemoveDialogListener(this);
        String title = getString(R.string.theme_remove);
        String confirm = getString(R.string.theme_confirm_remove);
        String ok = getString(android.R.string.ok);
        String cancel = getString(android.R.string.cancel);
        // The same listener handles both the confirm and the cancel button.
        PrefsUtil.showTwoButtonDialog(this, title, confirm, ok, listener, cancel, listener);
    }

    private void onApplyClicked() {
        // A verified download is opened straight away after the time is recorded. Otherwise one
        // dialog is shown whose title, message and button all switch on whether a download is
        // already running here or in any theme package.
        if (hasVerifiedDownload()) {
            setDownloading(false);
            PrefsUtil.putLong(this, "time", System.currentTimeMillis());
            String filename = PrefsUtil.getString(this, "last_downloading_filename", "-1");
            File file = PrefsUtil.getDownloadFile(filename);
            PrefsUtil.openDownloadedFile(this, file);
        } else {
            String title ;
            String ok;
            boolean alreadyDownloading = false;
            if ((isAnyPackageDownloading()) || (downloading)) {
                alreadyDownloading = true;
            }
            int titleId = R.string.download_launcher;
            if (alreadyDownloading) titleId = R.string.is_downloading;
            title = getString(titleId);

            int messageId = R.string.download_launcher_msg;
            if (alreadyDownloading) messageId = R.string.is_downloading_msg;
            String message = getString(messageId);

            int okId = R.string.theme_begin_download;
            if (alreadyDownloading) okId = android.R.string.ok;
            ok = getString(okId);

            PrefsUtil.showDialog(this, title, message, ok, new ConfirmDialogListener(this, alreadyDownloading), new CancelDialogListener(this));
        }
    }
    /**
     * Walks the matching activities from last to first and stops at the first package with a
     * recent download; an empty list gives false.
     */
    private boolean isAnyPackageDownloading() {
        Intent intent = new Intent();
        intent.setAction("net.renrira.launcher.theme.apk_action");
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
        int i = matches.size();
        boolean flag;
        for (i--; ; i--) {
            if (i < 0) {
                flag = false;
                break;
            }
            ActivityInfo activityInfo = matches.get(i).activityInfo;
            if (hasRecentDownload(activityInfo.packageName)) {
                flag = true;
                break;
            }
        }
        return flag;
    }
    // A download counts as running only if its timestamp is less than 4 seconds old.
    private boolean hasRecentDownload(String pkgName) {
        boolean flag;
        try {
            // Ignoring security is needed to read the other package's world-readable preferences.
            Context packageContext = createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
            // The preferences name is built from the package name. Example: isDownloading true
            // with a timestamp 3000 ms old counts as running, but 5000 ms does not. A missing
            // timestamp (-1) gives a huge difference, so it never counts.
            SharedPreferences sp = packageContext.getSharedPreferences("launcher_theme_" + PrefsUtil.toPrefsName(pkgName) + "_preferences", Context.MODE_WORLD_READABLE);
            flag = (sp != null) && (sp.getBoolean("isDownloading", false)) &&
                    ((System.currentTimeMillis() - sp.getLong("last_downloading_timestamp", -1L)) < 4000L);
        } catch (PackageManager.NameNotFoundException e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Checks storage first, then the network. Either failure shows an error, clears the
     * downloading state and sends message 5; only when both pass does the DownloadThread start.
     */
    private void startDownloadCheck(){
        if (!PrefsUtil.isStorageWritable()) {
            PrefsUtil.showMessage(this, this.getString(R.string.download_error), this.getString(R.string.download_error_not_writeable));
            setDownloading(false);
            handler.sendEmptyMessage(5);
            return;
        }
        if (!PrefsUtil.isNetworkAvailable(this)) {
            PrefsUtil.showMessage(this, this.getString(R.string.download_error), this.getString(R.string.download_checking_connection_failed));
            setDownloading(false);
            handler.sendEmptyMessage(5);
            return;
        }
        new DownloadThread(this).start();
    }

    private void onThemeReady(String filename, Context c) {
        // Without a prepared task, message 5 is sent instead of running the helper.
        if (downloadTask == null) {
            handler.sendEmptyMessage(5);
        } else {
            DownloadCallback downloadCallback = new DownloadCallback(this, this.downloadTask, c);
            ThemeDownloadHelper.execute(this, downloadTask, downloadCallback);
        }
    }

    /**
     * The flag goes to both the field and the preferences. Any open progress dialog is dismissed
     * before a new one is shown, so at most one is kept in progressDialog.
     */
    private void setDownloading(boolean isDownloading) {
        downloading = isDownloading;
        PrefsUtil.putBoolean(this, "isDownloading", isDownloading);
        if (isDownloading){
            PrefsUtil.dismissDialog(progressDialog, this);
            String title = this.getString(R.string.theme_begin_download);
            String message = this.getString(R.string.is_downloading);
            progressDialog = PrefsUtil.showProgressDialog(this, title, message, true, true);
        }
        else PrefsUtil.dismissDialog(progressDialog,this);
    }
}
