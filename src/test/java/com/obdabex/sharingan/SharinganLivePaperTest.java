/*
 * Tests the engine that WallpaperStart.startEngine brings up at 1080x1920. They check pixel
 * colours, the main looper's schedule and standard output. frame() draws a full-size frame to read
 * pixels from, while run() advances the engine's rotation and pan cheaply. Every frame() call is
 * itself one more draw, so frame counts include it.
 */
package com.obdabex.sharingan;

import static com.obdabex.sharingan.WallpaperStart.frame;
import static com.obdabex.sharingan.WallpaperStart.startEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharinganLivePaperTest
{
	/**
	 * NAVY and SLATE lie on either side of a band edge in the background, and WHITE_E1 and
	 * LIME_E2_3 are the marks of layers e1 and e2.
	 */
	static final int NAVY = Color.rgb(20, 24, 60), SLATE = Color.rgb(70, 90, 140);
	static final int WHITE_E1 = Color.rgb(245, 245, 245), LIME_E2_3 = Color.rgb(150, 230, 0);

	/** Runs frames on a one-pixel canvas, where only the engine's state moves. */
	static void run(SharinganLivePaper.MyEngine engine, int frames)
	{
		// A one-pixel target keeps each draw cheap, while each drawEye call still moves the state
		// on by one frame.
		Canvas small = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < frames; i++) engine.drawEye(small);
	}

	@Test
	public void frameShowsTheDiscAndCentredLayersTurningOppositeWays()
	{
		SharinganLivePaper.MyEngine engine = startEngine();
		// Pupil e3 at the centre, the disc (radius 486) around it, e1's mark at the top, e2's at the right.
		Bitmap first = frame(engine);
		// The centre is (540, 960). Point 1260 is 300 below it, inside the 486 radius; point 1480
		// is 520 below, outside the disc on the background.
		assertEquals(Color.BLACK, first.getPixel(540, 960));
		assertEquals(Color.rgb(240, 0, 0), first.getPixel(540, 1260));
		assertEquals(NAVY, first.getPixel(540, 1480));
		assertEquals(WHITE_E1, first.getPixel(540, 510));
		assertEquals(LIME_E2_3, first.getPixel(821, 960));

		// 450 frames at 0.2 degrees: e1's mark has turned a quarter clockwise, e2's a quarter back.
		run(engine, 449);
		Bitmap quarterTurn = frame(engine);
		// The top mark, 450 above centre, turned 90° clockwise, lands 450 to the right; e2's mark,
		// 281 right, turned back, lands 281 up (960 − 281 = 679).
		assertEquals(WHITE_E1, quarterTurn.getPixel(990, 960));
		assertEquals(LIME_E2_3, quarterTurn.getPixel(540, 679));
	}

	@Test
	public void loopRepostsWhileVisibleAndStopsWhenHiddenDestroyedOrSurfaceGone()
	{
		SharinganLivePaper.MyEngine engine = startEngine();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// A nonzero time means a next frame is posted; Duration.ZERO means nothing is queued.
		assertNotEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
		engine.onVisibilityChanged(false);
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
		engine.onVisibilityChanged(true);
		// The surface goes while the engine is still visible; idling lets any posted frame run and
		// shows that it does not post another.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		looper.idleFor(Duration.ofMillis(100));
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
		// Visibility is restored first, so the empty queue after onDestroy comes from the destroy
		// alone.
		engine.onVisibilityChanged(true);
		engine.onDestroy();
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
	}

	@Test
	public void backgroundPansTowardHalfTheOffsetAndStopsAtItsEdge()
	{
		SharinganLivePaper.MyEngine engine = startEngine();
		// The pan target is offset × 960, half the 1920 width. At offset 1 that is 960, capped at
		// the 840 edge (1920 − 1080), and 1000 frames are enough to reach it.
		engine.onOffsetsChanged(1, 0, 0.5f, 0, 0, 0);
		run(engine, 1000);
		// The band on b1's right quarter starts at 1440 of the 1920-wide background.
		Bitmap stopped = frame(engine);
		// The pixels 40 to either side of the band edge, which sits at 1440 − 840 = 600 on screen.
		assertEquals(NAVY, stopped.getPixel(1440 - 840 - 40, 100));
		assertEquals(SLATE, stopped.getPixel(1440 - 840 + 40, 100));

		// Offset 0.5 gives 0.5 × 960 = 480, below the edge, so the band returns to 1440 − 480 =
		// 960.
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, 0, 0);
		run(engine, 400);
		Bitmap back = frame(engine);
		assertEquals(NAVY, back.getPixel(1440 - 480 - 40, 100));
		assertEquals(SLATE, back.getPixel(1440 - 480 + 40, 100));
	}

	@Test
	public void touchKeepsTheXOfAMoveAndResetsOnAnyOtherAction()
	{
		SharinganLivePaper.MyEngine engine = startEngine();
		// The engine reports touches by printing, so standard output is captured.
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(log, true));
		try
		{
			engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 123, 45, 0));
			engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 123, 45, 0));
		}
		finally
		{
			// Restored in finally so a failure cannot leave System.out redirected for later tests.
			System.setOut(out);
		}
		assertEquals("onTouchEvent x=123.0\nonTouchEvent x=-1.0\n", log.toString());
	}
}
