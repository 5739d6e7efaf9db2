/*
 * Sets up one demo variant by filling the inherited configuration fields (marker circles, colours,
 * an outline of point runs split by (0,0) rows, vertical offsets, baselines) and only then calling
 * the parent onCreate. The static block loads the native library that provides calculate, which
 * CameraView calls on each preview frame and whose result it stores as the activity state.
 */
package jp.gr.java_conf.KugiYoshiLab.KugiMegane.Shigoto4Demo;

import android.os.Bundle;

import jp.gr.java_conf.KugiYoshiLab.KugiMeganeDemo.KugiMeganeDemoActivity;

public class KugiMeganeShigoto4DemoActivity extends KugiMeganeDemoActivity {
	static {
		// Runs once when the class is initialised, so calculate is bound before any instance
		// exists; if the library cannot be loaded, class initialisation fails with an
		// UnsatisfiedLinkError.
		System.loadLibrary("native_005_shigoto4_demo");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        hashtag = "必殺仕事人Ⅳ";
        recordFileKey = "shigoto4_demo";
        circleRadius = (float)97 / 8;
        circleY = - (float)123 / 4;
        circleX = (float)158 / 4;
        // Worked values: circleRadius = 12.125, circleY = -30.75, circleX = 39.5, and scale = 4.25 / 24.25
        // ≈ 0.175. DrawView divides the parsed readings by scale.
        scale = (float)17 / 4 / (circleRadius * 2);

        previewMode = 180;
        stateMode = 229;
        // Open is opaque green and closed is opaque red; DrawView mixes the two per channel by the
        // clamped difference between the z and x readings.
        openColorA = 255;
        openColorR = 0;
        openColorG = 255;
        openColorB = 0;
        closedColorA = 255;
        closedColorR = 255;
        closedColorG = 0;
        closedColorB = 0;
        detectedColorA = 196;
        detectedColorR = 255;
        detectedColorG = 255;
        detectedColorB = 0;
        undetectedColorA = 196;
        undetectedColorR = 255;
        undetectedColorG = 255;
        undetectedColorB = 255;
        // DrawView treats each (0,0) row as a break and starts a new sub-path at the next row, so
        // {0,6} through {0,6} forms one closed run and {-79,87},{79,87} is a single segment.
        outlinePoints = new int[][]{{0, 0}, {0, 6}, {-49, 8}, {-52, 35},
        { -63, 58}, { -86, 73}, { -79, 87}, { -54, 74},
        { -39, 54}, { -33, 24}, {0, 22}, {33, 24},
        {39, 54}, {54, 74}, {79, 87}, {86, 73},
        {63, 58}, {52, 35}, {49, 8}, {0, 6},
        {0, 0}, { -79, 87}, {79, 87}, {0, 0},
        { -32, 155}, { -32, 230}, {29, 230}, {29, 155},
        { -32, 155}, { -50, 155}, { -50, 230}, {47, 230},
        {47, 155}, {0, 0}, { -70, 205}, { -70, 155}, {67, 155}, {67, 205}
        };
        // onCreate turns centerY positive, so DrawView uses centerY + previewOffsetY (400 here) as the
        // vertical centre before scaling. CameraView calls calculate only while centerY is 0 or more.
        centerY = -250;
        previewOffsetY = 150;

        baselineA = 0f;
        baselineB = 0f;
        baselineC = 0f;
        baselineD = 0f;

        // 後は親クラスに処理してもらう
        super.onCreate(savedInstanceState);
	}

	/**
	 * CameraView passes previewHeight as the width, previewWidth as the height, half of
	 * previewHeight as the horizontal centre, and centerY + previewOffsetY as the vertical centre.
	 */
	@Override
	public native int calculate(byte[] frame, int width, int height, int centerX, int centerY, float[] poseValues);
}
