/*
 * Base ArrayAdapter for one grid page whose item ids come from each item's own id rather than its
 * position; subclasses supply getView.
 */
package pl.telverex.fibargroup.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.telverex.fibargroup.data.BaseItem;

public abstract class CenterGridAdapter<T extends BaseItem> extends ArrayAdapter<T> {

    public CenterGridAdapter(Context context, int textViewResourceId, List<T> pageItems) {
		super(context, textViewResourceId, pageItems);
	}
	
	public T getItem(int position) {
		return super.getItem(position);
	}
	
	/**
	 * Lets item click listeners receive the item's id instead of its position.
	 */
	public long getItemId(int position) {
		T item = super.getItem(position);
		return item.getId();
	}
}
