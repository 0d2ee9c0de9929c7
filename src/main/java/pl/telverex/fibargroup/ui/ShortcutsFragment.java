/*
 * Shows the stored shortcuts as a horizontal strip and handles taps on it. onCreateView builds the
 * list and onActivityCreated attaches an empty adapter and starts ShortcutsLoader. The loader
 * reads the shortcuts off the main thread and onLoadFinished swaps them into the adapter. A tap
 * opens the shortcut, unless the hosting BaseActivity is in move-item mode; then the moved item is
 * stored at the tapped slot and the loader is restarted so the strip reloads.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.ShortcutsAdapter;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.Shortcut;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.ShortcutsUtil;

public class ShortcutsFragment extends Fragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<List<Shortcut>> {

    private static final String TAG = "ShortcutsFragment";

    private HorizontalListView listView;
    private ShortcutsAdapter adapter;

    private SharedPreferences prefs;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Preferences are bound as soon as the fragment attaches, under Const.PREFS_FIBARO_NAME in
        // private mode, before any view exists.
        prefs = activity.getSharedPreferences(Const.PREFS_FIBARO_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.shortcuts, container, false);

        listView = (HorizontalListView) root.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with an empty list, so the strip shows nothing until the loader's
        // first result reaches onLoadFinished.
        adapter = new ShortcutsAdapter(getActivity(), new ArrayList<Shortcut>());

        listView.setAdapter(adapter);

        // The loader is kept by the activity's LoaderManager under Const.LOADER_BOTTOM, so a
        // loader that already exists under that id is reused with its cached list instead of being
        // created again.
        getActivity().getSupportLoaderManager().initLoader(Const.LOADER_BOTTOM, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.d(TAG, "[onItemClick] item with id = " + id + " clicked at position = " + position);

        BaseActivity activity = (BaseActivity) getActivity();

        // In move-item mode the tap picks the slot for the item being moved, not a shortcut to
        // open.
        if (!activity.isMoveItemMode()) {
            Shortcut s = (Shortcut) adapter.getItem(position);
            ShortcutsUtil.openShortcut(getActivity(), s);
        } else {
            BaseItem movedItem = activity.getMovedItem();
            // Devices are refused with a toast and nothing is saved; any other BaseItem is saved
            // at the tapped position.
            if (movedItem instanceof Device) {
                Toast.makeText(getActivity(), R.string.msg_device_shortcuts, Toast.LENGTH_SHORT).show();
            } else {
                ShortcutsUtil.saveShortcutsItems(getActivity(), movedItem, position);
            }
            // Move mode is cleared in both branches, so the next tap opens a shortcut again even
            // after a refused device.
            activity.setMoveItemMode(false);
            activity.setMovedItem(null);

            // restartLoader drops the current loader and its cached list, so a new ShortcutsLoader
            // reads the saved shortcuts and the strip shows the change.
            getActivity().getSupportLoaderManager().restartLoader(Const.LOADER_BOTTOM, null, this);

        }
    }

    @Override
    public Loader<List<Shortcut>> onCreateLoader(int arg0, Bundle arg1) {
        return new ShortcutsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Shortcut>> loader, List<Shortcut> items) {
        Log.d(TAG, "[onLoadFinished]");

        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<Shortcut>> loader) {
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

    public static class ShortcutsLoader extends AsyncTaskLoader<List<Shortcut>> {

        private List<Shortcut> data;

        public ShortcutsLoader(Context context) {
            super(context);
        }

        @Override
        public List<Shortcut> loadInBackground() {
            // The result is copied into a new list and also kept in data, so a later
            // onStartLoading can hand it back without reading again.
            data = new ArrayList<Shortcut>(ShortcutsUtil.getShortcutsItems(getContext()));
            return data;
        }

        @Override
        protected void onStartLoading() {
            // A cached list is delivered at once; a background load runs only if no list is cached
            // yet (the first start) or a content change was flagged.
            if (data != null) {
                deliverResult(data);
            }

            if (takeContentChanged() || data == null) {
                forceLoad();
            }

        }
    }

}
