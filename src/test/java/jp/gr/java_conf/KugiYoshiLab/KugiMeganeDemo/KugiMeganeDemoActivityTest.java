/*
 * Tests the launch gate. The activity reads a time record in app storage. With no record it builds
 * the camera screen and writes the current time, and with a record under 15 minutes old it refuses
 * with a dialog. Each test prepares the record before launching through AppHost. It then checks
 * the dialog text, whether the camera view was built, and that a refused launch leaves the record
 * as it was.
 */
package jp.gr.java_conf.KugiYoshiLab.KugiMeganeDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The launch behind the 15-minute trial gate.
 */
@RunWith(RobolectricTestRunner.class)
public class KugiMeganeDemoActivityTest {

	/**
	 * The first-launch test relies on this file being absent; the other tests write it or block it
	 * before they launch.
	 */
	private final File record = RuntimeEnvironment.getApplication().getFileStreamPath("shigoto4_demo.csv");

	private String recorded() throws Exception
	{
		return new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8);
	}

	@Test public void firstLaunchBuildsTheCameraScreenAndRecordsTheTime() throws Exception
	{
		long before = System.currentTimeMillis();
		KugiMeganeDemoActivity activity = (KugiMeganeDemoActivity) AppHost.launch().get();
		assertEquals(activity.rootLayout, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(activity.cameraView, activity.cameraContainer.getChildAt(0));
		assertEquals(activity.drawView, activity.rootLayout.getChildAt(1));
		assertEquals("★", activity.starButton.getText().toString());
		// The record holds only the launch time in milliseconds as decimal text, and parseLong
		// fails on anything else.
		long time = Long.parseLong(recorded());
		assertTrue(time >= before && time <= System.currentTimeMillis());
	}

	@Test public void launchWithinFifteenMinutesIsRefused() throws Exception
	{
		String time = String.valueOf(System.currentTimeMillis() - 60 * 1000);
		Files.write(record.toPath(), time.getBytes(StandardCharsets.UTF_8));
		KugiMeganeDemoActivity activity = (KugiMeganeDemoActivity) AppHost.launch().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// 15 × 60 − 60 = 840 seconds remain. If a second passes before the dialog is built, 839
		// remain, which is why the pattern allows 8 followed by 39 or 40.
		assertTrue(shadowOf(dialog).getMessage().toString().matches("体験版には起動間隔15分の制限があります。あと8(39|40)秒で再起動が可能です。.*"));
		// A null cameraView shows that the screen was never built for the refused launch.
		assertNull(activity.cameraView);
		assertEquals(time, recorded());
		AppHost.click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		// The negative button only finishes the activity and starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The record is unchanged, so a second launch is refused again, and this time the positive
		// button is taken.
		activity = (KugiMeganeDemoActivity) AppHost.launch().get();
		AppHost.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://play.google.com/store/apps/developer?id=ExampleStudio", store.getDataString());
		assertTrue(activity.isFinishing());
		assertEquals(time, recorded());
	}

	@Test public void unreadableRecordShowsTheFileError() throws Exception
	{
		// A directory at the record's path makes reading it fail, which shows the file-error
		// dialog instead of either launch path.
		assertTrue(record.mkdirs());
		KugiMeganeDemoActivity activity = (KugiMeganeDemoActivity) AppHost.launch().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ファイルアクセスでエラーが発生しました", shadowOf(dialog).getMessage().toString());
		assertNull(activity.cameraView);
		AppHost.click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

}
