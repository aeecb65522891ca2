package mobi.alriro.squarequick;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (not a test of the default run): starts the manifest's MAIN/LAUNCHER activity
 * as a launcher does and writes target/home.png: the screen at 0.9 s (pager page 1) beside the
 * screen at 2 s (back on page 0).
 * mvn test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true); // frames follow the clock: the banner loops for ever
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        View screen = Robolectric.buildActivity(cls, intent).setup().get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Robolectric draws no frames of its own: draw one every 20 ms at the clock's time, so the
        // banner's animations and the pager's scroll advance as on a device
        Object attachInfo = ReflectionHelpers.getField(screen, "mAttachInfo");
        int w = screen.getWidth(), h = screen.getHeight();
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Bitmap shot = Bitmap.createBitmap(2 * w, h, Bitmap.Config.ARGB_8888);
        for (int ms = 20; ms <= 2000; ms += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            screen.draw(new Canvas(frame));
            if (ms == 900 || ms == 2000) { // page 1 (template, brush), then back on page 0
                new Canvas(shot).drawBitmap(frame, ms == 900 ? 0 : w, 0, null);
            }
        }
        File png = new File("target/home.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen written to " + png);
    }
}
