/*
 * Caches the icon of a recycled shortcut row in its tag.
 */
package pl.telverex.fibargroup.adapter;

import android.widget.ImageView;

public class ShortcutWrapper {
	public ImageView icon;
}
