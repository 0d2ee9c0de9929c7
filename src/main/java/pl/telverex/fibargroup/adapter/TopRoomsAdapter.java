/*
 * Shows rooms as rows with an icon, a name and a status image, and marks the selected row. The
 * status image depends on the categories given: exactly dimmers and switchers show light on or
 * off, other sets show the open or closed images by device state, and a null or empty list hides
 * it. Rows are inflated once and reused through a RoomWrapper in the view tag. getItemPosition
 * maps a room id back to its row.
 */
package pl.telverex.fibargroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.util.Const;

public class TopRoomsAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context;
	private List<Room> items;
	/**
	 * -1 means no row is selected until setSelected is called.
	 */
	private int _selectedIndex = -1;
	private List<Integer> categories; 

	public TopRoomsAdapter(Context ctx, List<Room> rooms, List<Integer> categories) {
		context = ctx;
		items = rooms;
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
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView roomIcon;
		TextView roomName;
        ImageView roomLight;
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.top_rooms_item, parent, false);
			RoomWrapper itemWrapper = new RoomWrapper();
			roomIcon = (ImageView) vi
					.findViewById(R.id.top_room_icon);
			roomName = (TextView) vi
					.findViewById(R.id.top_room_name);
            roomLight = (ImageView) vi
                    .findViewById(R.id.top_room_light);
			itemWrapper.roomIcon = roomIcon;
			itemWrapper.roomName = roomName;
            itemWrapper.roomLight = roomLight;
			vi.setTag(itemWrapper);
		} else {
			RoomWrapper itemWrapper = (RoomWrapper) vi.getTag();
			roomIcon = itemWrapper.roomIcon;
			roomName = itemWrapper.roomName;
            roomLight = itemWrapper.roomLight;
			vi.setTag(itemWrapper);
		}
		Room room = (Room) getItem(position);
		// The icon is looked up by name; 0 means there is no such drawable, and the background is
		// then left unchanged.
		int iconDrawable = context.getResources().getIdentifier(room.getTopIconName(), "drawable", context.getPackageName());
		if (iconDrawable != 0) {
			roomIcon.setBackgroundResource(iconDrawable);
		}
		roomName.setText(room.getName());
		if(categories != null && categories.size() > 0) {
			// Light images are used only when the list holds both dimmer and switcher and nothing
			// else; for example, dimmer, switcher and one more category take the loop below.
			if(!categories.contains(Const.CAT_DIMMER) || !categories.contains(Const.CAT_SWITCHER) || categories.size() > 2) {
				// Each pass overwrites the background, so the image reflects the last category in
				// the list.
				for(int categoryId : categories) {
					boolean isAnyOn = room.isAnyDeviceOn(categoryId);
					if(isAnyOn) {
						roomLight.setBackgroundResource(R.drawable.roleta_room_open);
					}else{
						roomLight.setBackgroundResource(R.drawable.roleta_room_closed);
					}
				}
			}else {
				//special case
				boolean isLight = room.isAnyLightOn();
				if(isLight) {
					roomLight.setBackgroundResource(R.drawable.light_room_on);
				}else {
					roomLight.setBackgroundResource(R.drawable.light_room_off);
				}
			}
			
		}else {
			roomLight.setVisibility(View.INVISIBLE);
		}
		// The selected state is set on the whole row view and cleared on every other row, since
		// rows are recycled.
		vi.setSelected(position == _selectedIndex);
		return vi;
	}

	public void setSelected(int index) {
		_selectedIndex = index;
		notifyDataSetChanged();
	}

	public void setItems(List<Room> data) {
		this.items = data;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns position of room with given id
	 * @param romId
	 * @return position, or -1 if not found
	 */
	public int getItemPosition(long romId) {
		// Linear scan by id, in which the first match wins.
		for(int i=0; i<items.size(); i++) {
			if(items.get(i).getId() == romId) {
				return i;
			}
		}
		return -1;
	}
}
