/*
 * Walks the app's start-up chain under Robolectric and saves a picture of the screen it ends on.
 * Each hop builds the activity its intent names, then runs the main looper for up to about three
 * seconds while waiting for that activity to start another. The walk stops when no further start
 * comes or after five hops. The last screen's decor view is then drawn into an ARGB bitmap and
 * written as a PNG.
 */
package cn.melvotra.td;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command (not part of `mvn test`): launches the manifest's launcher activity
 * under Robolectric against the stand-in server, follows each screen the app itself starts, and
 * writes a PNG of the screen it reaches to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppTestSupport.awaitServer();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.melvotra.td");
		Activity screen = null;
		// The five-hop cap bounds the walk even if screens keep starting one another.
		for (int hop = 0; intent != null && hop < 5; hop++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, intent).setup().get();
			System.out.println("screen: " + type.getSimpleName());
			intent = null;
			// Up to 30 rounds, each advancing the looper clock 100 ms and sleeping 20 ms of real
			// time, give background replies a chance to arrive before the walk decides that no
			// further screen follows.
			for (int i = 0; i < 30 && intent == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
				intent = shadowOf(screen).getNextStartedActivity();
			}
		}
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The system property start.png overrides the default output path.
		File png = new File(System.getProperty("start.png", "target/start.png"));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + png.getAbsolutePath());
	}
}
