/*
 * A camera preview surface that opens the camera when its surface is created, picks a preview
 * size, sizes itself to fit the screen and queues one callback buffer. On each frame it updates
 * the activity's autofocus counter, runs native detection when centerY is 0 or more and the camera
 * is shown, and then hands the frame to processFrame. Frames only flow after surfaceChanged has
 * started the preview, and surfaceDestroyed releases the camera. All detection state (state,
 * lastState, poseValues) lives on the shared activity, where DrawView reads it.
 */
package jp.gr.java_conf.KugiYoshiLab.KugiMeganeDemo;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

// カメラ画面
public class CameraView extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {

	public SurfaceHolder holder;//カメラの画像が入るホルダー
	public Camera camera = null;//カメラ
	private byte[] previewBuffer = null;//上のカメラの画面からこれを通してイメージをもらう
	KugiMeganeDemoActivity activity = null;
	protected float scale = 1f;//カメラの画面が表示されるときの拡大縮小率
	/**
	 * These defaults stay in effect until surfaceCreated finds a supported size with a lower
	 * score.
	 */
	protected int previewHeight = 480;//カメラの解像度に関わるもの。この二つの数字の間ら辺に来るように実装されている。
	protected int previewWidth = 640;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *        呼び出し元
	 */
	public CameraView(Context context, KugiMeganeDemoActivity appActivity) {
		super(context);

		activity = appActivity;

		// サーフェイスホルダを生成
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * カメラ映像を取得後に呼ばれる
	 * 
	 * @param frame
	 *        画像データ
	 * @param camera
	 *        カメラ
	 */
	@Override
	public void onPreviewFrame(byte frame[], Camera camera) {
		// 未検出時は姿勢値を単位変換に戻す
		if (activity.state == 0) {
			// With [0] and [3] at 1 and the rest at 0, DrawView's lineDraw gets z = 1 and maps
			// each point to itself plus the centre, so the pose frame is drawn undistorted.
			activity.poseValues[3] = activity.poseValues[0] = 1f;
			activity.poseValues[2] = activity.poseValues[1] = activity.poseValues[5] = activity.poseValues[4] = activity.poseValues[7] = activity.poseValues[6] = 0f;

		}

		if(activity.state == 0) {
			// The counter grows by 25, 20 or 5 per frame for states 0, 1 and 2, and by nothing for
			// any other state. It reaches 100 after 4 frames in state 0 or 20 frames in state 2.
			activity.lastState = activity.lastState + 25;
		}

		if(activity.state == 1) {
			activity.lastState = activity.lastState + 20;
		}

		if(activity.state == 2) {
			activity.lastState = activity.lastState + 5;
		}

		if(activity.lastState >= 100 && activity.cameraHidden == false) {
			try {
				activity.cameraView.camera.autoFocus(null);
				activity.lastState = 0;
			} catch (Exception e) {
				// A failed autofocus halves the counter, so from 100 it retries after two more
				// state-0 frames.
				activity.lastState = activity.lastState / 2;
			}
		}

		// 検出処理実行
		if (activity.centerY >= 0 && activity.cameraHidden == false) {
			// 検出処理実行して姿勢検出値を取得
			activity.state = activity.calculate(frame, activity.cameraView.previewHeight, activity.cameraView.previewWidth, activity.cameraView.previewHeight / 2, (activity.centerY + activity.previewOffsetY), activity.poseValues);
       	}

		// フレーム処理追加
		activity.pendingFrames += 1;
		// By this point detection has already updated state and poseValues for this same frame.
		activity.processFrame(frame);
	}

	@Override
	// カメラ設定変更時に呼ばれるメソッド
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(camera == null){
			// The dialog cannot be cancelled, so only its OK button closes it; camera is null here
			// when Camera.open threw in surfaceCreated or after surfaceDestroyed.
			new AlertDialog.Builder(activity)
			.setCancelable(false)
			.setTitle("確認")
		   	.setMessage("カメラが利用できません" + System.getProperty("line.separator") + "お手数ですが再起動をしてください")
		    .setPositiveButton("OK", new CameraCancelDialogListener(this))
		   	.show();
		}else{
			camera.startPreview(); //プレビュー開始
			try {
				// Errors are ignored here because onPreviewFrame keeps retrying autofocus through
				// the lastState counter.
				camera.autoFocus(null);
			} catch (Exception e) {
			}
		}
	}

	@Override
	// サーフェイスが生成されたときに呼ばれるメソッド
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// カメラ制御オブジェクト取得(通常のカメラ設定)
			camera = Camera.open();

			// The preview is turned to portrait, which is why the layout below uses previewHeight
			// for width and previewWidth for height.
			camera.setDisplayOrientation(90);

			Camera.Parameters params = camera.getParameters();

			Boolean focusMacro = false; //フラグ宣言。マクロ設定がサポートされているかどうかを検知する。

			// The focus mode is left unchanged when the device lists no macro mode.
			if(params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO) != false){
				focusMacro = true;
			}

			if(focusMacro == true){
				// カメラ設定(マクロモードに変更)
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
			}

			// The best score seen so far; a strict comparison keeps the earliest of several
			// equally scored sizes.
			int wk = Integer.MAX_VALUE;

			int wkThreshold = 2;

			// 480x640との解像度の差と、画面に収めたときの面積の差が最も小さいサイズを選ぶ
			for (Camera.Size size : params.getSupportedPreviewSizes()) {
				// Example: a 1080x1920 screen and size 640x480 give s1 = 3 and s2 = 2.25, so
				// minScale is 2.25. The first term is 0 whenever either side matches, and the
				// second is |2073600 − 1555200| × 2 = 1036800.
				float s1 = (float) activity.screenHeight / (float)size.width;
				float s2 = (float) activity.screenWidth / (float)size.height;
				float minScale = s1 > s2 ? s2 : s1;
				int sDiff = Math.abs(640 - size.width) * Math.abs(480 - size.height);
				sDiff += (int) Math.abs((activity.screenHeight * activity.screenWidth) - (minScale * minScale * (size.width * size.height))) * wkThreshold;

				if (wk > sDiff) {
					scale = s1 > s2 ? s2 : s1;
					previewHeight = size.height;
					previewWidth = size.width;
					wk = sDiff;
				}
			}

			params.setPreviewSize(previewWidth, previewHeight);

			camera.setParameters(params);

			// ビューサイズ取得
			RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			pp.topMargin = 0;
			// With scale 2.25 the view is 1080 wide and 1440 high, and the left margin is 0, which
			// centres it horizontally.
			pp.leftMargin = (activity.screenWidth - (int) (previewHeight * scale)) / 2;
			pp.width = (int) (previewHeight * scale);
			pp.height = (int) (previewWidth * scale);

			// ビューサイズを設定
			setLayoutParams(pp);

			// 画像形式とバッファを取得
			PixelFormat pixelInfo = new PixelFormat();
			PixelFormat.getPixelFormatInfo(params.getPreviewFormat(), pixelInfo);
			// ※PixelFormat.bitsPerPixelは各ピクセルのサイズの合計ビット数が返ってくるので8で割る
			int bufSize = previewHeight * previewWidth * pixelInfo.bitsPerPixel / 8;

			previewBuffer = new byte[bufSize];

			// プレビューコールバック取得
			camera.addCallbackBuffer(previewBuffer);
			// With the buffered callback, frames are delivered only into queued buffers, so the
			// buffer is queued before the callback is set.
			camera.setPreviewCallbackWithBuffer(this);

			// Only binds the display; the preview itself starts in surfaceChanged.
			camera.setPreviewDisplay(holder);
		} catch (Exception e1) {
			e1.printStackTrace();


			// Any exception during setup ends here, including one thrown after the camera was
			// opened.
			new AlertDialog.Builder(activity)
			.setCancelable(false)
			.setTitle("確認")
		   	.setMessage("カメラが利用できません" + System.getProperty("line.separator") + "原因は不明です")
		    .setPositiveButton("OK", new CameraErrorDialogListener(this))
		   	.show();

		}
	}

	@Override
	// サーフェイスが破棄されたときに呼ばれるメソッド
	public void surfaceDestroyed(SurfaceHolder holder) {
		// オブジェクトを破棄(インスタンス解放)
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Clearing the field lets the null checks here and in surfaceChanged see that the
			// camera has been released.
			camera = null;
		}
	}

}
