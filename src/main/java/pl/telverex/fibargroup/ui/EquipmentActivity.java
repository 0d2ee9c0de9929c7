/*
 * Menu screen whose center tiles are the entries from EquipmentUtil.getMenuItems. Each tile's icon
 * and label are looked up in MenuItem.drawables and MenuItem.strings by the item's type. Selecting
 * id 1 opens BlindActivity and id 3 opens DoorWindowActivity through openActivityOrFragment; other
 * ids do nothing. The activity is marked editable and shows the name-day text in its status bar.
 */
package pl.telverex.fibargroup.ui;

import android.app.AlarmManager;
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
import pl.telverex.fibargroup.util.EquipmentUtil;

public class EquipmentActivity extends StatusBaseActivity implements OnCenterActionsListener {
	private LayoutInflater inflater;
	private AlarmManager alarmManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns on editing so long-click handlers that check isEditable, such as
		// CenterListFragment's, can enter move mode.
		setEditable(true);
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.equipment);

		setupTopBar(getTitle(), TopbarMode.HOME_BACK);
		CharSequence title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
		setTopBarTitle(title == null ? getTitle() : title);

		// The status bar is set up before its name-day text is written.
		initStatusBar();

		statusBirthdayText.setText(DataHelper.getNameDay());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void beforeGoBack() {
	}

	@Override
	public View getCenterItemView(int position, View convertView, ViewGroup parent, BaseItem item) {
		BaseWrapper wrapper = null;
		// A new row is inflated and its views cached in a BaseWrapper tag; recycled rows reuse the
		// tag.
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

		// The item's type is the key into both lookup tables, so icon and label always come from
		// the same type.
		wrapper.icon.setBackgroundResource(MenuItem.drawables.get(mItem.getType()));
		wrapper.label.setText(MenuItem.strings.get(mItem.getType()));

		return convertView;
	}

	@Override
	public boolean onCenterItemTouched(View view, MotionEvent event) {
		return false;
	}

	@Override
	public void onCenterItemSelected(long id, int position) {
		// Ids are compared one by one; an id other than 1 or 3 falls through both checks and
		// nothing opens.
		if (id == 1L) {
			openActivityOrFragment(new Intent(this, BlindActivity.class));
		}
		if (id == 3L) {
			openActivityOrFragment(new Intent(this, DoorWindowActivity.class));
		}
	}

	@Override
	public DataWrapper loadCenterData() {
		DataWrapper data = new DataWrapper();
		data.setItems(EquipmentUtil.getMenuItems(this));
		return data;
	}

	@Override
	public int getItemsPerPage() {
		return 9;
	}
}
