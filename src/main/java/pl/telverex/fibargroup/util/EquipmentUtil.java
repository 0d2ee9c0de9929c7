/*
 * Reads the equipment menu from shared preferences, where space-separated entries each hold id,
 * MenuItemType name and sort order separated by commas, for example "2,BLINDS,1". The returned
 * list follows the stored string's order, not sortOrder.
 */
package pl.telverex.fibargroup.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.telverex.fibargroup.data.menu.MenuItem;
import pl.telverex.fibargroup.data.menu.MenuItemType;

public class EquipmentUtil {

	public static List<MenuItem> getMenuItems(Context ctx) {
		List<MenuItem> items = new ArrayList<MenuItem>();
		String[] menuItems = ctx.getSharedPreferences(Const.PREFS_FIBARO_NAME, Context.MODE_PRIVATE).
				getString("pl.telverex.fibaro.menuitems.equip", "").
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

}
