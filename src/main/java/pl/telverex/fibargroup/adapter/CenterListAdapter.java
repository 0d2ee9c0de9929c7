/*
 * Abstract list adapter over BaseItem subclasses that reports each item's own id and serves as its
 * list's click and long-click listener, with both handlers left to subclasses.
 */
package pl.telverex.fibargroup.adapter;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.telverex.fibargroup.data.BaseItem;

public abstract class CenterListAdapter<T extends BaseItem> extends ArrayAdapter<T> 
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public CenterListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
	
	public T getItem(int position) {
		return super.getItem(position);
	}
	
	public long getItemId(int position) {
		T item = super.getItem(position);
		return item.getId();
	}
	
	/**
	 * Clears and refills the adapter one element at a time; the cast is unchecked, so every
	 * element must really be a T.
	 */
	public void setItems(List<? extends BaseItem> items) {
		clear();
		for(int i=0; i<items.size(); i++) {
			add((T) items.get(i));
		}
	}
}
