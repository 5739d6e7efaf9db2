/*
 * Restores the camera and restarts its preview when the star menu is dismissed without a choice,
 * if the menu hid it.
 */
package jp.gr.java_conf.KugiYoshiLab.KugiMeganeDemo;

import android.content.DialogInterface;

class ShareCancelListener implements DialogInterface.OnCancelListener {

	final StarButtonClickListener buttonListener;

	ShareCancelListener(StarButtonClickListener buttonListener)
	{
		this.buttonListener = buttonListener;
	}

	@Override public void onCancel(DialogInterface dialog)
	{
		if (buttonListener.activity.menuOpened) { buttonListener.activity.showCamera(true); }
	}

}
