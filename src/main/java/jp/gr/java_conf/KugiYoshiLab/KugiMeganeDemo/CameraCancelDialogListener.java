/*
 * Dialog click handler that finishes the activity referenced by the given CameraView, whichever
 * dialog button is pressed.
 */
package jp.gr.java_conf.KugiYoshiLab.KugiMeganeDemo;

import android.content.DialogInterface;

class CameraCancelDialogListener implements DialogInterface.OnClickListener {
	
	final CameraView cameraView;

	CameraCancelDialogListener(CameraView cameraView)
	{
		this.cameraView = cameraView;
	}

	@Override public void onClick(DialogInterface dialog, int which)
	{
		cameraView.activity.finish();
	}

}
