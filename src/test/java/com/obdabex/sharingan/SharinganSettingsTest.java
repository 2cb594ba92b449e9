/*
 * Follows a type choice from the settings screen to the drawn frame. The activity is found through
 * the wallpaper's meta-data rather than by name. A type is picked from its list dialog, and the
 * colour of e2's mark is read at (821, 960). A second test writes the preference directly to check
 * that a value outside the twelve is ignored.
 */
package com.obdabex.sharingan;

import static com.obdabex.sharingan.WallpaperStart.frame;
import static com.obdabex.sharingan.WallpaperStart.startEngine;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.widget.ListView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharinganSettingsTest
{
	/**
	 * The colour of e2's mark when the type is e2_7.
	 */
	static final int AZURE_E2_7 = Color.rgb(0, 120, 255);

	@Test
	public void typePickedInTheScreenNamedByTheMetaDataIsDrawnByTheEngine() throws Exception
	{
		SharinganLivePaper.MyEngine engine = startEngine();
		Context context = RuntimeEnvironment.getApplication();
		// Uses the first service that answers the wallpaper intent, so the settings class comes
		// from the manifest meta-data.
		WallpaperInfo info = new WallpaperInfo(context, context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
		// asSubclass throws if the named activity is not a SharinganSettings.
		ListView list = Robolectric.buildActivity(Class.forName(info.getSettingsActivity())
				.asSubclass(SharinganSettings.class)).setup().get().getListView();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Clicking the first preference opens its list dialog; idling lets the dialog show.
		list.performItemClick(null, 0, 0);
		looper.idleFor(Duration.ofMillis(100));
		ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(12, types.getCount());
		// Position 6 is the seventh entry, which the expected colour ties to e2_7.
		types.performItemClick(null, 6, 6);
		// Lets the preference change reach the engine before the frame is drawn.
		looper.idleFor(Duration.ofMillis(100));
		assertEquals(AZURE_E2_7, frame(engine).getPixel(821, 960));
	}

	@Test
	public void valueOutsideTheTwelveLeavesTheLayerAsItWas()
	{
		SharinganLivePaper.MyEngine engine = startEngine();
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(SharinganLivePaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString("typesharingan", "e2_7").commit();
		// e2_13 is outside the twelve types, so the layer keeps the e2_7 colour committed just
		// before.
		prefs.edit().putString("typesharingan", "e2_13").commit();
		assertEquals(AZURE_E2_7, frame(engine).getPixel(821, 960));
	}
}
