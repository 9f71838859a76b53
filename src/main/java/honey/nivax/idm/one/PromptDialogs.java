/*
 * Builds and tracks the Web screen's prompt dialog, which has two text fields and cancel and OK
 * buttons, keeping the current one in a static field. showDialog inflates the layout, wires
 * watchers that enable OK only when both fields are non-blank, then sets texts and click handlers
 * by mode. showRenameDialog stores the entry in pendingItem first, because mode 2 reads it. Click
 * handlers call scheduleDismiss, which posts a DismissDialogTask 50 ms later to run dismiss.
 */
package honey.nivax.idm.one;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import honey.nivax.idm.one.download.ListEntry;

final class PromptDialogs
{
	/**
	 * Entry edited in mode 2; SaveNameClick writes into it, so it must be set before showDialog(2,
	 * ...).
	 */
	static ListEntry pendingItem;
	private static AlertDialog dialog;

	public static final void dismiss()
	{
		// Errors while dismissing are ignored, and the field is cleared either way.
		if (dialog != null) try {dialog.dismiss();} catch (Throwable e) {}

		dialog = null;
	}

	public static final void scheduleDismiss()
	{
		Web.webViewContainer.postDelayed(new DismissDialogTask(), 50);
	}

	public static final void showRenameDialog(final ListEntry entry)
	{
		pendingItem = entry;

		showDialog(2, null, null);
	}

	// Mode 1 asks for HTTP auth credentials, mode 2 edits the pending entry
	public static final void showDialog(final int mode, final HttpAuthHandler httpAuthHandler, final String host)
	{
		// Shows nothing when the Web activity is missing or finishing.
		if (Web.activity == null || Web.activity.isFinishing()) return;

		final View view = Web.activity.getLayoutInflater().inflate(R.layout.activity_dialog, null);
		final TextView textView = (TextView) view.findViewById(R.id.dialog_text);
		final Button button0 = (Button) view.findViewById(R.id.dialog_canc);
		final Button button1 = (Button) view.findViewById(R.id.dialog_okay);

		Main.styleButtonEnabled(button0, true);
		// OK starts disabled; the field watchers enable it.
		Main.styleButtonEnabled(button1, false);
		button0.setText(R.string.canc);
		button1.setText(R.string.okay);
		textView.setTextColor(ViewHolder.normalColor);

		final EditText editText0 = (EditText) view.findViewById(R.id.edit_text1);
		final EditText editText1 = (EditText) view.findViewById(R.id.edit_text2);

		editText0.setOnKeyListener(new EnterKeyListener());
		editText1.setOnKeyListener(new EnterKeyListener());
		editText0.setVisibility(View.VISIBLE);
		editText1.setVisibility(View.VISIBLE);
		editText0.addTextChangedListener(new FirstFieldWatcher(button1, editText1));
		editText1.addTextChangedListener(new SecondFieldWatcher(button1, editText0));

		// Any other mode value leaves the message, hints and button listeners unset.
		switch (mode)
		{
			case 1:
				textView.setText(R.string.s3220);

				editText0.setHint(R.string.s3221);
				editText1.setHint(R.string.s3222);

				button0.setOnClickListener(new CancelAuthClick());
				button1.setOnClickListener(new OkAuthClick(editText0, editText1, host, httpAuthHandler));

				break;

			case 2:
				textView.setText(R.string.edt_name);

				editText0.setText(pendingItem.title.substring(0));
				editText1.setText(pendingItem.url.substring(0));
				editText0.setSelection(editText0.length());
				editText1.setSelection(editText1.length());

				button0.setOnClickListener(new DismissClick());
				button1.setOnClickListener(new SaveNameClick(editText0, editText1));

				break;
		}

		try
		{
			dialog = Main.showContentDialog(Web.activity, view);

			dialog.getWindow().setBackgroundDrawableResource(Util.dialogBackground());

			Main.configureDialogInput(dialog);
		}
		catch (Throwable e) {dialog = null;}
	}
}
