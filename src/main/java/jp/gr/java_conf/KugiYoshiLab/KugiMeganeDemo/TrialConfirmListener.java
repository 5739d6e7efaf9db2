/*
 * Handles the positive button of the launch-interval dialog: it starts a view intent for the
 * developer's store page and then finishes the activity, so that launch ends without the camera
 * screen.
 */
package jp.gr.java_conf.KugiYoshiLab.KugiMeganeDemo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Positive button of the launch-interval dialog. It opens the store page, the same one as the
 * star menu's item 0, and closes the activity without starting the camera.
 */
class TrialConfirmListener implements DialogInterface.OnClickListener {

	final KugiMeganeDemoActivity activity;

	TrialConfirmListener(KugiMeganeDemoActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(DialogInterface dialog, int which)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=ExampleStudio")));
		// Finishing right after startActivity lets the store page open while this activity closes,
		// and the tests check both the intent and isFinishing.
		activity.finish();
	}

}
