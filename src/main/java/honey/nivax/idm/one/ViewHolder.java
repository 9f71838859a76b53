/*
 * Holds the views of one BookAdapter row, plus static state that the drawer adapter reads.
 */
package honey.nivax.idm.one;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ViewHolder {
	/**
	 * While this is false, WebListAdapter.onClick only repaints the toggles, without flipping or
	 * saving them.
	 */
	public static boolean applyChanges  = true;
	/**
	 * normalColor and selectedColor start at 0 and are applied as text colors by WebListAdapter.
	 */
	public static int     normalColor   = 0;
	public static int     selectedColor = 0;
	/**
	 * Returned by WebListAdapter when a row cannot be built.
	 */
	public static View    placeholderView;
	public TextView       linkView;
	public TextView       nameView;
	public RelativeLayout rowLayout;
	public ImageView      iconView;
}
