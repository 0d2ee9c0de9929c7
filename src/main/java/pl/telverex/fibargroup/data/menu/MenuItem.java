/*
 * Holds one menu entry (its id, type and sort order) and publishes three static lookup tables that
 * map each MenuItemType to an icon, a blue icon variant and a label, all as Android resource IDs.
 * The static initializer fills the tables once, when the class is first initialized, so any read
 * of them through MenuItem happens after that fill. The tables are keyed by type, so a caller
 * finds the resources for an item with a lookup such as drawables.get(item.getType()).
 */
package pl.telverex.fibargroup.data.menu;

import java.util.HashMap;
import java.util.Map;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.data.BaseItem;

/**
 * A basic menu item
 */
public class MenuItem implements BaseItem {

  /**
   * Default icon per type; the static block puts an entry here for all sixteen MenuItemType
   * values.
   */
  public static final Map<MenuItemType, Integer> drawables =
      new HashMap<MenuItemType, Integer>();
  /**
   * Blue icon per type; ALARM and CAMERA are not put here, so get returns null for them and
   * unboxing that to int throws NullPointerException.
   */
  public static final Map<MenuItemType, Integer> drawablesBlue =
      new HashMap<MenuItemType, Integer>();
  /**
   * Label string resource per type; like drawablesBlue it has no entry for ALARM or CAMERA.
   */
  public static final Map<MenuItemType, Integer> strings =
      new HashMap<MenuItemType, Integer>();

  /**
   * Stays 0 until setId is called.
   */
  private long id;

  private MenuItemType type;

  /**
   * Boxed, so it is null until setSortOrder is called; callers that unbox it must set it first.
   */
  private Integer sortOrder;

  public MenuItem() {
    super();
  }

  static {
    drawables.put(MenuItemType.LIGHTING, R.drawable.main_lighting);
    drawables.put(MenuItemType.CLIMATE, R.drawable.main_climate);
    drawables.put(MenuItemType.SCENES, R.drawable.main_scenes);
    drawables.put(MenuItemType.EQUIPMENT, R.drawable.main_equipments);
    drawables.put(MenuItemType.ROOMS, R.drawable.main_rooms);
    drawables.put(MenuItemType.MULTIMEDIA, R.drawable.main_multimedia);
    drawables.put(MenuItemType.SERVICES, R.drawable.main_services);
    drawables.put(MenuItemType.SECURITY, R.drawable.main_security);
    drawables.put(MenuItemType.UNSIGNED, R.drawable.main_nieprzypisane);
    drawables.put(MenuItemType.SETTINGS, R.drawable.main_settings);
    drawables.put(MenuItemType.HELP, R.drawable.main_help);

    drawables.put(MenuItemType.BLINDS, R.drawable.blinds);
    drawables.put(MenuItemType.GARDEN, R.drawable.garden_watering);
    drawables.put(MenuItemType.DOORS, R.drawable.okna_drzwi);
    drawables.put(MenuItemType.ALARM, R.drawable.alarm);
    drawables.put(MenuItemType.CAMERA, R.drawable.camera);
    
    drawablesBlue.put(MenuItemType.LIGHTING, R.drawable.blue_lighting);
    drawablesBlue.put(MenuItemType.CLIMATE, R.drawable.blue_climate);
    drawablesBlue.put(MenuItemType.SCENES, R.drawable.blue_scenes);
    drawablesBlue.put(MenuItemType.EQUIPMENT, R.drawable.blue_equipments);
    drawablesBlue.put(MenuItemType.ROOMS, R.drawable.blue_rooms);
    drawablesBlue.put(MenuItemType.MULTIMEDIA, R.drawable.blue_multimedia);
    drawablesBlue.put(MenuItemType.SERVICES, R.drawable.blue_services);
    drawablesBlue.put(MenuItemType.SECURITY, R.drawable.blue_alarm);
    drawablesBlue.put(MenuItemType.UNSIGNED, R.drawable.blue_nieprzypisane);
    drawablesBlue.put(MenuItemType.SETTINGS, R.drawable.blue_settings);
    drawablesBlue.put(MenuItemType.HELP, R.drawable.blue_help);
    
    drawablesBlue.put(MenuItemType.BLINDS, R.drawable.blue_blinds);
    drawablesBlue.put(MenuItemType.GARDEN, R.drawable.blue_garden_watering);
    drawablesBlue.put(MenuItemType.DOORS, R.drawable.blue_window);
    
    strings.put(MenuItemType.LIGHTING, R.string.home_dashboard_lighting);
    strings.put(MenuItemType.CLIMATE, R.string.home_dashboard_climate);
    strings.put(MenuItemType.SCENES, R.string.home_dashboard_scenes);
    strings.put(MenuItemType.EQUIPMENT, R.string.home_dashboard_equipment);
    strings.put(MenuItemType.ROOMS, R.string.home_dashboard_rooms);
    strings.put(MenuItemType.MULTIMEDIA, R.string.home_dashboard_multimedia);
    strings.put(MenuItemType.SERVICES, R.string.home_dashboard_services);
    strings.put(MenuItemType.SECURITY, R.string.home_dashboard_security);
    strings.put(MenuItemType.UNSIGNED, R.string.home_dashboard_unsigned);
    strings.put(MenuItemType.SETTINGS, R.string.home_dashboard_settings);
    strings.put(MenuItemType.HELP, R.string.home_dashboard_help);
    
    strings.put(MenuItemType.BLINDS, R.string.home_dashboard_blinds);
    strings.put(MenuItemType.GARDEN, R.string.home_dashboard_gaarden_watering);
    strings.put(MenuItemType.DOORS, R.string.home_dashboard_window);
  }

  public MenuItemType getType() {
    return type;
  }

  public void setType(MenuItemType type) {
    this.type = type;
  }
  
  public Integer getSortOrder() {
    return sortOrder;
  }

  public void setSortOrder(Integer sortOrder) {
    this.sortOrder = sortOrder;
  }

  /**
   * getId and setId implement BaseItem; the id is a plain field with no check on its value.
   */
  @Override
  public long getId() {
    return id;
  }

  @Override
  public void setId(long id) {
    this.id = id;
  }
}
