/*
 * Callbacks a hosting activity supplies for the paged center grid: building item views, handling
 * touches and selections, giving the page size, and requesting an icon selector.
 */
package pl.telverex.fibargroup.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import pl.telverex.fibargroup.data.BaseItem;

// Container Activity must implement this interface
public interface OnCenterActionsListener {

	public View getCenterItemView(int position, View convertView, ViewGroup parent, BaseItem item);

	public boolean onCenterItemTouched(View v, MotionEvent event);

	public int getItemsPerPage();

	public void onCenterItemSelected(long id, int position);

	void getIconSelector(int i);

}
