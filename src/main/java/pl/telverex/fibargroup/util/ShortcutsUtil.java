/*
 * Stores home-screen shortcuts as a space-separated string in shared preferences, with the
 * application's default string used when none is saved. They are rebuilt as Shortcut objects whose
 * element is a MenuItem, Device, Room, Scene or Section holding only its id. Reading also records
 * the highest shortcut id under a separate key, which saving uses to number a new shortcut.
 */
package pl.telverex.fibargroup.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import pl.telverex.fibargroup.FibaroApplication;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.data.Scene;
import pl.telverex.fibargroup.data.Section;
import pl.telverex.fibargroup.data.Shortcut;
import pl.telverex.fibargroup.data.ShortcutType;
import pl.telverex.fibargroup.data.menu.MenuItem;
import pl.telverex.fibargroup.data.menu.MenuItemType;
import pl.telverex.fibargroup.ui.RoomRoomsActivity;

public class ShortcutsUtil {

	/**
	 * Each token is shortcut id, ShortcutType name, sort order, element id and, for menu items
	 * only, the MenuItemType name, such as "7,MENUITEM,1,3,LIGHTING" or "8,ROOM,2,12".
	 */
	public static List<Shortcut> getShortcutsItems(Context ctx) {
		List<Shortcut> items = new ArrayList<Shortcut>();
		SharedPreferences prefs = ctx.getSharedPreferences(Const.PREFS_FIBARO_NAME, Context.MODE_PRIVATE);
		String menuItemsString = prefs.getString(Const.PREFS_SHORTCUTS_STRING, FibaroApplication.DEFAULT_SHORTCUTS);
		String[] menuItems = menuItemsString.split(" ");
		// With ids 7 and 8, lastId ends at 8 and is written before returning, so every read
		// refreshes the stored last id.
		long lastId = 0;
		for (String menuItem : menuItems) {
			String[] menuItemData = menuItem.split(",");
			Shortcut item = new Shortcut();
			item.setId(Long.parseLong(menuItemData[0]));
			if (item.getId() > lastId) {
				lastId = item.getId();
			}
			item.setType(ShortcutType.valueOf(menuItemData[1]));
			item.setSortOrder(Integer.parseInt(menuItemData[2]));
			if (item.getType().equals(ShortcutType.MENUITEM)) {
				MenuItem element = new MenuItem();
				element.setId(Integer.parseInt(menuItemData[3]));
				element.setType(MenuItemType.valueOf(menuItemData[4]));
				item.setElement(element);
			} else if (item.getType().equals(ShortcutType.DEVICE)) {
				Device device = new Device();
				device.setId(Integer.parseInt(menuItemData[3]));
				item.setElement(device);
			} else if (item.getType().equals(ShortcutType.ROOM)) {
				Room room = new Room();
				room.setId(Integer.parseInt(menuItemData[3]));
				item.setElement(room);
			} else if (item.getType().equals(ShortcutType.SCENE)) {
				Scene scene = new Scene();
				scene.setId(Integer.parseInt(menuItemData[3]));
				item.setElement(scene);
			} else if (item.getType().equals(ShortcutType.SECTION)) {
				Section section = new Section();
				section.setId(Integer.parseInt(menuItemData[3]));
				item.setElement(section);
			}
			items.add(item);
		}
		prefs.edit().
			putLong(Const.PREFS_SHORTCUTS_LASTID, lastId).
			commit();
		return items;
	}
	
	public static void openShortcut(Context ctx, Shortcut shortcut) {
		ShortcutType type = shortcut.getType();
		BaseItem element = shortcut.getElement();
		switch (type) {
		case MENUITEM:
			HomeUtil.openMenuItem(ctx, (MenuItem) element);
			break;
		case ROOM:
			Intent intent = new Intent(ctx, RoomRoomsActivity.class);
			// The room's id goes in the same "id" extra that HomeUtil sets to 0 for unassigned
			// devices.
			intent.putExtra("id", element.getId());
			ctx.startActivity(intent);
			break;
		case DEVICE:
			break;
		}
	}

	/**
	 * getShortcutsItems runs first so the stored last id is current; after ids 7 and 8 the new
	 * shortcut gets id 9. position must be between 0 and the list size or add throws.
	 */
	public static void saveShortcutsItems(Context ctx, BaseItem item, int position) {
		SharedPreferences prefs = ctx.getSharedPreferences(Const.PREFS_FIBARO_NAME, Context.MODE_PRIVATE);
		List<Shortcut> items = getShortcutsItems(ctx);
		long lastId = prefs.getLong(Const.PREFS_SHORTCUTS_LASTID, 0);

		Shortcut itemShortcut = new Shortcut();
		itemShortcut.setId(++lastId);
		itemShortcut.setElement(item);
		if (item instanceof Room) {
			itemShortcut.setType(ShortcutType.ROOM);
		} else if (item instanceof Device) {
			itemShortcut.setType(ShortcutType.DEVICE);
		} else if (item instanceof MenuItem) {
			itemShortcut.setType(ShortcutType.MENUITEM);
		} else if (item instanceof Section) {
			itemShortcut.setType(ShortcutType.SECTION);
		} else if (item instanceof Scene) {
			itemShortcut.setType(ShortcutType.SCENE);
		}
		items.add(position, itemShortcut);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			Shortcut s = items.get(i);
			sb.append(s.getId());
			sb.append(",");
			sb.append(s.getType().name());
			sb.append(",");
			// Sort orders are renumbered from 1 by position.
			sb.append(i+1);
			sb.append(",");
			sb.append(s.getElement().getId());
			// Non-menu entries end with a trailing comma, as in "8,ROOM,2,12,", which reads back
			// fine because String.split drops trailing empty fields.
			sb.append(",");
			if (s.getType().equals(ShortcutType.MENUITEM)) {
				sb.append(((MenuItem)s.getElement()).getType().name());
			}
			sb.append(" ");
		}
		String st = sb.toString().trim();

		prefs.edit().
		putString(Const.PREFS_SHORTCUTS_STRING, st).commit();
	}

}
