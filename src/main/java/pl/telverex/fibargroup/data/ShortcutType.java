/*
 * Lists the five shortcut kinds: menu item, room, section, device and scene.
 */
package pl.telverex.fibargroup.data;

public enum ShortcutType {
	MENUITEM, ROOM, SECTION, DEVICE, SCENE
}
