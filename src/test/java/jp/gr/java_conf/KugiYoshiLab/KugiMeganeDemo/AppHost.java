/*
 * Test helpers that do the Android host's part under Robolectric. launch resolves and drives the
 * app's launcher activity, and screen then fires the surface callbacks that start the camera. The
 * frame overloads push made-up NV21 buffers through the shadow camera's preview callback. Callers
 * need screen before frame, because frame reads the preview size and the camera that are set up
 * once the surface changes.
 */
package jp.gr.java_conf.KugiYoshiLab.KugiMeganeDemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the host's part for the tests and the start: launches the app from its launch intent,
 * creates the camera surface and hands the camera preview frames.
 */
class AppHost {

	/**
	 * Resolves the launcher activity from the package manager instead of naming a class, so the
	 * test starts whatever the manifest marks as the entry point. It then runs it through create,
	 * start, resume and visible.
	 */
	static ActivityController<? extends Activity> launch() throws ClassNotFoundException
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).create().start().resume().visible();
	}

	/**
	 * Launches the app and creates its camera surface, as Android does once the screen is shown.
	 */
	static KugiMeganeDemoActivity screen() throws ClassNotFoundException
	{
		KugiMeganeDemoActivity activity = (KugiMeganeDemoActivity) launch().get();
		SurfaceHolder holder = activity.cameraView.holder;
		// Robolectric does not create the surface itself, so every registered callback gets
		// surfaceCreated and then surfaceChanged with the activity's screen size.
		for (SurfaceHolder.Callback callback : shadowOf(activity.cameraView).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.OPAQUE, activity.screenWidth, activity.screenHeight);
		}
		return activity;
	}

	/**
	 * Hands the camera one NV21 frame whose Y plane is the given luminance, 128 for the rest.
	 */
	static void frame(KugiMeganeDemoActivity activity, byte[] luminance)
	{
		// NV21 holds a full Y plane followed by interleaved chroma at a quarter size each, so the
		// buffer is 1.5 times the luminance length. For example, 800×480 gives 384000 Y bytes and
		// 576000 in all, and 128 is neutral chroma.
		byte[] data = new byte[luminance.length * 3 / 2];
		Arrays.fill(data, (byte) 128);
		System.arraycopy(luminance, 0, data, 0, luminance.length);
		shadowOf(activity.cameraView.camera).invokePreviewCallback(data);
	}

	/**
	 * A frame whose Y plane has four consecutive parts of the given brightness.
	 */
	static void frame(KugiMeganeDemoActivity activity, int... parts)
	{
		byte[] luminance = new byte[activity.cameraView.previewWidth * activity.cameraView.previewHeight];
		// i * 4 / length maps the indices in order onto parts 0 to 3, so with 384000 pixels
		// indices 0 to 95999 take parts[0]. parts must hold at least four values.
		for (int i = 0; i < luminance.length; i++) { luminance[i] = (byte) parts[i * 4 / luminance.length]; }
		frame(activity, luminance);
	}

	static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		// The click's dialog work is posted to the main looper, so idling it lets the caller check
		// isFinishing right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

}
