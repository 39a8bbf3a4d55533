/*
 * Reads a theme package's label, version name, theme_author string and sorted preview asset paths
 * once, in the constructor. It uses the package manager and a context created for that package.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Label, author, version and preview assets of a theme package. */
public class ThemeInfo {
    private String themePackage;
    private String title;
    private String infoLeft;
    private String infoRight;
    private List<String> previewPaths;

    public ThemeInfo(Context context, String packageName) {
        themePackage = packageName;
        // One try covers every step. A missing package or theme_author string stops at that step
        // and leaves the later fields null, as with "no.previews" in the tests.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            title = info.applicationInfo.loadLabel(pm).toString();
            infoRight = info.versionName;
            Context themeContext = context.createPackageContext(packageName, 0);
            Resources res = themeContext.getResources();
            infoLeft = res.getString(res.getIdentifier("theme_author", "string", packageName));
            String[] names = themeContext.getAssets().list("preview");
            // Sorted by name, so "10.png" comes before "2.png".
            Arrays.sort(names);
            previewPaths = new ArrayList<String>();
            for (String name : names) {
                // Prefixed so that the path opens from the assets root.
                previewPaths.add("preview/" + name);
            }
        } catch (Exception e) {

        }
    }

    public String getTitle() {
        return title;
    }

    public String getInfoLeft() {
        return infoLeft;
    }

    public String getInfoRight() {
        return infoRight;
    }

    public String getThemePackage() {
        return themePackage;
    }

    public List<String> getPreviewPaths() {
        return previewPaths;
    }
}
