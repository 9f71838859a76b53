/*
 * Keeps at most one ListPopupWindow in a static field. openList gathers candidate texts and
 * anchors the window under the matching editor field, closeList dismisses it, and each pick writes
 * its text back through AEditor before closing.
 */
package honey.nivax.idm.one;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;

/**
 * Pick list under an editor field: 1 offers addresses (clipboard, page) for the address field, 2
 * names (server name, name from the address) for the name field. A pick replaces the field text.
 */
final class ListPopup implements AdapterView.OnItemClickListener {

    private static ListPopupWindow popup;
    private final int which;
    private final ArrayList<String> items;

    private ListPopup(int which, ArrayList<String> items) {
        this.which = which;
        this.items = items;
    }

    static void openList(int which) {
        // Any earlier popup is dismissed first, so a second call replaces the window rather than
        // stacking another.
        closeList();
        final ArrayList<String> items = new ArrayList<>();
        final String current = which == 1 ? AEditor.getAddress() : AEditor.getName();
        // Candidates keep their array order and skip null, empty or duplicate text and text equal
        // to the field's current value; for example, equal clipboard and page addresses give one
        // entry.
        for (String text : which == 1 ? new String[] {AEditor.clipboardUrl, AEditor.pageUrl}
                : new String[] {AEditor.serverName, Util.fileNameFromUrl(AEditor.getAddress())})
            if (text != null && text.length() != 0 && text.compareTo(current) != 0 && !items.contains(text)) items.add(text);
        // With no candidates, no window is created and popup stays null after closeList.
        if (items.size() == 0) return;
        popup = new ListPopupWindow(AEditor.currentActivity);
        popup.setAnchorView(which == 1 ? AEditor.addressEdit : AEditor.nameEdit);
        popup.setAdapter(new ArrayAdapter<>(AEditor.currentActivity, android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener(new ListPopup(which, items));
        popup.show();
    }

    static void closeList() {
        if (popup != null) popup.dismiss();
        popup = null;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same items list the adapter was built from.
        if (which == 1) AEditor.setAddress(items.get(position));
        else AEditor.setName(items.get(position));
        closeList();
    }
}
