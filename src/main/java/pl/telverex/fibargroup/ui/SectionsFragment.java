/*
 * Shows sections in a horizontal list that SectionsLoader fills on a background thread from
 * DataHelper.getSectionsWithRooms. The host activity must implement OnSectionSelectedListener,
 * which onAttach enforces; it supplies the categories the adapter shows and is told about clicks,
 * loads and touches. After each load the fragment re-sends the last active section to the host by
 * calling onItemClick again, so the host's content follows the refreshed list. Clicks and
 * selection changes are ignored while the host is in move-item mode.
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
import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.SectionsAdapter;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Section;
import pl.telverex.fibargroup.util.Const;

public class SectionsFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, LoaderManager.LoaderCallbacks<List<Section>> {
	
	private static final String TAG = "SectionsFragment";
	
	/**
	 * getCategories is read once in onCreateView, onSectionSelected follows a click or a finished
	 * load, onSectionsLoaded follows each load, and onItemSectionTouched receives the events that
	 * reach onTouch.
	 */
	public interface OnSectionSelectedListener {
		public void onSectionSelected(long id);
		public void onSectionsLoaded();
		
		public boolean onItemSectionTouched(View v, MotionEvent event);
		public List<Integer> getCategories();
	}

	private OnSectionSelectedListener mListener;
	private SectionsAdapter adapter;
	private HorizontalListView listView;
	private List<Integer> categoriesId;
	private SharedPreferences prefs;
	private String localPosPref;
	/**
	 * The last section clicked outside move-item mode; it starts at position 0 and id 0 and is
	 * re-sent after every load.
	 */
	private int mActiveSectionPosition = 0;
	private long mActiveSectionId = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		prefs = activity.getSharedPreferences(Const.PREFS_FIBARO_NAME, Context.MODE_PRIVATE);
		// The preference key combines a constant with the host's class name, so each host activity
		// gets its own key.
		localPosPref = Const.PREFS_SECTION_CHECKED_POS + "." + activity.getLocalClassName();

		try {
			// A host that does not implement the interface fails here with a ClassCastException
			// that names the activity.
			mListener = (OnSectionSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSectionSelectedListener");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.sections, container, false);
		listView = (HorizontalListView) root.findViewById(R.id.listview);
		
		listView.setOnItemClickListener(this);
		listView.setOnItemSelectedListener(this);

		categoriesId = mListener.getCategories();
		// The adapter starts empty and is filled in onLoadFinished.
		adapter = new SectionsAdapter(getActivity(), new ArrayList<Section>(), categoriesId);
		listView.setAdapter(adapter);

		return root;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader belongs to the activity's loader manager under LOADER_TOP; initLoader reuses
        // an existing loader with that id instead of creating a new one.
        getActivity().getSupportLoaderManager().initLoader(Const.LOADER_TOP, null, this);
    }

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		Log.d(TAG, "[onItemClick] item with id = " + id + " clicked at position = " + position);
		
		// Outside move-item mode, the host is told and the position and id are kept for the next
		// load.
		if (!((BaseActivity)getActivity()).isMoveItemMode()) {
			mListener.onSectionSelected(id);
			mActiveSectionPosition = position;
			mActiveSectionId = id;
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		if (!((BaseActivity)getActivity()).isMoveItemMode()) {
			adapter.setSelected(arg2);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		if (!((BaseActivity)getActivity()).isMoveItemMode()) {
			adapter.setSelected(-1);
		}
	}
	
	@Override
	public Loader<List<Section>> onCreateLoader(int arg0, Bundle arg1) {
		SectionsLoader loader = new SectionsLoader(getActivity());
		// After a load completes, the next one is scheduled no sooner than 1000 ms later.
		loader.setUpdateThrottle(1000);
		return loader;
		
	}
	
	@Override
	public void onLoadFinished(Loader<List<Section>> arg0, List<Section> arg1) {
	    Log.d(TAG, "[onLoadFinished]");
	    adapter.setItems(arg1);
		// The adapter views are passed as null because onItemClick uses only the position and id;
		// in move-item mode nothing is sent.
		onItemClick(null, null, mActiveSectionPosition, mActiveSectionId);
		adapter.setSelected(mActiveSectionPosition);
		mListener.onSectionsLoaded();
	}
	
	/**
	 * Unlike onLoadFinished, this also calls notifyDataSetChanged itself.
	 */
	public void refreshData(List<Section> data) {
		adapter.setItems(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<List<Section>> arg0) {
		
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
	
	public static class SectionsLoader extends AsyncTaskLoader<List<Section>> {
		
		/**
		 * The result of the last load, delivered again right away on each restart.
		 */
		private List<Section> data;

		public SectionsLoader(Context ctx) {
			super(ctx);
		}
		
		@Override
		public List<Section> loadInBackground() {
			// The values of the section map are copied into a new list, in the map's iteration
			// order.
			data = new ArrayList<Section>(DataHelper.getSectionsWithRooms().values());
			return data;
		}
		
		@Override
	    protected void onStartLoading() {
	        // Cached data is delivered at once, and a new load is forced only when there is no
	        // data yet or a content change is pending.
	        if (data != null) {
	            deliverResult(data);
	        }

	        if (takeContentChanged() || data == null) {
	            forceLoad();
	        }
	    }
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG, "xxxxxxxxxxxxxx");
		return mListener.onItemSectionTouched(v, event);
	}
}
