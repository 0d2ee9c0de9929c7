/*
 * Plain holder for one shortcut: its id, its ShortcutType, its sort position and the BaseItem it
 * points at, which can be an item of any kind.
 */
package pl.telverex.fibargroup.data;

/**
 * An item of the shortcuts strip: a menu entry, room, section, device or scene at a place.
 */
public class Shortcut implements BaseItem {

	private long id;

	private ShortcutType type;

	private int sortOrder;

	private BaseItem element;

	@Override
	public long getId() {
		return id;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

	public ShortcutType getType() {
		return type;
	}

	public void setType(ShortcutType type) {
		this.type = type;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public BaseItem getElement() {
		return element;
	}

	public void setElement(BaseItem element) {
		this.element = element;
	}
}
