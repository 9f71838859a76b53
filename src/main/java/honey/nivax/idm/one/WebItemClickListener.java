/*
 * Loads the URL of the BookStore entry whose key is the clicked item's string; if the lookup
 * throws or returns null, the exception is caught and the click ignored.
 */
package honey.nivax.idm.one;

import android.view.View;
import android.widget.AdapterView;

import honey.nivax.idm.one.download.BookStore;

final class WebItemClickListener implements AdapterView.OnItemClickListener {
	final Web web;

	WebItemClickListener(final Web web){
		this.web = web;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id){
		try {
			Web.loadUrl(BookStore.find((String) parent.getItemAtPosition(position)).url);
		} catch (final Throwable e) {}
	}
}
