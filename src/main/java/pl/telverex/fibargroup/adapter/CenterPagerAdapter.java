/*
 * Splits one list of items into ViewPager pages of pageSize entries, each page a GridView backed
 * by a CenterGridAdapter over a copy of that page's slice. Subclasses draw each cell in
 * getPageView and receive the grids' clicks, long clicks and touches. The page count and the page
 * slices are read under a lock on the current list object, while setItems swaps the list itself.
 * getItemPosition makes the pager rebuild every page on notifyDataSetChanged.
 */
package pl.telverex.fibargroup.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.data.BaseItem;

public abstract class CenterPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener, View.OnTouchListener, AdapterView.OnItemLongClickListener {

	/**
	 * Defaults to 9, which gives a 3-column grid because the column count is the square root of
	 * this value.
	 */
	private int pageSize = 9;
	
	private List<? extends BaseItem> items = new ArrayList<BaseItem>();
	private Context ctx;
	
	private LayoutInflater inflater;
	
	public CenterPagerAdapter(Context context) {
		ctx = context;
		inflater = LayoutInflater.from(ctx);
	}

	public CenterPagerAdapter(Context context, int pageSize, List<? extends BaseItem> pItems) {
		this.pageSize = pageSize;
		items = pItems;
		ctx = context;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		synchronized(items) {
			// There is always at least one page, even for an empty list; 20 items with pageSize 9
			// give ceil(20/9) = 3 pages.
			int n = (items.size()<=pageSize)?1:(int) Math.ceil(items.size() / (double)pageSize);
			return n;
		}
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		Log.d("CenterPagerAdapter", "instantiateItem "+position);
		View v = inflater.inflate(R.layout.center_page_grid, (ViewGroup)collection,false);
		synchronized(items) {
			int indexStart = position * this.pageSize;
			// Page 2 of 20 items with pageSize 9 spans 18 to 27, clamped to 20, so it holds 2
			// items.
			int indexEnd = this.pageSize * position + this.pageSize;
			if(indexEnd > items.size()) {
				indexEnd = items.size();
			}
			// The copy detaches the page from the shared list, so a later change to items does not
			// reach a grid that is already built.
			List<? extends BaseItem> subList = new ArrayList<BaseItem>(items.subList(indexStart, indexEnd));
			initGrid(subList, v);
		}
		((ViewPager) collection).addView(v, 0);
		return v;
	}
	
	private void initGrid(List<? extends BaseItem> pageItems, View v) {
		// The inflated page root must be a GridView; destroyItem casts it the same way.
		GridView grid = (GridView) v;
		CenterGridAdapter adapter = new CenterGridAdapter(ctx, R.id.item_text, pageItems){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return CenterPagerAdapter.this.getPageView(position, convertView, parent, getItem(position));
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		grid.setOnItemLongClickListener(this);
		grid.setOnTouchListener(this);
		
		grid.setNumColumns((int)Math.sqrt(pageSize));
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((GridView) view);
	}
	
	protected abstract View getPageView(int position, View convertView, ViewGroup parent, BaseItem item);

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	public void setItems(List<? extends BaseItem> items) {
		this.items = items;
	}

    public List<? extends BaseItem> getItems() {
        return items;
    }

    @Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}	
}
