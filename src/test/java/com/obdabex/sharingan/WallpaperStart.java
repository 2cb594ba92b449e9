/*
 * Shared helpers bring an engine to the running state and draw a full-size frame; one test writes
 * such a frame to disk.
 */
package com.obdabex.sharingan;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/*
 * The start: plays the phone's part under Robolectric and no more. It starts the wallpaper as the
 * system does, lets the frame loop run for a moment, then, since Robolectric's surface gives no
 * canvas, has the engine draw one frame on a Bitmap and writes it to target/wallpaper.png.
 * Run it with: mvn test -Dtest=WallpaperStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperStart
{
	/**
	 * The calls follow the system's order: create, surface created, surface sized to 1080x1920,
	 * visible. The 100 ms idle lets the posted frame loop run before tests begin.
	 */
	static SharinganLivePaper.MyEngine startEngine()
	{
		SharinganLivePaper service = Robolectric.setupService(SharinganLivePaper.class);
		SharinganLivePaper.MyEngine engine = (SharinganLivePaper.MyEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return engine;
	}

	static Bitmap frame(SharinganLivePaper.MyEngine engine)
	{
		// Matches the surface size set in startEngine, so the pixel coordinates in the tests are
		// screen coordinates.
		Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		engine.drawEye(new Canvas(frame));
		return frame;
	}

	@Test
	public void start() throws Exception
	{
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png"))
		{
			// PNG is lossless, so the quality argument of 100 has no effect here.
			frame(startEngine()).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Frame written to target/wallpaper.png");
	}
}
