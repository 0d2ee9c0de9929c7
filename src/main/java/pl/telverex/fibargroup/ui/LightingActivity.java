/*
 * Shows the rooms that have lights in the chosen section as a paged grid, and lets a vertical
 * fling over a room switch all its lights. Choosing a section stores sectionId, which
 * loadCenterData reads, and restarts the center loader on the fragment tagged "center". Each grid
 * touch goes to a GestureDetector that uses this activity as its listener; onCenterItemTouched
 * records the room under the finger on ACTION_DOWN in itemId, and onFling then acts on that room.
 * Selecting a room opens RoomLightingActivity for it.
 */
package pl.telverex.fibargroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.BaseWrapper;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.DeviceStateUtil;

public class LightingActivity extends BaseMultiPaneActivity implements SectionsFragment.OnSectionSelectedListener, OnCenterActionsListener {
    private LayoutInflater inflater;
    /**
     * Starts at section 1 until onSectionSelected replaces it.
     */
    private long sectionId = 1L;
    /**
     * -1 means no room was under the last touch-down; onFling acts only on values above 0.
     */
    private long itemId = -1;
    private int itemPosition = -1;
    private long itemSectionId = -1;
    private int itemSectionPosition = -1;

    private GridView grid = null;
    private HorizontalListView sectionList = null;

    private static final String TAG = "LightingActivity";

    private GestureDetector myGesture;
    View.OnTouchListener gestureListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This constructor takes the activity as its gesture listener, so onFling below receives
        // the flings it detects.
        myGesture = new GestureDetector(this);
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                myGesture.onTouchEvent(event);
                // Returns false so the event still reaches the grid.
                return false;
            }
        };

        inflater = LayoutInflater.from(this);
        setContentView(R.layout.lighting);

        setupTopBar(getTitle(), TopbarMode.HOME_BACK);
        CharSequence titleText = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        setTopBarTitle(titleText == null ? getTitle() : titleText);

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSectionSelected(long id) {
        Log.d(TAG, "onTopItemClick");
        sectionId = id;
        // sectionId is assigned before posting, so the restart, which runs later on the handler's
        // thread, sees the new section; with no fragment tagged "center" nothing reloads.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("center");
                if (fragment != null) {
                    getSupportLoaderManager().restartLoader(Const.LOADER_CENTER, null, (PagedItemsFragment) fragment);
                }

            }
        });

    }

    @Override
    public void onSectionsLoaded() {
    }

    @Override
    public List<Integer> getCategories() {
        // Only dimmer and switcher categories.
        List<Integer> categories = new ArrayList<Integer>();
        categories.add(Const.CAT_DIMMER);
        categories.add(Const.CAT_SWITCHER);
        return categories;
    }


    @Override
    public View getCenterItemView(int position, View convertView, ViewGroup parent, BaseItem item) {
        BaseWrapper wrapper = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.center_pager_item, parent, false);
            wrapper = new BaseWrapper();

            wrapper.icon = convertView.findViewById(R.id.item_icon);
            wrapper.label = (TextView) convertView.findViewById(R.id.item_text);
            wrapper.enabled = convertView.findViewById(R.id.item_enabled);
            convertView.setTag(wrapper);
        } else {
            wrapper = (BaseWrapper) convertView.getTag();
        }

        Room mItem = (Room) item;
        int iconDrawable = getResources().getIdentifier(mItem.getRoomIconName(), "drawable", getPackageName());
        // 0 means no drawable has that name; the icon background is then left unchanged.
        if (iconDrawable != 0)
            wrapper.icon.setBackgroundResource(iconDrawable);
        wrapper.label.setText(mItem.getName());
        // The indicator shows on when any light in the room is on, and off otherwise.
        if (!mItem.isAnyLightOn())
            wrapper.enabled.setBackgroundResource(R.drawable.light_room_off);
        else
            wrapper.enabled.setBackgroundResource(R.drawable.light_room_on);

        wrapper.enabled.setVisibility(View.VISIBLE);

        return convertView;
    }

    @Override
    public void onCenterItemSelected(long id, int position) {
        Intent intent = new Intent(LightingActivity.this, RoomLightingActivity.class);
        intent.putExtra("id", id);
        // The title is the selected room's own name, also when the room was chosen without a
        // touch of its grid (e.g. by keyboard).
        intent.putExtra(Intent.EXTRA_TITLE, DataHelper.getRoomById(id).getName());
        startActivity(intent);
    }


    @Override
    public DataWrapper loadCenterData() {
        DataWrapper data = new DataWrapper();

        // Reads sectionId as it stands when this method is called.
        List<Room> rooms = DataHelper.getRoomsWithLightBySection(sectionId);

        data.setItems(rooms);

        return data;

    }

    @Override
    public boolean onCenterItemTouched(View v, MotionEvent event) {
        // Every touch of the grid reaches the gesture detector, also the down that starts a fling.
        gestureListener.onTouch(v, event);

        // Only the down event sets itemId, so a fling acts on the room where the finger first
        // landed, even if it ends over another cell.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            grid = (GridView) v;
            int x = (int) event.getX();
            int y = (int) event.getY();
            int position = grid.pointToPosition(x, y);
            Log.d(TAG, "Position " + x + " " + y + " " + position);
            // pointToPosition returns -1 outside any item, and itemId then names no room.
            if (position > -1) {
                itemPosition = position;
                Room room = (Room) grid.getItemAtPosition(itemPosition);
                itemId = room.getId();
            } else {
                itemId = -1;
            }

        }
        // Returns false so the grid keeps its own click and scroll handling.
        return false;
    }

    @Override
    public boolean onItemSectionTouched(View v, MotionEvent event) {

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Any exception while handling is caught and printed; true is returned either way, marking
        // the fling as consumed.
        try {
            if (e1 != null) {
                Log.d(TAG, "MotionEvent1" + e1.toString());
            }

            if (e2 != null) {
                Log.d(TAG, "MotionEvent2" + e2.toString());
            }
            Log.d(TAG, "FLING: y(e2-e1)=" + (e2.getY() - e1.getY()) + "y(e1-e2)=" + (e1.getY() - e2.getY()) + ", speed" + velocityY);
            // A downward fling switches lights off, an upward one on. Example: e1.y 100 and e2.y
            // 400 give 300; if that exceeds GESTURE_SWIPE_MIN_DISTANCE and the vertical speed
            // exceeds GESTURE_SWIPE_THRESHOLD_VELOCITY, the room's lights go off. A fling with too
            // little vertical travel or speed matches neither branch.
            if (e2.getY() - e1.getY() > Const.GESTURE_SWIPE_MIN_DISTANCE && Math.abs(velocityY) > Const.GESTURE_SWIPE_THRESHOLD_VELOCITY) {
                if (itemId > 0) {
                    DeviceStateUtil.changeLightningsStateInRoom(LightingActivity.this, itemId, false);
                }

            } else if (e1.getY() - e2.getY() > Const.GESTURE_SWIPE_MIN_DISTANCE && Math.abs(velocityY) > Const.GESTURE_SWIPE_THRESHOLD_VELOCITY) {
                if (itemId > 0) {
                    DeviceStateUtil.changeLightningsStateInRoom(LightingActivity.this, itemId, true);
                }
                // After an upward fling itemId becomes 0, so a further fling without a new
                // touch-down switches nothing; the downward branch keeps it.
                itemId = 0;
            }
        } catch (Exception e) {
            Log.d(TAG, "******");
            e.printStackTrace();
        }
        return true;
    }


    @Override
    protected void beforeGoBack() {

    }


    @Override
    public int getItemsPerPage() {
        // Nine rooms per page.
        return 9;
    }

}
