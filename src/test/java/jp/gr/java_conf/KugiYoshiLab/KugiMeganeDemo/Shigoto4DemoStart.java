/*
 * Drives the app from start to end with a real picture. It launches the app and creates the
 * surface through AppHost, scales the picture to the preview size and turns it into luminance.
 * That luminance goes in as repeated camera frames, and the whole window is then rendered to a PNG
 * and the measured texts are printed. The NATIVE graphics mode makes decoding, scaling and drawing
 * produce real pixels.
 */
package jp.gr.java_conf.KugiYoshiLab.KugiMeganeDemo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app with Robolectric as its host. It launches the app like any first launch,
 * hands the camera a few frames made from a picture, draws the screen into target/screen.png and
 * prints what the overlay shows.
 * mvn -q test -Dtest=Shigoto4DemoStart [-Dpicture=FILE] [-Dframes=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Shigoto4DemoStart {

	@Test public void run() throws Exception
	{
		KugiMeganeDemoActivity activity = AppHost.screen();
		int width = activity.cameraView.previewWidth;
		int height = activity.cameraView.previewHeight;
		// decodeFile gives null for a missing or unreadable file, and the run then fails at
		// createScaledBitmap.
		Bitmap picture = BitmapFactory.decodeFile(System.getProperty("picture", "stubs/sample.png"));
		int[] pixels = new int[width * height];
		Bitmap.createScaledBitmap(picture, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
		// The picture's luminance is the frame's Y plane
		byte[] luminance = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++)
		{
			// Integer luma weights that sum to 1000 keep the result between 0 and 255. For
			// example, pure red gives 299 × 255 / 1000 = 76, and the byte cast keeps the low 8
			// bits that NV21 expects.
			luminance[i] = (byte) ((299 * Color.red(pixels[i]) + 587 * Color.green(pixels[i]) + 114 * Color.blue(pixels[i])) / 1000);
		}
		// Six frames by default, changed with -Dframes. The same picture is sent each time, so the
		// samples build up.
		for (int i = 0; i < Integer.getInteger("frames", 6); i++) { AppHost.frame(activity, luminance); }

		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// FileOutputStream throws if the target directory does not exist, as when the test is run
		// outside a Maven build.
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("samples: " + activity.sampleCount + ", x: " + activity.xText + ", y: " + activity.yText + ", z: " + activity.zText + ", angle: " + activity.angleText);
	}

}
