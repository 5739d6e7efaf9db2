/*
 * Handles the two star-menu choices: item 0 opens a store page in a viewer, item 1 captures the
 * overlay drawing, stamps a caption bar on it, saves it to the media store and offers it through a
 * share chooser. Both first undo the menu's hiding of the camera, then hide it again without
 * stopping the preview, setting shareOpened so onActivityResult shows it once the launched
 * activity returns.
 */
package jp.gr.java_conf.KugiYoshiLab.KugiMeganeDemo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

class ShareOptionsListener implements DialogInterface.OnClickListener {

	final StarButtonClickListener buttonListener;

	ShareOptionsListener(StarButtonClickListener buttonListener)
	{
		this.buttonListener = buttonListener;
	}

	@Override public void onClick(DialogInterface dialog, int which)
	{
		if (which == 0)
		{
			if (buttonListener.activity.menuOpened) { buttonListener.activity.showCamera(true); }
			// Set only if the camera is visible at this point, so onActivityResult restores just
			// what this path hid.
			buttonListener.activity.shareOpened = buttonListener.activity.cameraHidden ? false : true;
			if (buttonListener.activity.shareOpened) { buttonListener.activity.hideCamera(false); }
			// Request code 1 is used for both items; onActivityResult does not distinguish them.
			buttonListener.activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=ExampleStudio")), 1);
		}
		if (which == 1)
		{
			// The overlay is captured before showCamera and hideCamera invalidate drawView.
			buttonListener.activity.drawView.buildDrawingCache();
			Bitmap targetBitmap = buttonListener.activity.drawView.getDrawingCache();
			if (buttonListener.activity.menuOpened) { buttonListener.activity.showCamera(true); }
			buttonListener.activity.shareOpened = buttonListener.activity.cameraHidden ? false : true;
			if (buttonListener.activity.shareOpened) { buttonListener.activity.hideCamera(false); }
			// Draw a caption bar with the hashtag and credit onto the captured image
			Canvas canvas = new Canvas(targetBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// Text size is the bitmap width over 18 by integer division; width 720 gives 40, a bar
			// 56 pixels tall and a baseline 14 pixels above the bottom.
			paint.setTextSize(targetBitmap.getWidth() / 18);
			paint.setStrokeWidth(1f);
			paint.setStyle(Paint.Style.FILL);
			paint.setARGB(255, 255, 255, 0);
			canvas.drawRect(0, targetBitmap.getHeight() - paint.getTextSize() * 1.4f, targetBitmap.getWidth(), targetBitmap.getHeight(), paint);
			paint.setARGB(255, 0, 0, 0);
			// Credit text is right-aligned with a 5-pixel margin; the hashtag below shares its
			// baseline at x = 5.
			canvas.drawText("powered by 釘眼鏡", targetBitmap.getWidth() - paint.measureText("powered by 釘眼鏡") - 5, 
				targetBitmap.getHeight() - paint.getTextSize() * 0.35f, paint);
			canvas.drawText(buttonListener.activity.hashtag, 5, targetBitmap.getHeight() - paint.getTextSize() * 0.35f, paint);
			// Saves the stamped bitmap to the media store and returns its content URI as a string,
			// used as the stream extra.
			String savedUrl = MediaStore.Images.Media.insertImage(buttonListener.activity.getContentResolver(), targetBitmap, buttonListener.activity.imageFileName, buttonListener.activity.imageFileName);
			Intent intent = new Intent(Intent.ACTION_SEND, null);
			intent.setType("image/jpeg");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(savedUrl));
			intent.putExtra(Intent.EXTRA_TEXT, "結果を共有します #釘眼鏡 #パチンコ #" + buttonListener.activity.hashtag);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			buttonListener.activity.startActivityForResult(Intent.createChooser(intent, "結果の共有先を選択"), 1);
		}
	}

}
