/*
 * Dialog click handler that ends the activity reached through the given CameraView, for any button
 * the dialog offers.
 */
package jp.gr.java_conf.KugiYoshiLab.KugiMeganeDemo;

import android.content.DialogInterface;

class CameraErrorDialogListener implements DialogInterface.OnClickListener {

	final CameraView cameraView;

	CameraErrorDialogListener(CameraView cameraView)
	{
		this.cameraView = cameraView;
	}

	@Override public void onClick(DialogInterface dialog, int which)
	{
		cameraView.activity.finish();
	}

}
