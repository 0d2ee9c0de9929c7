/*
 * Shows the rooms of the current section as a horizontal strip and reports the chosen room to the
 * hosting activity, which must implement OnRoomSelectedListener. onCreateView copies the
 * activity's category filter and section id into static fields, which the static RoomsLoader reads
 * in the background to choose the room query. onLoadFinished fills the adapter, re-selects the
 * activity's current room and then calls onRoomsLoaded. Taps and selection changes are ignored
 * while the activity is in move-item mode.
 */
package pl.telverex.fibargroup.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.TopRoomsAdapter;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.util.Const;

public class TopRoomsFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, LoaderManager.LoaderCallbacks<List<Room>>, View.OnTouchListener {

    private static final String TAG = TopRoomsAdapter.class.getSimpleName();

    private HorizontalListView listView;
    private TopRoomsAdapter adapter;

    private OnRoomSelectedListener mListener;

    private SharedPreferences prefs;
    /**
     * Built in onAttach from Const.PREFS_ROOM_CHECKED_POS and the host activity's local class
     * name, so the key differs between host activities.
     */
    private String localPosPref;

    /**
     * Static because the static RoomsLoader cannot reach a fragment instance; they are shared by
     * every instance and hold what the last onCreateView copied.
     */
    private static List<Integer> categoriesId;
    private static long sectionId;

    public interface OnRoomSelectedListener {
        public void onRoomSelected(long id, String name);

        public long getRoomId();

        public List<Integer> getCategories();

        public long getSectionId();

        public void onRoomsLoaded();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        prefs = activity.getSharedPreferences(Const.PREFS_FIBARO_NAME, Context.MODE_PRIVATE);
        localPosPref = Const.PREFS_ROOM_CHECKED_POS + "." + activity.getLocalClassName();
        // A host that does not implement the interface fails at attach time with a message naming
        // the activity.
        try {
            mListener = (OnRoomSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRoomSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.top_rooms, container, false);

        listView = (HorizontalListView) root.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOnItemSelectedListener(this);

        // Copied before the loader starts in onActivityCreated, so loadInBackground sees this
        // host's filter and section.
        categoriesId = mListener.getCategories();
        sectionId = mListener.getSectionId();

        adapter = new TopRoomsAdapter(getActivity(), new ArrayList<Room>(), categoriesId);

        listView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().getSupportLoaderManager().initLoader(Const.LOADER_TOP, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.d(TAG, "[onItemClick] item with id = " + id + " clicked at position = " + position);

        // In move-item mode taps do nothing here; otherwise the adapter's item id and the room's
        // name go to the host.
        if (!((BaseActivity) getActivity()).isMoveItemMode()) {
            Room room = (Room) adapter.getItem(position);
            mListener.onRoomSelected(id, room.getName());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!((BaseActivity) getActivity()).isMoveItemMode()) {
            // Highlight follows selection only outside move-item mode; onNothingSelected clears it
            // with -1.
            adapter.setSelected(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (!((BaseActivity) getActivity()).isMoveItemMode()) {
            adapter.setSelected(-1);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(TAG, "TopBarRooms touched");
        // Returning false leaves the event unconsumed for other handlers.
        return false;
    }

    @Override
    public Loader<List<Room>> onCreateLoader(int arg0, Bundle arg1) {
        return new RoomsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Room>> loader, final List<Room> rooms) {
        Log.d(TAG, "[onLoadFinished]");

        adapter.setItems(rooms);

        // For an empty list the method returns early, so the host gets neither onRoomSelected nor
        // onRoomsLoaded.
        if(rooms.size() == 0) {
            return;
        }

        long roomId = mListener.getRoomId();
        int position = adapter.getItemPosition(roomId);

        // Id 0 means no room is chosen, and the listener gets 0 with an empty name. Otherwise the
        // stored room is re-selected by replaying a click, if the strip still holds it;
        // onItemClick uses only position and id, so null views are fine.
        if (roomId != 0) {
            if (position > -1)
                onItemClick(null, null, position, roomId);
            // When the stored room is no longer in the strip, position is -1, the same value
            // onNothingSelected passes.
            adapter.setSelected(position);
        } else {
            mListener.onRoomSelected(roomId, "");
        }
        // Reached on every non-empty load, after any re-selection has been reported.
        mListener.onRoomsLoaded();
    }

    @Override
    public void onLoaderReset(Loader<List<Room>> loader) {
    }

    @Override
    public void onPause() {
        Log.d(TAG, "[onPause]");

        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "[onResume]");

        super.onResume();
    }

    /**
     * Items set here bypass the loader, whose cached list is unchanged and is what a later
     * onStartLoading redelivers.
     */
    public void refreshData(List<Room> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public static class RoomsLoader extends AsyncTaskLoader<List<Room>> {

        private List<Room> data;

        public RoomsLoader(Context context) {
            super(context);
        }

        @Override
        public List<Room> loadInBackground() {
            // Built in a local list and cached only when complete, so onStartLoading never hands
            // out a list still being filled.
            List<Room> data = new ArrayList<Room>();
            // No categories loads every room of the section; exactly dimmer plus switcher uses the
            // lights query; anything else, such as dimmer alone or dimmer, switcher and a third
            // category, runs one query per category and merges the results.
            if (categoriesId == null || categoriesId.size() <= 0) {
                data = DataHelper.getRoomsBySection(sectionId);
            } else if (categoriesId.contains(Const.CAT_DIMMER)
                    && categoriesId.contains(Const.CAT_SWITCHER) && categoriesId.size() == 2) {
                data = DataHelper.getRoomsWithLightBySection(sectionId);
            } else {
                // The set merges rooms found under several categories as far as Room's equals and
                // hashCode allow; the order of the queries is not kept.
                Set<Room> rooms = new HashSet<Room>();
                for (int categoryId : categoriesId) {
                    List<Room> tempList = DataHelper.getRoomsWithDeviceBySection(categoryId, sectionId);
                    rooms.addAll(tempList);
                }
                data = new ArrayList<Room>(rooms);
            }

            this.data = data;
            return data;
        }

        @Override
        protected void onStartLoading() {
            // A cached list is delivered at once; a background load runs only if nothing is cached
            // yet or a content change was flagged.
            if (data != null) {
                deliverResult(data);
            }

            if (takeContentChanged() || data == null) {
                forceLoad();
            }
        }
    }

}
