/*
 * One page of the main pager. newInstance stores the page position in the arguments, and onCreate
 * reads it back. onCreateView builds a ListView with a fresh DownloadAdapter and click, long-click
 * and scroll listeners, then registers the fragment in Main.selectionSlots at that position.
 */
package honey.nivax.idm.one;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public final class ItemListFragment extends Fragment {
    public static ItemListFragment newInstance(int id) {
        ItemListFragment res = new ItemListFragment();
        Bundle b = new Bundle();
        // onCreate must read the same key; the position later indexes Main.selectionSlots.
        b.putInt("  |  ", id);
        res.setArguments(b);
        return res;
    }

    public DownloadAdapter adapter;
    ListView listView;
    private int position;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the argument is absent, and -1 is not a valid Main.selectionSlots
        // index, so instances need to come from newInstance.
        this.position = getArguments().getInt("  |  ", -1);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.item_list, null);
        this.listView = (ListView) v.findViewById(R.id.list);
        this.adapter = new DownloadAdapter();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new ListItemClickListener(this));
        this.listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        this.listView.setOnScrollListener(new ScrollListener(this));
        // Registering here lets other code reach this page's adapter; for example,
        // ProgressUpdateTask takes selectionSlots[fullMode].adapter.
        Main.selectionSlots[this.position] = this;
        return v;
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.listView.setBackgroundColor(Pref.mainTextColor);
        // Colors are reapplied on every resume. A themeIndex of 0 gives a light drawer-background
        // divider, and any other value gives the black group background.
        this.listView.setDivider(
                new ColorDrawable(Main.resources.getColor(Pref.themeIndex == 0 ? R.color.light_drawer_background : R.color.black_drawer_group_back)));
        this.listView.setDividerHeight(1);
    }
}
