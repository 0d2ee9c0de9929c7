/*
 * Shows the security menu as a grid of items, nine per page, built from SecurityUtil.getMenuItems,
 * together with a status bar whose name-day text comes from DataHelper. Each cell's icon comes
 * from the MenuItem.drawables map keyed by the item's type, and its label is that type as text.
 * Only the item with id 2 reacts to selection, opening CameraActivity; touches on the grid are
 * passed on.
 */
package pl.telverex.fibargroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.BaseWrapper;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.menu.MenuItem;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.util.SecurityUtil;

public class SecurityActivity extends StatusBaseActivity implements OnCenterActionsListener {

	private LayoutInflater inflater;
	private TextView statusBirthdayText;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setEditable(true);
	    
		inflater = LayoutInflater.from(this);
		
	    setContentView(R.layout.security);
	    setupTopBar(this.getTitle(), BaseActivity.TopbarMode.HOME_BACK);
	    
	    CharSequence title = this.getIntent().getStringExtra(Intent.EXTRA_TITLE);
		this.setTopBarTitle(title != null ? title : this.getTitle());
	    
		// The name-day view must be set after setContentView, since findViewById searches the
		// layout set there.
		statusBirthdayText = (TextView) findViewById(R.id.status_birthday);
		statusBirthdayText.setText(DataHelper.getNameDay());
		initStatusBar();
	}
	
	@Override
	public void onCenterItemSelected(long id, int position) {
		// Id 2 is the only item that does anything; every other id is ignored.
		if (id == 2) {
			openActivityOrFragment(new Intent(this, CameraActivity.class));
		}
	}

	@Override
	public View getCenterItemView(int position, View convertView, ViewGroup parent, BaseItem item) {
		BaseWrapper wrapper = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.center_pager_item, parent, false);
			wrapper = new BaseWrapper();
			wrapper.icon = convertView.findViewById(R.id.item_icon);
			wrapper.label = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(wrapper);

		} else {
			wrapper = (BaseWrapper) convertView.getTag();
		}

		MenuItem mItem = (MenuItem) item;
		// The icon and label both come from the item's type, so two items of one type look the
		// same.
		wrapper.icon.setBackgroundResource(MenuItem.drawables.get(mItem.getType()));
		wrapper.label.setText(mItem.getType().toString());

		return convertView;
	}

	@Override
	public boolean onCenterItemTouched(View v, MotionEvent event) {
		// Returns false, so the grid handles the touch as usual.
		return false;
	}
	
	@Override
	protected void beforeGoBack() {
		// do nothing
	}

	@Override
	public DataWrapper loadCenterData() {
		DataWrapper result = new DataWrapper();
		result.setItems(SecurityUtil.getMenuItems(this));
		return result;
	}

	@Override
	public int getItemsPerPage() {
		return 9;
	}
}
