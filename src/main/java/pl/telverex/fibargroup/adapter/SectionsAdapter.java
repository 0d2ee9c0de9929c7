/*
 * Shows sections as buttons whose LevelListDrawable background reflects device state for the given
 * categories and whose selected state marks the chosen section. Rows are inflated once and reused
 * through a SectionWrapper in the view tag. setSelected and setItems both trigger a redraw.
 */
package pl.telverex.fibargroup.adapter;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.data.Section;
import pl.telverex.fibargroup.util.Const;

public class SectionsAdapter extends BaseAdapter {
	private static final String TAG = SectionsAdapter.class.getSimpleName();
	private LayoutInflater inflater = null;
	private List<Section> items;
	/**
	 * Starts at 0, so the first section is drawn selected until setSelected is called.
	 */
	private int _selectedIndex;
	private List<Integer> categories; 

	public SectionsAdapter(Context ctx, List<Section> sections, List<Integer> categories) {
		items = sections;
		this.categories = categories;
		this.inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return (items.size()>0)?items.get(position).getId():0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Button sectionButton;
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.sections_item, parent, false);
			SectionWrapper itemWrapper = new SectionWrapper();
			sectionButton = (Button) vi
					.findViewById(R.id.section_item_button);
			itemWrapper.sectionButton = sectionButton;
			vi.setTag(itemWrapper);
		} else {
			SectionWrapper itemWrapper = (SectionWrapper) vi.getTag();
			sectionButton = itemWrapper.sectionButton;
		}
		Section section = (Section) getItem(position);
		// background level: 0/1 = lights off/on, 2/3 = other devices inactive/active
		int deviceStatus = 0;
		// With null categories the level stays 0.
		if(categories != null) {
			// When both dimmer and switcher categories are present, any other categories are
			// ignored: the level is 1 if any light in the section is on, else 0.
			if(categories.contains(Const.CAT_DIMMER) && categories.contains(Const.CAT_SWITCHER)) {
				//special case
				boolean isLight = section.isAnyLightOn();
				if(isLight) {
					deviceStatus = 1;
				}else {
					deviceStatus = 0;
				}
			}else {
				// The level becomes 3 as soon as any category has a device on, otherwise 2; an
				// empty category list skips the loop and leaves 0.
				for(int categoryId:categories) {
					if(section.isAnyDeviceOn(categoryId)) {
						deviceStatus = 3;
						break;
					}else {
						deviceStatus = 2;
					}
				}
			}
		}
		
		// The background must be a LevelListDrawable, or this cast throws.
		LevelListDrawable buttonBg = (LevelListDrawable) sectionButton.getBackground();
		buttonBg.setLevel(deviceStatus);
        Log.d(TAG, "[getView] _selectedIndex = "+_selectedIndex);
        // Only the row at _selectedIndex is selected; the others are cleared explicitly because
        // rows are recycled.
        if(position == _selectedIndex){
            sectionButton.setSelected(true);
        }else {
            sectionButton.setSelected(false);
        }
        sectionButton.setText(section.getName());
		return vi;
	}

	public void setSelected(int index) {
		_selectedIndex = index;
		notifyDataSetChanged();
	}

	public void setItems(List<Section> data) {
		this.items = data;
		notifyDataSetChanged();
	}
}
