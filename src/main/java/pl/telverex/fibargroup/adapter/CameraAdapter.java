/*
 * Feeds camera entries to an AdapterView as numbered buttons. Each row is inflated once and then
 * reused through a CameraWrapper stored in the view's tag. setItems swaps the backing list and
 * asks the attached view to redraw.
 */
package pl.telverex.fibargroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.data.device.Camera;

public class CameraAdapter extends BaseAdapter {
	private static final String TAG = CameraAdapter.class.getSimpleName();
	private LayoutInflater inflater = null;
	private List<Camera> items;
	private int _selectedIndex;
	private List<Integer> categories; 

	public CameraAdapter(Context ctx, List<Camera> cameras) {
		items = cameras;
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
		// Returns 0 for an empty list instead of indexing into it; otherwise it returns the
		// camera's own id.
		return (items.size()>0)?items.get(position).getId():0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Button cameraButton;
		View vi = convertView;
		// A null convertView means a fresh row, so it is inflated and its button is cached in the
		// tag; recycled rows read the button back from that tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.camera_top_item, parent, false);
			CameraWrapper itemWrapper = new CameraWrapper();
			cameraButton = (Button) vi
					.findViewById(R.id.camera_item_button);
			itemWrapper.cameraButton = cameraButton;
			vi.setTag(itemWrapper);
		} else {
			CameraWrapper itemWrapper = (CameraWrapper) vi.getTag();
			cameraButton = itemWrapper.cameraButton;
		}
		// Labels are 1-based positions, so the third row shows "3" whatever camera it holds.
		cameraButton.setText(String.valueOf(position + 1));
		return vi;
	}

	public void setSelected(int index) {
		_selectedIndex = index;
		notifyDataSetChanged();
	}

	public void setItems(List<Camera> data) {
		this.items = data;
		notifyDataSetChanged();
	}
}
