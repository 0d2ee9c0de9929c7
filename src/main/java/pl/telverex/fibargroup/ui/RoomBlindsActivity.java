/*
 * Lists the blind devices of one room, in category 8. The room id comes from the "id" extra,
 * defaulting to 1, and changes when a room is picked in TopRoomsFragment. Picking a room restarts
 * the center loader on the fragment tagged "center". As OnCenterActionsListener, loadCenterData
 * feeds that loader. getCenterItemView builds each row: an icon whose level follows the blind, the
 * device name, and a 0–100 slider that sends the new value when released.
 */
package pl.telverex.fibargroup.ui;

import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.BaseWrapper;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.DeviceStateUtil;

public class RoomBlindsActivity extends BaseMultiPaneActivity implements OnCenterActionsListener,
        TopRoomsFragment.OnRoomSelectedListener {

    private LayoutInflater inflater;

    /**
     * Room whose blinds are shown; 1 until an intent extra or a room selection sets it.
     */
    private long roomId = 1;
    private String customTitle = null;
    private HorizontalListView roomList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(this);

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            roomId = b.getLong("id", 1);
        }

        setContentView(R.layout.blind_room);

        setupTopBar(getTitle(), BaseActivity.TopbarMode.HOME_BACK);

        customTitle = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        // Uses the title passed in the intent, or the activity title when none was passed.
        setTopBarTitle(customTitle != null ? customTitle : getTitle());
    }

    @Override
    public void onRoomsLoaded() {
    }

    @Override
    public void onRoomSelected(final long id, final String name) {
        roomId = id;
        customTitle = name;
        setTopBarTitle(customTitle != null ? customTitle : getTitle());

        // Posted to the handler. The "center" fragment must be a CenterListFragment, and no
        // restart happens if no fragment has that tag yet.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Fragment f = getSupportFragmentManager().findFragmentByTag("center");
                if (f != null) {
                    getSupportLoaderManager().restartLoader(Const.LOADER_CENTER, null, (CenterListFragment) f);
                }
            }
        });
    }

    @Override
    public void onCenterItemSelected(final long id, final int position) {
    }

    @Override
    public View getCenterItemView(int position, View convertView, ViewGroup parent, BaseItem item) {
        final Device mItem = (Device) item;
        int itemLayout = R.layout.room_blind_item;
        BaseWrapper wrap = null;
        // A new row inflates its views once and keeps them in a BaseWrapper tag; a recycled row
        // reads them back from the tag.
        if (convertView == null) {
            // normal item
            convertView = inflater.inflate(itemLayout, parent, false);
            wrap = new BaseWrapper();
            wrap.icon = convertView.findViewById(R.id.blind_icon);
            wrap.label = (TextView) convertView.findViewById(R.id.blind_name);
            wrap.slider = (SeekBar) convertView.findViewById(R.id.blind_dimmer);
            wrap.slider.setMax(100);
            convertView.setTag(wrap);

        } else {
            // reuse item, with the level icon a tap may have replaced
            wrap = (BaseWrapper) convertView.getTag();
            // Resetting the background keeps the LevelListDrawable cast below valid for recycled
            // rows.
            wrap.icon.setBackgroundResource(R.drawable.blind_icon_big);
        }
        final LevelListDrawable blindIconDrawable = (LevelListDrawable) wrap.icon.getBackground();
        wrap.slider.setProgress(mItem.getLevel());
        // The 0–100 level maps to drawable levels 0–10, for example 45 → 4 and 100 → 10.
        blindIconDrawable.setLevel(mItem.getLevel() / 10);

        // Listeners are set again on every bind, so a recycled row acts on its current device and
        // not on the one it showed before.
        wrap.slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The new value is sent once, when the finger is lifted, not on each progress
                // step.
                DeviceStateUtil.setBlindNewValue(RoomBlindsActivity.this, mItem, blindIconDrawable, seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        wrap.icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The last argument is true when status is 0 and false for any other status.
                if (mItem.getStatus() == 0) {
                    DeviceStateUtil.changeDeviceState(RoomBlindsActivity.this, mItem, v, true);
                } else {
                    DeviceStateUtil.changeDeviceState(RoomBlindsActivity.this, mItem, v, false);
                }
            }
        });
        wrap.label.setText(mItem.getName());
        return convertView;
    }

    @Override
    public boolean onCenterItemTouched(View v, MotionEvent event) {
        return false;
    }

    @Override
    protected void beforeGoBack() {

    }

    @Override
    public DataWrapper loadCenterData() {
        DataWrapper result = new DataWrapper();
        // The category must match getCategories.
        result.setItems(DataHelper.getDevicesByRoomByCategory(roomId, 8));
        return result;
    }

    @Override
    public int getItemsPerPage() {
        return 0;
    }

    @Override
    public List<Integer> getCategories() {
        List<Integer> result = new ArrayList<Integer>();
        result.add(8);
        return result;
    }

    @Override
    public long getSectionId() {
        Room r = DataHelper.getRoomById(roomId);
        // Returns -1 when no room has this id.
        return r != null ? r.getSection() : -1;
    }

    @Override
    public long getRoomId() {
        return roomId;
    }

}
