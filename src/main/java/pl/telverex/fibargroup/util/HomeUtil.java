/*
 * Keeps the main menu as a space-separated string in shared preferences and opens the screen for a
 * chosen entry. getMenuItems parses the string into MenuItem objects, and both saveMenuItems
 * variants write it back with sort orders renumbered from 1. openMenuItem maps each item type to
 * an activity and is also used by ShortcutsUtil for menu shortcuts.
 */
package pl.telverex.fibargroup.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.menu.MenuItem;
import pl.telverex.fibargroup.data.menu.MenuItemType;
import pl.telverex.fibargroup.ui.BlindActivity;
import pl.telverex.fibargroup.ui.CameraActivity;
import pl.telverex.fibargroup.ui.ClimateActivity;
import pl.telverex.fibargroup.ui.DoorWindowActivity;
import pl.telverex.fibargroup.ui.LightingActivity;
import pl.telverex.fibargroup.ui.PreferencesActivity;
import pl.telverex.fibargroup.ui.RoomRoomsActivity;
import pl.telverex.fibargroup.ui.RoomsActivity;
import pl.telverex.fibargroup.ui.ScenesActivity;
import pl.telverex.fibargroup.ui.SecurityActivity;

public class HomeUtil {

	/**
	 * Most types only choose an activity class that is started at the end. UNSIGNED and HELP build
	 * their own intent and return early: UNSIGNED opens the room screen with id 0 and the
	 * unassigned title, HELP opens a web page through ACTION_VIEW.
	 */
	public static void openMenuItem(Context ctx, MenuItem menuItem) {
		Class clazz = null;
		MenuItemType type = menuItem.getType();
		switch (type) {
		case UNSIGNED:
			Intent intent = new Intent(ctx, RoomRoomsActivity.class);
			intent.putExtra("id", 0L);
			intent.putExtra(Intent.EXTRA_TITLE, ctx.getString(R.string.title_unassigned));
			ctx.startActivity(intent);	 		
			return;
		case LIGHTING:
			clazz = LightingActivity.class;
			break;
		case CLIMATE:
			clazz = ClimateActivity.class;
			break;
		case SCENES:
			clazz = ScenesActivity.class;
			break;
		// EQUIPMENT falls through to BLINDS, so both open BlindActivity.
		case EQUIPMENT:
		case BLINDS:
			clazz = BlindActivity.class;
			break;
		case ROOMS: 
			clazz = RoomsActivity.class;
			break;
		case SETTINGS:
			clazz = PreferencesActivity.class;
			break;
		case SECURITY:
			clazz = SecurityActivity.class;
			break;
		case HELP:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/index.php?ID=interfejs"));
			ctx.startActivity(browserIntent);	 		
			return;
		case DOORS:
			clazz = DoorWindowActivity.class;
			break;
		case CAMERA:
			clazz = CameraActivity.class;
			break;
		}
		if (clazz != null) {
			ctx.startActivity(new Intent(ctx, clazz));
		}
	}

	/**
	 * Each token must have at least three comma-separated fields, an integer id, an exact
	 * MenuItemType name and an integer sort order, or parsing throws.
	 */
	public static List<BaseItem> getMenuItems(Context ctx) {
		List<BaseItem> items = new ArrayList<BaseItem>();
		String[] menuItems = ctx.getSharedPreferences(Const.PREFS_FIBARO_NAME, Context.MODE_PRIVATE).
				getString("pl.telverex.fibaro.menuitems", "").
				split(" ");
		for (String s : menuItems) {
			String[] menuItemData = s.split(",");
			MenuItem item = new MenuItem();
			item.setId(Integer.parseInt(menuItemData[0]));
			item.setType(MenuItemType.valueOf(menuItemData[1]));
			item.setSortOrder(Integer.parseInt(menuItemData[2]));
			items.add(item);
		}
		return items;
	}

	/**
	 * The stored sort order is the list position plus one, replacing whatever sortOrder the items
	 * carry; every element must be a MenuItem or the cast throws.
	 */
	public static void saveMenuItems(Context ctx, List<BaseItem> items) {
		SharedPreferences prefs = ctx.getSharedPreferences(Const.PREFS_FIBARO_NAME, Context.MODE_PRIVATE);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			BaseItem itemBase = items.get(i);
			MenuItem item = (MenuItem) itemBase;
			sb.append(item.getId());
			sb.append(",");
			sb.append(item.getType().name());
			sb.append(",");
			sb.append(i+1);
			sb.append(" ");
		}
		String s = sb.toString().trim();

		prefs.edit().
			putString("pl.telverex.fibaro.menuitems", s).commit();
	}
	
	/**
	 * Swaps two entries by id while rewriting the stored list. For example, "3,LIGHTING,1
	 * 5,SCENES,2" with items 3 and 5 becomes "5,SCENES,1 3,LIGHTING,2", so the swapped items take
	 * each other's sort order.
	 */
	public static void saveMenuItems(Context ctx, BaseItem item1, BaseItem item2) {
		SharedPreferences prefs = ctx.getSharedPreferences(Const.PREFS_FIBARO_NAME, Context.MODE_PRIVATE);
		List<BaseItem> items = getMenuItems(ctx);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			BaseItem itemBase = items.get(i);
			if (itemBase.getId() == item1.getId()) {
				itemBase = item2;
			} else if (itemBase.getId() == item2.getId()) {
				itemBase = item1;
			}
			MenuItem item = (MenuItem) itemBase;
			sb.append(item.getId());
			sb.append(",");
			sb.append(item.getType().name());
			sb.append(",");
			sb.append(i+1);
			sb.append(" ");
		}
		String s = sb.toString().trim();

		prefs.edit().
			putString("pl.telverex.fibaro.menuitems", s).commit();
	}

}
