/*
 * Reacts to edits of the editor's address field: refreshes buttons, fills an empty name from the
 * URL, resets the probe results (server name, pause flag, size, thread and segment counts), shows
 * the web button for URL-like text and may schedule a size probe.
 */
package honey.nivax.idm.one;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class EditorTextWatcher implements TextWatcher
{
	final AEditor editor;

	EditorTextWatcher(final AEditor activity)
	{
		super();

		editor = activity;
	}

	@Override
	public final void afterTextChanged(Editable s)
	{
		final String string = AEditor.getAddress();

		AEditor.refreshButtons();

		// The address list button shows only for a clipboard URL that differs from the address.
		AEditor.listLinkButton.setVisibility(AEditor.clipboardUrl.length() != 0 && string.compareTo(AEditor.clipboardUrl) != 0 ? View.VISIBLE : View.GONE);

		// Only fills the name while it is empty, so a typed name is kept.
		if (string.length() != 0 && AEditor.getName().length() == 0) AEditor.setName(Util.fileNameFromUrl(string));

		AEditor.loadButton.setText(editor.getString(R.string.edtload));

		AEditor.serverName = "";
		AEditor.paused = false;
		AEditor.totalSize = 0;
		AEditor.threadCount = 0;
		AEditor.maxSegments = 0;

		// Text shorter than 7 characters counts as no URL before isUrl is even called.
		if (string.length() < 7 || !Util.isUrl(string)) AEditor.webButton.setVisibility(View.GONE);
		else
		{
			AEditor.webButton.setVisibility(View.VISIBLE);

			// Probes only when enabled in preferences, no item is being edited or probed and the
			// network is up; the probe runs 100 ms later.
			if (Pref.introSize && AEditor.currentItem == null && AEditor.runningItem == null && Util.isNetworkAvailable()) AEditor.addressEdit.postDelayed(new LinkLoadRunnable(this, string), 100);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{}
}
