/*
 * Tests the camera view against Robolectric's shadow camera. Preview sizes and focus modes are
 * seeded on the camera parameters before AppHost.screen fires the surface callbacks. The tests
 * then check the chosen preview, the layout fitted to the 320×470 screen, the callback buffer and
 * autofocus. Frames built by AppHost feed the detector and the sampler, whose text fields and
 * counters are read directly. Other tests cover the failure dialogs, rejected readings and the
 * release on destroy.
 */
package jp.gr.java_conf.KugiYoshiLab.KugiMeganeDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera's start, the frames it measures and its teardown.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {

	/**
	 * The parameters that the app's Camera.open() gets for the back camera.
	 */
	private static Camera.Parameters cameraParameters()
	{
		// Opens and releases the camera once so the test can seed these parameters before the app
		// opens the camera itself.
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		camera.release();
		return parameters;
	}

	@Test public void surfaceStartsTheCameraWithTheBestScoredPreviewSize() throws Exception
	{
		Camera.Parameters parameters = cameraParameters();
		shadowOf(parameters).initSupportedPreviewSizes();
		shadowOf(parameters).addSupportedPreviewSize(320, 240);
		shadowOf(parameters).addSupportedPreviewSize(800, 480);
		shadowOf(parameters).addSupportedPreviewSize(1280, 720);
		// Macro is offered next to auto so the test can see the view choose it.
		shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_MACRO);
		KugiMeganeDemoActivity activity = AppHost.screen();
		assertEquals(320, activity.screenWidth);
		assertEquals(470, activity.screenHeight);

		ShadowCamera camera = shadowOf(activity.cameraView.camera);
		// Orientation 90 turns the landscape 800×480 preview to portrait, 480 wide and 800 tall,
		// which is what the layout below fits.
		assertEquals(90, camera.getDisplayOrientation());
		assertEquals(Camera.Parameters.FOCUS_MODE_MACRO, activity.cameraView.camera.getParameters().getFocusMode());
		assertEquals(800, shadowOf(activity.cameraView.camera.getParameters()).getPreviewWidth());
		assertEquals(480, shadowOf(activity.cameraView.camera.getParameters()).getPreviewHeight());
		// 470 / 800 is the smaller ratio, so the height fills the screen and the width is centred
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) activity.cameraView.getLayoutParams();
		// Worked numbers: the width is 480 × 470 / 800 = 282, and the left margin is (320 − 282) /
		// 2 = 19.
		assertEquals(282, layout.width);
		assertEquals(470, layout.height, 1);
		assertEquals(19, layout.leftMargin);
		// 12 bits a pixel is the NV21 size, so 800×480 needs 576000 bytes.
		assertEquals(800 * 480 * 12 / 8, camera.getAddedCallbackBuffers().get(0).length);
		assertTrue(camera.isPreviewing());
		assertTrue(camera.hasRequestedAutoFocus());
	}

	@Test public void cameraFailureShowsTheDialogsThatClose() throws Exception
	{
		// Only clears the supported sizes and adds none, so the camera cannot start and the
		// unavailable dialog shows.
		shadowOf(cameraParameters()).initSupportedPreviewSizes();
		KugiMeganeDemoActivity activity = AppHost.screen();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("カメラが利用できません"));
		AppHost.click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		// Without a camera, a surface change asks for a restart
		shadowOf(activity).resetIsFinishing();
		// A destroy and then a change replays the surface events with no camera open, which leads
		// to the restart dialog.
		activity.cameraView.surfaceDestroyed(activity.cameraView.holder);
		activity.cameraView.surfaceChanged(activity.cameraView.holder, PixelFormat.OPAQUE, activity.screenWidth, activity.screenHeight);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("お手数ですが再起動をしてください"));
		AppHost.click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test public void framesAreMeasuredThroughTheDetector() throws Exception
	{
		KugiMeganeDemoActivity activity = AppHost.screen();
		// Readings are (part - 128) / 16 times scale: x takes 7, 1, 3, 2, and the middle half
		// averages 2 and 3 to 2.5
		AppHost.frame(activity, 240, 128, 96, 200);
		AppHost.frame(activity, 144, 128, 96, 200);
		AppHost.frame(activity, 176, 128, 96, 200);
		AppHost.frame(activity, 160, 128, 96, 200);
		// Every frame counts: the z part 96 reads −2 each time and the y part 128 reads 0. Since
		// 2.5 shows as 0.44, the scale is about 0.176, which puts z at −0.35.
		assertEquals(4, activity.sampleCount);
		assertEquals("0.44", activity.xText);
		assertEquals("0.00", activity.yText);
		assertEquals("-0.35", activity.zText);
		assertEquals("0.79", activity.angleText);

		// A dark frame finds nothing and is not sampled
		AppHost.frame(activity, 8, 8, 8, 8);
		assertEquals(0, activity.state);
		assertEquals(4, activity.sampleCount);
		// pendingFrames counts all five frames handed in, the dark one too, while sampleCount
		// stays at 4.
		assertEquals(5, activity.pendingFrames);
		// 25 for the first frame in state 0, then 5 a frame in state 2
		assertEquals(25 + 5 * 4, activity.lastState);
		// One buffer was added when the camera started, and each of the five frames gives one
		// back.
		assertEquals(1 + 5, shadowOf(activity.cameraView.camera).getAddedCallbackBuffers().size());
	}

	@Test public void readingsOverTheLimitOrNotFiniteAreNotSampled() throws Exception
	{
		KugiMeganeDemoActivity activity = AppHost.screen();
		for (float reading : new float[]{15f, Float.NaN, Float.NEGATIVE_INFINITY})
		{
			// Each pass resets state to 2 and puts one reading into poseValues[9]. The values 15,
			// NaN and negative infinity must each drop the state to 1 and leave sampleCount at 0.
			activity.state = 2;
			activity.poseValues[9] = reading;
			activity.processFrame(new byte[1]);
			assertEquals(1, activity.state);
			assertEquals(0, activity.sampleCount);
		}
	}

	@Test public void destroyReleasesTheCamera() throws Exception
	{
		ActivityController<?> controller = AppHost.launch();
		KugiMeganeDemoActivity activity = (KugiMeganeDemoActivity) controller.get();
		// Only surfaceCreated runs here, not surfaceChanged, and teardown must still release the
		// camera that it opened.
		activity.cameraView.surfaceCreated(activity.cameraView.holder);
		Camera camera = activity.cameraView.camera;
		controller.pause().stop().destroy();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(shadowOf(camera).isPreviewing());
		assertNull(activity.cameraView.camera);
		// A preview callback that arrives after teardown must not reach frame processing, so
		// pendingFrames stays 0.
		shadowOf(camera).invokePreviewCallback(new byte[1]);
		assertEquals(0, activity.pendingFrames);
	}

}
