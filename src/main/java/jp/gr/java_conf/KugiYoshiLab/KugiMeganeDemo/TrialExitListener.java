/*
 * Finishes the activity when the trial-limit dialog's negative button is pressed, ending this
 * launch.
 */
package jp.gr.java_conf.KugiYoshiLab.KugiMeganeDemo;

import android.content.DialogInterface;

class TrialExitListener implements DialogInterface.OnClickListener {

	final KugiMeganeDemoActivity activity;

	TrialExitListener(KugiMeganeDemoActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}

}
