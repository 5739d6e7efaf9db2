/*
 * Tests the star button. Pressing it hides the camera view and stops the preview while a two-item
 * menu is open, and cancelling restores both. Item 0 opens the store page and item 1 shares a
 * snapshot of the overlay with a caption. With either item the camera view stays hidden until the
 * started activity returns a result. The last test covers closing after five idle minutes, counted
 * from the first frame.
 */
package jp.gr.java_conf.KugiYoshiLab.KugiMeganeDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The star menu, its two items, and the idle close. Real pixels show the snapshot's caption.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StarButtonClickListenerTest {

	/**
	 * Every test opens the menu through here, so each one also checks that the press hides the
	 * camera view.
	 */
	private static AlertDialog openMenu(KugiMeganeDemoActivity activity)
	{
		activity.starButton.performClick();
		assertEquals(View.INVISIBLE, activity.cameraView.getVisibility());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test public void starMenuHidesTheCameraUntilCancelled() throws Exception
	{
		KugiMeganeDemoActivity activity = AppHost.screen();
		AlertDialog menu = openMenu(activity);
		assertFalse(shadowOf(activity.cameraView.camera).isPreviewing());
		assertEquals(2, shadowOf(menu).getItems().length);
		menu.cancel();
		// Dialog cancel work runs on the main looper, so the looper is idled before checking that
		// the preview restarted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.cameraView.getVisibility());
		assertTrue(shadowOf(activity.cameraView.camera).isPreviewing());
	}

	@Test public void storePageHidesTheCameraWhileAway() throws Exception
	{
		KugiMeganeDemoActivity activity = AppHost.screen();
		shadowOf(openMenu(activity)).clickOnItem(0);
		ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
		assertEquals("http://play.google.com/store/apps/developer?id=ExampleStudio", store.intent.getDataString());
		assertEquals(View.INVISIBLE, activity.cameraView.getVisibility());
		// The preview runs again once an item is chosen, while the view stays hidden until the
		// result comes back.
		assertTrue(shadowOf(activity.cameraView.camera).isPreviewing());
		// Even RESULT_CANCELED brings the camera view back, so any result code restores it.
		shadowOf(activity).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, activity.cameraView.getVisibility());
	}

	@Test public void shareSavesTheCaptionedOverlay() throws Exception
	{
		KugiMeganeDemoActivity activity = AppHost.screen();
		shadowOf(openMenu(activity)).clickOnItem(1);
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The snapshot is saved through MediaStore, so the shared stream is a content URI under
		// the external images.
		assertTrue(stream.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
		assertEquals("結果を共有します #釘眼鏡 #パチンコ #必殺仕事人Ⅳ", send.getStringExtra(Intent.EXTRA_TEXT));
		// The caption bar is yellow along the bottom of the captured overlay
		Bitmap snapshot = activity.drawView.getDrawingCache();
		// The NATIVE graphics mode makes this real pixel data, and 0xFFFFFF00 is opaque yellow.
		assertEquals(0xFFFFFF00, snapshot.getPixel(snapshot.getWidth() / 2, snapshot.getHeight() - 1));
		assertEquals(View.INVISIBLE, activity.cameraView.getVisibility());
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, activity.cameraView.getVisibility());
	}

	@Test public void fiveIdleMinutesCloseTheScreen() throws Exception
	{
		KugiMeganeDemoActivity activity = AppHost.screen();
		// The first dark frame sets firstFrameTime, finds nothing and leaves the screen open.
		AppHost.frame(activity, 8, 8, 8, 8);
		assertFalse(activity.isFinishing());
		// Moves the first frame five minutes into the past, so the next frame is at or past the
		// idle limit.
		activity.firstFrameTime -= 5 * 60 * 1000;
		AppHost.frame(activity, 8, 8, 8, 8);
		assertTrue(activity.isFinishing());
		shadowOf(activity).resetIsFinishing();
		// After the idle close, pressing the star button also finishes the activity.
		activity.starButton.performClick();
		assertTrue(activity.isFinishing());
	}

}
