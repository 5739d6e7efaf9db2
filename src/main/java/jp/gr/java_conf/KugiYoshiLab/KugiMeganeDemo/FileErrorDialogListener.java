/*
 * Finishes the activity when the file-error dialog from onCreate is confirmed, so no screen is
 * built after a failed launch-record access.
 */
package jp.gr.java_conf.KugiYoshiLab.KugiMeganeDemo;

import android.content.DialogInterface;

class FileErrorDialogListener implements DialogInterface.OnClickListener {

	final KugiMeganeDemoActivity activity;

	FileErrorDialogListener(KugiMeganeDemoActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}

}
