/*
 * Carries the list a screen's loadCenterData builds from the loader to the screen; setItems swaps
 * the reference in place of the initial empty list.
 */
package pl.telverex.fibargroup.loaders;

import java.util.ArrayList;
import java.util.List;

import pl.telverex.fibargroup.data.BaseItem;

/**
 * The center items of a screen, as its loadCenterData builds them. Empty until set.
 */
public class DataWrapper {

	private List<? extends BaseItem> items = new ArrayList<BaseItem>();

	public List<? extends BaseItem> getItems() {
		return items;
	}

	public void setItems(List<? extends BaseItem> items) {
		this.items = items;
	}
}
