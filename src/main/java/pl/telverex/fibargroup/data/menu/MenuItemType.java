/*
 * Lists the sixteen menu categories that MenuItem uses as keys for its icon and label tables.
 */
package pl.telverex.fibargroup.data.menu;

/**
 * The menu item types
 */
public enum MenuItemType {
  LIGHTING,
  CLIMATE,
  SCENES,
  EQUIPMENT,
  ROOMS,
  MULTIMEDIA,
  SERVICES,
  SECURITY,
  UNSIGNED,
  SETTINGS,
  HELP,
  BLINDS,
  GARDEN,
  DOORS,
  ALARM,
  CAMERA
  
}
