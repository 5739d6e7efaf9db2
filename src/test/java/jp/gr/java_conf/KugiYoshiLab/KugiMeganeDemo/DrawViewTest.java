/*
 * Checks the overlay drawn after measured frames. Frames with chosen part brightness pass through
 * the camera, and the draw view is then rendered onto a bitmap canvas. Robolectric's text history
 * is read back for the sample count and for the gap label's word and colour.
 */
package jp.gr.java_conf.KugiYoshiLab.KugiMeganeDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/**
 * The overlay's texts after measured frames.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawViewTest {

	/**
	 * Draws the overlay and checks the sample count and the gap label, the last text drawn.
	 */
	private static void assertOverlay(KugiMeganeDemoActivity activity, String count, String word, int colour)
	{
		Canvas canvas = new Canvas(Bitmap.createBitmap(activity.screenWidth, activity.screenHeight, Bitmap.Config.ARGB_8888));
		activity.drawView.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		// Text event 1 is taken as the sample count, so the order of the first texts drawn must
		// stay fixed.
		assertEquals(count, drawn.getDrawnTextEvent(1).text);
		ShadowCanvas.TextHistoryEvent label = drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1);
		// The label is the word, then a number with two decimals, then mm. An empty word allows a
		// bare number.
		assertTrue(label.text, label.text.matches(word + "\\d+\\.\\d\\dmm"));
		assertEquals(colour, label.paint.getColor());
	}

	@Test public void gapLabelShowsItsWordAndColour() throws Exception
	{
		KugiMeganeDemoActivity activity = AppHost.screen();
		// The gap is the z reading (third part) less the x reading (first part)
		AppHost.frame(activity, 128, 128, 128, 128);
		// All parts at 128 give x and z readings of 0, which is a zero gap, so the label has no
		// word and is black.
		assertOverlay(activity, "1", "", Color.rgb(0, 0, 0));
		// x reads −2 from 96 and z reads +2 from 160, so the gap is positive.
		AppHost.frame(activity, 96, 128, 160, 128);
		assertOverlay(activity, "2", "開度", Color.rgb(0, 196, 0));
		AppHost.frame(activity, 200, 128, 64, 128);
		AppHost.frame(activity, 200, 128, 64, 128);
		// After four frames the x readings are 0, −2, 4.5, 4.5 and the z readings are 0, 2, −4,
		// −4. The middle halves average 2.25 and −2, which gives a gap of −4.25.
		assertOverlay(activity, "4", "閉度", Color.rgb(196, 0, 0));
	}

}
