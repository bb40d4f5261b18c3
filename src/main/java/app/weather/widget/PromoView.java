/*
 * Shows an AlertDialog with the given message and button text and acts as the button's own click
 * listener.
 */
package app.weather.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.theme.R;

/** The promo dialog: its button opens the saved promo package's store page. */
public class PromoView implements DialogInterface.OnClickListener {

	/**
	 * Used both to build the dialog and to start the store activity, so it must be able to show
	 * dialogs.
	 */
	final Context context;

	public PromoView(Context context) {
		this.context = context;
	}

	public void show(String buttonText, String text) {
		new AlertDialog.Builder(context).setMessage(text).setPositiveButton(buttonText, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The package is read when the button is clicked, not when the dialog is shown, so the
		// value saved last is the one used; which button was pressed is not checked.
		context.startActivity(AppUtils.buildLaunchIntent(PromoStore.getPackage(context), context.getString(R.string.app_name)));
	}
}
