/*
 * Declares callbacks for item and option clicks by position, plus two display mode constants.
 */
package vn.talrolor.locker.widget.adapter;

import android.view.View;

public class RecyclerAdapter {
	public interface OnItemListener {
		void onItemClick(View v, int position);
		void onOptionClick(View v, int position);
	}

	public static final int MODE_DETAIL = 0;
	public static final int MODE_EDIT = 1;
}
