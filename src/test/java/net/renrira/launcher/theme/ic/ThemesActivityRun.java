/*
 * Drives a full ThemesActivity start under Robolectric and prints the title, info text and slide
 * count. It then draws the window's decor view into a bitmap and saves it as a PNG.
 */
package net.renrira.launcher.theme.ic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app: mvn test -Dtest=ThemesActivityRun; the screen goes to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesActivityRun {
    @Test
    public void run() throws Exception {
        // setupActivity takes the activity to resumed and visible, so the window has a size to
        // draw.
        ThemesActivity activity = Robolectric.setupActivity(ThemesActivity.class);
        System.out.println("Title: " + activity.views.titleView.getText());
        System.out.println("Info: " + activity.views.infoView.getText());
        System.out.println("Preview slides: " + activity.views.slideView.getChildCount());
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels need the NATIVE graphics mode set on the class.
        screen.draw(new Canvas(bitmap));
        // The target folder must exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
