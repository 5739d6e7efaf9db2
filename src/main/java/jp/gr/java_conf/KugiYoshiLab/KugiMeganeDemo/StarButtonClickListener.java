/*
 * Opens the two-item menu when the star button is pressed, first hiding the camera and stopping
 * its preview if it was visible, and wires the choice and cancel handlers that bring it back.
 */
package jp.gr.java_conf.KugiYoshiLab.KugiMeganeDemo;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

class StarButtonClickListener implements View.OnClickListener {

	final KugiMeganeDemoActivity activity;

	StarButtonClickListener(KugiMeganeDemoActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(View v)
	{
		if (((Button)v).getText().equals("★"))
		{
			// Records whether this click hid the camera, so only then do the handlers restart it.
			activity.menuOpened = activity.cameraHidden ? false : true;
			if (activity.menuOpened) { activity.hideCamera(true); }
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("選択");
			builder.setItems(new String[]{"他の釘眼鏡を探す", "表示中の結果を共有"}, new ShareOptionsListener(this));
			builder.setOnCancelListener(new ShareCancelListener(this));
			builder.show();
		}
		// When both outline arrays are null, any click finishes the activity, even right after the menu
		// is shown.
		if (activity.outlinePoints == null && activity.outlineCircles == null) { activity.finish(); }
	}

}
