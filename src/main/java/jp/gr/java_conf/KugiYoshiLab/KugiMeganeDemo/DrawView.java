/*
 * An overlay view that redraws everything from the shared activity's fields and keeps no state of
 * its own beyond that reference. Outline and circle units are multiplied by the camera scale
 * around a centre shifted by previewOffsetY while the camera shows. On each draw it fills two
 * marker circles, strokes the configured outline, and, when the camera shows, warps a rectangle by
 * the eight poseValues. It then draws a top bar with a spinner glyph and the sample count. When
 * any reading text is non-empty, it also draws two arrows coloured by the z−x difference and a
 * labelled millimetre value.
 */
package jp.gr.java_conf.KugiYoshiLab.KugiMeganeDemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

// 描画用ビュー
public class DrawView extends ImageView {
	
	KugiMeganeDemoActivity activity;
	
	public DrawView(Context context, KugiMeganeDemoActivity kugiMeganeDemoActivity) {
		super(context);
		
		activity = kugiMeganeDemoActivity;
	}

	/**
	 * 射影変換で点の座標を変換する
	 *
	 * @param x
	 *            元画像のｘ座標
	 * @param y
	 *            元画像のｙ座標
	 * @param centerX
	 * 				画面の横の中心
	 * @param centerY
	 * 				画面の縦の中心
	 * @param result
	 *            結果格納先
	 */
	private void lineDraw(float x, float y, float centerX, float centerY, float[] result, float axX, float axY, float axZ, float tX, float tY, float tZ, float ocX, float ocY, float ocZ) {
		// With poseValues passed in order, this computes x' = (p0·x + p2·y + p4)/z and y' = (p1·x
		// + p3·y + p5)/z, where z = p6·x + p7·y + 1, an eight-parameter projective map; the
		// identity values set in CameraView leave each point unchanged apart from the centre
		// offset.
		float z = ocX * x + ocY * y + ocZ;

		result[0] = (axX * x + axZ * y + tY) / z + centerX;
		result[1] = (axY * x + tX * y + tZ) / z + centerY;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// ペイント作成
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// パスの指定
		Path path = null;

		int centerX = activity.screenWidth / 2;
		// When the camera is hidden, previewOffsetY is dropped and only centerY sets the vertical
		// centre. The sum is then scaled.
		int centerY = activity.centerY + (activity.cameraHidden == false ? 1 : 0) * activity.previewOffsetY;
		// Example: a sum of 400 with a camera scale of 2.25 puts the vertical centre at 900
		// pixels.
		centerY = (int) (centerY * activity.cameraView.scale);

		float pSize = activity.cameraView.scale;

		boolean activeMode = true;

		// 認識地点
		activeMode = activity.cameraHidden == false && activity.state != 0 && activity.state != 1;

		// The circles need a state other than 0 and 1, while the outline below needs only a state
		// other than 0, so in state 1 the outline takes the detected colour and the circles do
		// not.
		if (activeMode == true) {
			paint.setARGB(activity.detectedColorA, activity.detectedColorR, activity.detectedColorG, activity.detectedColorB);
		} else {
			paint.setARGB(activity.undetectedColorA, activity.undetectedColorR, activity.undetectedColorG, activity.undetectedColorB);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1f);

		// The two circles sit at ±circleX horizontally and circleY vertically, with radius 1.5 ×
		// circleRadius, all times pSize. The arrows below start from these same centres.
		canvas.drawCircle(centerX + (-activity.circleX) * pSize, centerY + (activity.circleY) * pSize, activity.circleRadius * pSize * 1.5f, paint);
		canvas.drawCircle(centerX + (activity.circleX) * pSize, centerY + (activity.circleY) * pSize, activity.circleRadius * pSize * 1.5f, paint);

		// 線の書き込み
		// 書き込むオブジェクトの色
		if (activity.cameraHidden == false && activity.state != 0) {
			paint.setARGB(activity.detectedColorA, activity.detectedColorR, activity.detectedColorG, activity.detectedColorB);
		} else {
			paint.setARGB(activity.undetectedColorA, activity.undetectedColorR, activity.undetectedColorG, activity.undetectedColorB);
		}

		// 線の方針
		paint.setStyle(Paint.Style.STROKE);

		// 線の幅指定
		paint.setStrokeWidth(activity.screenWidth / 60);

		path = new Path();
		// 描画
		boolean flg = false;

		if(activity.outlinePoints != null) {
			// 枠のみの出力
			for (int i = 0;i < activity.outlinePoints.length;i++) {
				// Because (0,0) marks a break, no outline point can be placed exactly on the
				// centre.
				flg = false;
				// (0,0)は区切りなので描かない
				if(activity.outlinePoints[i][0] == 0 && activity.outlinePoints[i][1] == 0) {
					flg = true;
				}

				if(flg == false) {
					if(i > 0 && activity.outlinePoints[i - 1][0] == 0 && activity.outlinePoints[i - 1][1] == 0) {
						// A point that follows a break begins a new sub-path, so separate runs are
						// not joined by a line.
						path.moveTo(centerX + activity.outlinePoints[i][0] * pSize, centerY + activity.outlinePoints[i][1] * pSize);
					} else {
						path.lineTo(centerX + activity.outlinePoints[i][0] * pSize, centerY + activity.outlinePoints[i][1] * pSize);
					}
				}
			}
			// 線の描画
			canvas.drawPath(path, paint);
		}

		// 円の場合の実装
		if(activity.outlineCircles != null) {
			// 枠のみの出力
			for (int i = 0;i < activity.outlineCircles.length;i++) {
				// Each outlineCircles row needs three values: x, y and radius.
				canvas.drawCircle(centerX + activity.outlineCircles[i][0] * pSize, centerY + activity.outlineCircles[i][1] * pSize, activity.outlineCircles[i][2] * pSize, paint);
			}
		}

		// 姿勢値で変換した枠の描画
		if (activity.cameraHidden == false) {
			// 線の幅指定
			paint.setStrokeWidth(3f);

			paint.setStyle(Paint.Style.STROKE);

			paint.setARGB(255, 255, 255, 255);

			// 描画したい四角型を格納するPathオブジェクト
			path = new Path();

			// The corners are already in screen pixels relative to the centre before the
			// transform: 250·pSize wide and 250·pSize tall, hanging below the centre line.
			float[][] frameBuffer = new float[][]{{ - 125 * pSize, 0}, {125 * pSize, 0}, {- 125 * pSize, 250 * pSize}, {125 * pSize, 250 * pSize}};

			for (int i = 0 ; i< 4; i++) {
				// 射影変換処理(2次元に落とす)をして画面の中心に合わせ、四角型の頂点の座標を指定
				lineDraw(frameBuffer[i][0], frameBuffer[i][1], centerX, centerY, frameBuffer[i], activity.poseValues[0], activity.poseValues[1], activity.poseValues[2], activity.poseValues[3], activity.poseValues[4], activity.poseValues[5], activity.poseValues[6], activity.poseValues[7], 1f);
			}

			// The order 0, 1, 3, 2, 0 traces the corners around the edge so the outline closes
			// without crossing itself.
			path.moveTo(frameBuffer[0][0], frameBuffer[0][1]);
			path.lineTo(frameBuffer[1][0], frameBuffer[1][1]);
			path.lineTo(frameBuffer[3][0], frameBuffer[3][1]);
			path.lineTo(frameBuffer[2][0], frameBuffer[2][1]);
			path.lineTo(frameBuffer[0][0], frameBuffer[0][1]);

			// 描画：Drawメソッドで線や多角形などの各種書式を引数に指定して描画する
			canvas.drawPath(path, paint);
		}

		// These values stay 0 whenever their text cannot be parsed.
		float eX = 0f;
		float eY = 0f;
		float eZ = 0f;
		float eW = 0f;
		// 開閉差の計算に使う換算前の値
		float rawX = 0f;
		float rawZ = 0f;

		String s_eX = activity.xText;
		String s_eY = activity.yText;
		String s_eZ = activity.zText;
		String s_eW = activity.angleText;
		String countText = String.valueOf(activity.sampleCount);

		try {
			rawX = Float.valueOf(s_eX);
			// The raw value is kept for the opening difference, while the scaled one sizes the
			// arrow; with a scale near 0.175, a reading of 1.0 becomes about 5.7.
			eX = rawX / activity.scale;
		} catch (Exception e) {

		}

		try {
			// Empty or non-numeric text throws inside Float.valueOf and is caught, so eY stays 0.
			eY = Float.valueOf(s_eY);
			eY /= activity.scale;
		} catch (Exception e) {

		}

		try {
			rawZ = Float.valueOf(s_eZ);
			eZ = rawZ / activity.scale;
		} catch (Exception e) {

		}

		try {
			eW = Float.valueOf(s_eW);
			eW /= activity.scale;
		} catch (Exception e) {

		}

		paint.setTextSize(activity.screenWidth / 12);
		paint.setStrokeWidth(1f);

		// テキストの描画
		paint.setStyle(Paint.Style.FILL);

		paint.setARGB(255, 255, 255, 255);

		// A white bar one text height plus 15 pixels tall, behind the spinner and the count.
		canvas.drawRect(0, 0, activity.screenWidth, paint.getTextSize() + 15, paint);


		String midText = (activity.pendingFrames % 4) == 1 ? "／" : "｜";
		midText = (activity.pendingFrames % 4) == 2 ? "―" : midText;
		// pendingFrames modulo 4 gives 0 "｜", 1 "／", 2 "―" and 3 "＼"; the glyph is blank while the
		// camera is hidden.
		midText = (activity.pendingFrames % 4) == 3 ? "＼" : midText;
		midText = activity.cameraHidden == true ? "" : midText;

		paint.setARGB(255, 0, 0, 0);
		// On odd frame counts the glyph drops 4 pixels, so it bobs as frames arrive.
		canvas.drawText(midText, 5, (paint.getTextSize() - 2.0f) + ((activity.pendingFrames % 2) == 1 ? 4 : 0), paint);

		// Right-aligned 5 pixels from the edge by measuring the text width.
		canvas.drawText(countText, activity.screenWidth - 5 - paint.measureText(countText), paint.getTextSize() + 1, paint);

		if (!s_eX.equals("") || !s_eY.equals("") || !s_eZ.equals("") || !s_eW.equals("")) {
			// 矢印の描画

			int _bright = 100;

			// 開閉差から明るさを求める
			_bright = (int)(((rawZ - rawX) * 20) + 50);

			// 範囲設定
			if(_bright < 0) {
				_bright = 0;
			}
			// A difference of +2.5 or more saturates at 100, and −2.5 or less at 0.
			if(_bright > 100) {
				_bright = 100;
			}

			// 着色（A、B、C、D値）の設定
			int paramA = ( activity.openColorA * _bright + activity.closedColorA * (100 - _bright)) / 100;
			// Each channel mixes linearly. Example with the open green and closed red: a
			// difference of 0 gives _bright 50, so R = (0·50 + 255·50)/100 = 127, G = 127, B = 0
			// and A = 255.
			int paramB = (activity.openColorR * _bright + activity.closedColorR * (100 - _bright)) / 100;
			int paramC = ((activity.openColorG * _bright + activity.closedColorG * (100 - _bright)) / 100);
			int paramD = ((activity.openColorB * _bright + activity.closedColorB * (100 - _bright)) / 100);

			paint.setARGB(paramA, paramB, paramC, paramD);

			// 線の幅指定
			paint.setStrokeWidth(activity.screenWidth / 60);

			paint.setStyle(Paint.Style.STROKE);

			// 下の処理は相対角度から矢印を出力する処理
			float xLen = eY;
			// The left arrow uses eX as its horizontal and eY as its vertical component, drawn
			// from the left circle centre at (−circleX, circleY).
			float yLen = eX;
			float lineLen = (float) Math.sqrt(xLen * xLen + yLen * yLen);

			// 倍率
			float lineInt = 3f;
			// 矢印の開き角
			double lineRad = Math.PI / 6;

			// When both components are 0 there is no direction, so no arrow is drawn.
			if(lineLen != 0) {
				// The barbs point back at the direction angle plus π ± π/6, each one third of the
				// arrow length. Example: eX = 3 and eY = 4 put the tip 30, 40 units out, with
				// barbs about 16.7 units long.
				float th = (float) Math.atan2(xLen, yLen);

				// 矢印先部分
				float ax1 = (float) Math.cos(th + Math.PI + lineRad) * lineLen / lineInt;
				float ay1 = (float) Math.sin(th + Math.PI + lineRad) * lineLen / lineInt;
				float bx1 = (float) Math.cos(th + Math.PI - lineRad) * lineLen / lineInt;
				float by1 = (float) Math.sin(th + Math.PI - lineRad) * lineLen / lineInt;

				path = new Path();
				// One stroke runs barb, tip, barb; a separate moveTo then draws the shaft from the
				// tip back to the circle centre.
				path.moveTo(centerX + ((yLen + ax1) * 10 - activity.circleX) * pSize, centerY + ((xLen + ay1) * 10 + activity.circleY) * pSize);
				path.lineTo(centerX + (-activity.circleX + yLen * 10) * pSize, centerY + (activity.circleY + xLen * 10) * pSize);
				path.lineTo(centerX + (-activity.circleX + (yLen + bx1) * 10) * pSize, centerY + ((xLen + by1) * 10 + activity.circleY) * pSize);

				// 線本体
				path.moveTo(centerX + (-activity.circleX + yLen * 10) * pSize, centerY + (activity.circleY + xLen * 10) * pSize);
				path.lineTo(centerX + -activity.circleX * pSize, centerY + activity.circleY * pSize);

				// 線の描画
				canvas.drawPath(path, paint);
			}

			// 相対角度から矢印を出力
			xLen = eW;
			// The right arrow uses eZ horizontally and eW vertically from the right circle centre
			// at (+circleX, circleY).
			yLen = eZ;

			lineLen = (float) Math.sqrt(xLen * xLen + yLen * yLen);

			if(lineLen != 0) {
				float th = (float) Math.atan2(xLen, yLen);

				// 矢印先部分
				float ax1 = (float) Math.cos(th + Math.PI + lineRad) * lineLen / lineInt;
				float ay1 = (float) Math.sin(th + Math.PI + lineRad) * lineLen / lineInt;
				float bx1 = (float) Math.cos(th + Math.PI - lineRad) * lineLen / lineInt;
				float by1 = (float) Math.sin(th + Math.PI - lineRad) * lineLen / lineInt;

				path = new Path();
				path.moveTo(centerX + ((yLen + ax1) * 10 + activity.circleX) * pSize, centerY + ((xLen + ay1) * 10 + activity.circleY) * pSize);
				path.lineTo(centerX + (activity.circleX + yLen * 10) * pSize, centerY + (activity.circleY + xLen * 10) * pSize);
				path.lineTo(centerX + (activity.circleX + (yLen + bx1) * 10) * pSize, centerY + ((xLen + by1) * 10 + activity.circleY) * pSize);

				// 線本体
				path.moveTo(centerX + (activity.circleX + yLen * 10) * pSize, centerY + (activity.circleY + xLen * 10) * pSize);
				path.lineTo(centerX + activity.circleX * pSize, centerY + activity.circleY * pSize);

				// 線の描画
				canvas.drawPath(path, paint);
			}

			paint.setStrokeWidth(1f);
			paint.setStyle(Paint.Style.FILL);

			// 開度テキストの描画
			String s_ty;
			String tx = "";

			// The sign of the raw z−x difference chooses the label: green "開度" when positive, red
			// "閉度" when negative, and black with no prefix at zero. The text always shows the
			// absolute value.
			if (rawZ - rawX == 0) {
				paint.setARGB(255, 0, 0, 0);
				s_ty = tx + activity.decimalFormat.format(Math.abs(rawZ - rawX)) + "mm";
			} else {
				if (rawZ - rawX > 0) {
					paint.setARGB(255, 0, 196, 0);

					s_ty = tx + "開度" + activity.decimalFormat.format(Math.abs(rawZ - rawX)) + "mm";
				} else {

					paint.setARGB(255, 196, 0, 0);
					s_ty = tx + "閉度" + activity.decimalFormat.format(Math.abs(rawZ - rawX)) + "mm";
				}
			}

			// Centred horizontally by subtracting half the measured text width.
			canvas.drawText(s_ty, activity.screenWidth / 2 - paint.measureText(s_ty) / 2, paint.getTextSize() + 3.0f, paint);
		}
	}
}
