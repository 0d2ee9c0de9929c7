/*
 * Renders shortcuts as icons and picks the image by shortcut type. Menu items use a fixed table
 * keyed by menu type, while rooms and scenes look up drawables by name at run time. The context
 * passed in must be an Activity, since it is cast and used for resources and the package name.
 * Rows are inflated once and reused through a ShortcutWrapper in the view tag.
 */
package pl.telverex.fibargroup.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.data.Scene;
import pl.telverex.fibargroup.data.Shortcut;
import pl.telverex.fibargroup.data.ShortcutType;
import pl.telverex.fibargroup.data.menu.MenuItem;
import pl.telverex.fibargroup.util.Const;

public class ShortcutsAdapter extends BaseAdapter {
	private static final String TAG = ShortcutsAdapter.class.getSimpleName();
	private LayoutInflater inflater = null;
	private List<Shortcut> items;
	private int _selectedIndex;
	private Activity activity;

	public ShortcutsAdapter(Context ctx, List<Shortcut> shortcuts) {
		items = shortcuts;
		activity = (Activity) ctx;
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView shortcutIcon;
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.shortcut_item, parent, false);
			ShortcutWrapper itemWrapper = new ShortcutWrapper();
			shortcutIcon = (ImageView) vi
					.findViewById(R.id.shortcut_icon);
			itemWrapper.icon = shortcutIcon;
			vi.setTag(itemWrapper);
		} else {
			ShortcutWrapper itemWrapper = (ShortcutWrapper) vi.getTag();
			shortcutIcon = itemWrapper.icon;
		}
		Shortcut shortcut = (Shortcut) getItem(position);
		BaseItem item = shortcut.getElement();
		if(shortcut.getType().equals(ShortcutType.MENUITEM)){
			MenuItem mi = (MenuItem) item;
			// drawablesBlue maps the menu item's type to a drawable resource id.
			shortcutIcon.setImageResource(MenuItem.drawablesBlue.get(mi.getType()));
		}else if(shortcut.getType().equals(ShortcutType.ROOM)) {
			// Prefers the room instance that DataHelper holds under the same id, and falls back to
			// the object stored in the shortcut when none is found.
			Room r = DataHelper.getRoomById(item.getId());//use existing room object
			if(r == null)
				r = (Room)item;
			// getIdentifier returns 0 when no drawable has that name, which selects the fallback
			// below.
			int iconDrawable = activity.getResources().getIdentifier(r.getBottomIconName(), "drawable", activity.getPackageName());
			if (iconDrawable != 0) {
				shortcutIcon.setImageResource(iconDrawable);
			}else {
				String iconName = Const.DEFAULT_ROOM_ICON;
				// Derives the bottom-bar variant of the default room icon by swapping the big-icon
				// prefix for the bottom-icon prefix in its name.
				iconName = iconName.replace(Const.BIG_ICON_PREFIX, Const.BOTTOM_ICON_PREFIX);
				iconDrawable = activity.getResources().getIdentifier(iconName, "drawable", activity.getPackageName());
				// When the fallback name also resolves to 0, no image is set.
				if (iconDrawable != 0) {
					shortcutIcon.setImageResource(iconDrawable);
				}				
			}
		}else if(shortcut.getType().equals(ShortcutType.SCENE)) {
			// Scene icons are resolved by name with no fallback.
			shortcutIcon.setImageResource(activity.getResources().getIdentifier(((Scene) item).getSceneIconName(), "drawable", activity.getPackageName()));
		}else if(shortcut.getType().equals(ShortcutType.DEVICE)) {
			Device d = (Device)item;
			if(Const.CAT_SWITCHER == d.getCategory() || Const.CAT_DIMMER == d.getCategory()) {
			}else {
				d.getCategory();
			}
		}
		return vi;
	}

	public void setSelected(int index) {
		_selectedIndex = index;
		notifyDataSetChanged();
	}

	public void setItems(List<Shortcut> data) {
		this.items = data;
	}
}
