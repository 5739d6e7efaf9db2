/*
 * Runs a full-screen camera screen with a drawing overlay and a star button, gated by a launch
 * timer that allows a new start only 15 minutes after the last recorded one. onCreate checks and
 * rewrites the launch time in a private file, then builds the stacked views. processFrame handles
 * one frame: it filters pose values 8 to 11 into sorted sample arrays, formats their trimmed means
 * as text, throttles to one frame per 500 ms and returns the buffer to the camera. hideCamera and
 * showCamera toggle the preview and the cameraHidden, menuOpened and shareOpened flags that the
 * dialog listeners read.
 */
package jp.gr.java_conf.KugiYoshiLab.KugiMeganeDemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;

public class KugiMeganeDemoActivity extends Activity {

	/**
	 * Drawn onto the shared image and appended as the last hashtag of the share text.
	 */
	public String hashtag = "empty";
	/**
	 * Names the private launch-record file, read and written as recordFileKey + ".csv".
	 */
	public String recordFileKey = "empty";
	public float circleRadius = 1.0f;
	public float circleY = 1.0f;
	public float circleX = 1.0f;
	public float scale = 1.0f;
	public int previewMode = 1;
	public int stateMode = 1;
	public int openColorA = 0;
	public int openColorR = 0;
	public int openColorG = 0;
	public int openColorB = 0;
	public int closedColorA = 0;
	public int closedColorR = 0;
	public int closedColorG = 0;
	public int closedColorB = 0;
	public int detectedColorA = 0;
	public int detectedColorR = 0;
	public int detectedColorG = 0;
	public int detectedColorB = 0;
	public int undetectedColorA = 0;
	public int undetectedColorR = 0;
	public int undetectedColorG = 0;
	public int undetectedColorB = 0;
	/**
	 * Set to null in onDestroy and on the idle timeout; StarButtonClickListener finishes the
	 * activity when both are null.
	 */
	public int[][] outlinePoints = null;
	public int[][] outlineCircles = null;
	/**
	 * onCreate makes this non-negative before the views are built.
	 */
	public int centerY = 0;
	public int previewOffsetY = 0;
	/**
	 * processFrame subtracts baselineA to baselineD from the scaled pose values 8 to 11
	 * respectively.
	 */
	public float baselineA = 0;
	public float baselineB = 0;
	public float baselineC = 0;
	public float baselineD = 0;

	protected FrameLayout rootLayout;
	protected RelativeLayout cameraContainer;
	protected CameraView cameraView;
	protected DrawView drawView;
	protected RelativeLayout buttonContainer;
	public Button starButton;
	/**
	 * processFrame collects samples only while this is 2 and drops it to 1 on out-of-range values;
	 * any value of 1 or more keeps the idle timer reset.
	 */
	protected int state = 0;
	protected int pendingFrames = 0;
	protected int lastState = 0;
	/**
	 * Output buffer for the native calculate; processFrame reads indices 8 to 11.
	 */
	protected float[] poseValues = new float[64];
	/**
	 * Filled length of each sample array; kept below 500, the arrays' length, so the insertion
	 * shift never writes past index 499.
	 */
	protected int sampleCount = 0;
	protected float[] xSamples = new float[500];
	protected float[] ySamples = new float[500];
	protected float[] zSamples = new float[500];
	protected float[] angleSamples = new float[500];
	protected String xText = "";
	protected String yText = "";
	protected String zText = "";
	protected String angleText = "";
	/**
	 * lastFrameTime drives the 500 ms throttle; firstFrameTime marks the start of the current idle
	 * stretch for the five-minute timeout.
	 */
	protected long lastFrameTime = 0l;
	protected long firstFrameTime = 0l;
	protected final String imageFileName = "kugimegane.jpg";
	protected DecimalFormat decimalFormat = new DecimalFormat();
	protected int screenWidth = 0;
	protected int screenHeight = 0;
	/**
	 * cameraHidden tracks visibility; menuOpened and shareOpened record whether the menu or the
	 * share path hid the camera, so only that path shows it again.
	 */
	protected boolean cameraHidden = false;
	protected boolean menuOpened = false;
	protected boolean shareOpened = false;

	public native int calculate(byte[] frame, int width, int height, int centerX, int centerY, float[] poseValues);

	/**
	 * stopCamera true also stops the preview; the menu path passes true and the share path false,
	 * which is why onActivityResult restores with false.
	 */
	public void hideCamera(boolean stopCamera)
	{
		if (stopCamera) { cameraView.camera.stopPreview(); }
		cameraView.setVisibility(View.INVISIBLE);
		cameraHidden = true;
		drawView.invalidate();
	}

	/**
	 * With true, restarts the preview and requests autofocus with no callback; both open flags are
	 * cleared so a restore runs once.
	 */
	public void showCamera(boolean stopCamera)
	{
		cameraView.setVisibility(View.VISIBLE);
		if (stopCamera) { cameraView.camera.startPreview(); }
		if (stopCamera) { cameraView.camera.autoFocus(null); }
		cameraHidden = false;
		menuOpened = false;
		shareOpened = false;
		drawView.invalidate();
	}

	/**
	 * Any returning result restores the camera if sharing hid it, without checking the request
	 * code; false matches hideCamera(false), which left the preview running.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		if (shareOpened) { showCamera(false); }
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			// The trial version can only be started once every 15 minutes
			long timestamp = 0l;
			// If the record file is absent, timestamp stays 0, so the elapsed time far exceeds 15
			// minutes and the launch is allowed.
			File file = getFileStreamPath(recordFileKey + ".csv");
			if (file.exists())
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput(recordFileKey + ".csv"), "UTF-8"));
				// Only the first line is read; it holds the millisecond time written below.
				timestamp = Long.parseLong(reader.readLine());
				reader.close();
			}
			if (System.currentTimeMillis() - timestamp < 15 * 60 * 1000)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setTitle("確認");
				// Remaining seconds: a launch 10 minutes ago gives (900000 - 600000) / 1000 = 300.
				builder.setMessage("体験版には起動間隔15分の制限があります。あと" + (15 * 60 * 1000 - (System.currentTimeMillis() - timestamp)) / 1000 + "秒で再起動が可能です。最新機種の体験版・完全版アプリを御利用しますか？");
				builder.setPositiveButton("はい", new TrialConfirmListener(this));
				builder.setNegativeButton("いいえ", new TrialExitListener(this));
				builder.show();
				// Returning here skips all view setup, so cameraView stays null; onDestroy checks
				// for that.
				return;
			}
			else
			{
				// Overwrites the record with the current time, starting a new 15-minute window.
				PrintWriter writer = new PrintWriter(new OutputStreamWriter(openFileOutput(recordFileKey + ".csv", MODE_PRIVATE), "UTF-8"));
				writer.append(String.valueOf(System.currentTimeMillis()));
				writer.close();
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle("確認");
			builder.setMessage("ファイルアクセスでエラーが発生しました");
			builder.setPositiveButton("OK", new FileErrorDialogListener(this));
			builder.show();
			return;
		}

		if (centerY < 0) { centerY = -centerY; }
		// Pattern "0" with exactly two fraction digits, so 1.5 formats as "1.50".
		decimalFormat.applyPattern("0");
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(2);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must run before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// FrameLayout stacks children in add order: camera preview at the bottom, drawView overlay
		// above it, button container on top.
		rootLayout = new FrameLayout(this);
		cameraContainer = new RelativeLayout(this);
		cameraView = new CameraView(this, this);
		drawView = new DrawView(this, this);
		buttonContainer = new RelativeLayout(this);
		cameraContainer.addView(cameraView);
		rootLayout.addView(cameraContainer);
		rootLayout.addView(drawView);
		starButton = new Button(this);
		starButton.setId(1);
		starButton.setText("★");
		starButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		// The button is a quarter of the screen wide and a tenth high at bottom left, e.g. 270 by
		// 192 pixels on a 1080 by 1920 display.
		starButton.setWidth(screenWidth / 4);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, screenHeight / 10);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		starButton.setLayoutParams(params);
		buttonContainer.addView(starButton);
		rootLayout.addView(buttonContainer);
		setContentView(rootLayout);
		StarButtonClickListener listener = new StarButtonClickListener(this);
		starButton.setOnClickListener(listener);
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
		outlinePoints = null;
		outlineCircles = null;
		// Tears down the camera surface through the view's own callback; cameraView is null when
		// onCreate returned early at a dialog.
		if (cameraView != null) { cameraView.surfaceDestroyed(cameraView.holder); }
	}
	
	public void processFrame(final byte[] data)
	{
		// Each value is scaled then offset: pose value 3.0 with scale 1.0 and baselineA 1.0 gives
		// xNew 2.0, still under the 2.5 limit.
		float xNew = poseValues[8] * scale - baselineA;
		float yNew = poseValues[9] * scale - baselineB;
		float zNew = poseValues[10] * scale - baselineC;
		float angleNew = poseValues[11] * scale - baselineD;

		// Any component above 2.5, NaN or infinite moves state 2 to state 1, so the sample block
		// below is skipped for this frame.
		if (state == 2 && (xNew > 2.5 || yNew > 2.5 || zNew > 2.5 || angleNew > 2.5)) { state = 1; }
		if (state == 2 && (Float.isNaN(xNew) || Float.isNaN(yNew) || Float.isNaN(zNew) || Float.isNaN(angleNew))) { state = 1; }
		if (state == 2 && (Float.isInfinite(xNew) || Float.isInfinite(yNew) || Float.isInfinite(zNew) || Float.isInfinite(angleNew))) { state = 1; }
	
		// Insert the new values into the sorted sample arrays and average the middle half of each
		if (state == 2 && sampleCount < 500)
		{
			int i = 0;
			// Finds the first element greater than xNew, shifts the tail right by one and inserts,
			// so equal values land after existing ones; [1, 3] with 2 becomes [1, 2, 3].
			for (i = 0; i < sampleCount; i++)
			{
				if (xSamples[i] > xNew)
				{
					for (int j = sampleCount; j > i; j--)
					{
						xSamples[j] = xSamples[j - 1];
					}
					xSamples[i] = xNew;
					break;
				}
			}
			// No greater element means the loop ran to sampleCount, so the value is appended at
			// the end.
			if (i == sampleCount) { xSamples[sampleCount] = xNew; }

			// The same insertion repeats for y, z and angle; each array is sorted on its own, so
			// one index does not pair values from one frame.
			for (i = 0; i < sampleCount; i++)
			{
				if (ySamples[i] > yNew)
				{
					for (int j = sampleCount; j > i; j--)
					{
						ySamples[j] = ySamples[j - 1];
					}
					ySamples[i] = yNew;
					break;
				}
			}
			if (i == sampleCount) { ySamples[sampleCount] = yNew; }

			for (i = 0; i < sampleCount; i++)
			{
				if (zSamples[i] > zNew)
				{
					for (int j = sampleCount; j > i; j--)
					{
						zSamples[j] = zSamples[j - 1];
					}
					zSamples[i] = zNew;
					break;
				}
			}
			if (i == sampleCount) { zSamples[sampleCount] = zNew; }

			for (i = 0; i < sampleCount; i++)
			{
				if (angleSamples[i] > angleNew)
				{
					for (int j = sampleCount; j > i; j--)
					{
						angleSamples[j] = angleSamples[j - 1];
					}
					angleSamples[i] = angleNew;
					break;
				}
			}
			if (i == sampleCount) { angleSamples[sampleCount] = angleNew; }

			// Incremented only after all four arrays take the value, since each loop uses the old
			// count as its length.
			sampleCount++;

			float sumX = 0;
			float sumY = 0;
			float sumZ = 0;
			float sumAngle = 0;

			// Sums the middle half, indices sampleCount/4 up to sampleCount*3/4, e.g. 2 to 5 for 8
			// samples; below 4 all are used, since 1 sample gives 1*3/4 = 0 and an empty range.
			for (int i2 = sampleCount / 4; i2 < (sampleCount < 4 ? sampleCount : sampleCount * 3 / 4); i2++)
			{
				sumX += xSamples[i2];
				sumY += ySamples[i2];
				sumZ += zSamples[i2];
				sumAngle += angleSamples[i2];
			}

			// The divisor is that range's length, 6 - 2 = 4 for 8 samples, so each text is the
			// trimmed mean with two decimals.
			xText = decimalFormat.format(sumX / ((sampleCount < 4 ? sampleCount : sampleCount * 3 / 4) - sampleCount / 4));
			yText = decimalFormat.format(sumY / ((sampleCount < 4 ? sampleCount : sampleCount * 3 / 4) - sampleCount / 4));
			zText = decimalFormat.format(sumZ / ((sampleCount < 4 ? sampleCount : sampleCount * 3 / 4) - sampleCount / 4));
			angleText = decimalFormat.format(sumAngle / ((sampleCount < 4 ? sampleCount : sampleCount * 3 / 4) - sampleCount / 4));
		}

		// Process at most one frame every 500 ms
		if (System.currentTimeMillis() - lastFrameTime < 500) 
		{
			try
			{
				// Sleeps out the rest of the 500 ms window, e.g. 380 ms when 120 ms have passed;
				// this blocks the calling thread.
				Thread.sleep(500 - (System.currentTimeMillis() - lastFrameTime));
			}
			catch (InterruptedException ie)
			{
				// If the sleep is interrupted, busy-waits until the window has passed instead.
				while (System.currentTimeMillis() - lastFrameTime < 500) {}
			}
		}
		// Stamped after the wait, so the window is measured between processed frames.
		lastFrameTime = System.currentTimeMillis();

		drawView.invalidate();

		// Reset on the first frame and on every frame with state 1 or more, so it marks when the
		// state last dropped below 1.
		if (firstFrameTime == 0l || state >= 1) { firstFrameTime = System.currentTimeMillis(); }

		// Close the app when the state has stayed below 1 for five minutes
		if (System.currentTimeMillis() - firstFrameTime > 5 * 60 * 1000)
		{
			// With both outline arrays null, a later star-button click also finishes the activity.
			outlinePoints = null;
			outlineCircles = null;
			finish();
		}
		
		// Hands the frame buffer back to the camera's callback buffer queue for reuse; this runs
		// even after finish() above.
		cameraView.camera.addCallbackBuffer(data);
	}
}
