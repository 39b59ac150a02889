/*
 * Builds MainActivity in Robolectric's native graphics mode on a 360 by 640 dp screen and prints
 * the toolbar title and every drawer entry. It then draws the decor view into a bitmap written to
 * target/screenshot.png. Storage stats are registered before the activity is built, so its setup
 * finds them for the recording folder.
 */
package app.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.prilano.voicerecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import recorder.RecorderUtils;

import ui.drawer.DrawerItem;

/**
 * Starts the app in Robolectric, the host here: the real MainActivity is created and shown, its
 * toolbar title and drawer entries are printed, and the whole screen is saved as a PNG. As the
 * host, it gives a phone-sized screen and reports free space for the recording folder.
 * Run by README's start command; left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {
    @Test
    public void start() throws Exception {
        // 1 << 20 blocks in total, with 1 << 19 of them free and available, which is half the
        // volume.
        ShadowStatFs.registerStats(RecorderUtils.getRecordingDirectory(RuntimeEnvironment.getApplication()),
                1 << 20, 1 << 19, 1 << 19);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        System.out.println("Title: " + toolbar.getTitle());
        ListView drawer = activity.findViewById(R.id.nav_view);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("Drawer: " + ((DrawerItem) drawer.getAdapter().getItem(i)).title);
        }
        View root = activity.getWindow().getDecorView();
        // setup has already measured and laid out the decor view, so its width and height give the
        // bitmap's size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        // Creates target when it is missing, so the stream can open the file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
