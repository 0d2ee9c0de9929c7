/*
 * Shows the host activity's center items in a ListView and runs the drag-free "move item"
 * reordering on it. Rows are built by the host's OnCenterActionsListener.getCenterItemView, and
 * the items come from the LOADER_CENTER loader. Each resume builds a new adapter that also handles
 * clicks and long clicks. Move state (mode, moved item, moved-center flag) lives on BaseActivity.
 * A long click on an editable activity starts a move, a click on another row saves the order and
 * reloads, and a second long click on the same row ends the move and asks for an icon selector.
 */
package pl.telverex.fibargroup.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.CenterListAdapter;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.loaders.CenterItemsLoader;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.util.Const;

public class CenterListFragment extends Fragment implements LoaderManager.LoaderCallbacks<DataWrapper> {
	private static final String TAG = "CenterListFragment";
	private OnCenterActionsListener mListener;
	private CenterListAdapter<BaseItem> adapter;
	private ListView listView;
	protected Handler handler = new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement OnCenterActionsListener, otherwise attaching throws a
			// ClassCastException naming the activity.
			mListener = (OnCenterActionsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnCenterActionsListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.center_list_view, container, false);
		listView = (ListView) root.findViewById(R.id.center_list);

		return root;
	}

	@Override
	public void onPause() {
		BaseActivity activity = (BaseActivity) getActivity();
		// Leaving the screen mid-move cancels the move so the shared activity state is not left
		// pointing at an item from this list.
		if (activity.isMoveItemMode()) {
			activity.setMoveItemMode(false);
			activity.setMovedCenter(false);
			listView.clearDisappearingChildren();
			activity.setMovedItem(null);
		}
		super.onPause();
	}
	/**
	 * Used by onLoadFinished; adapter is created in onResume, so this relies on a resume having
	 * happened first.
	 */
	public void refreshItems(List<? extends BaseItem> items) {
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		BaseActivity activity = (BaseActivity) getActivity();
		activity.getCenterData();

		// A new adapter is built on every resume and bound again as both the click and the
		// long-click listener; the loader, started only then, hands its data to this adapter.
		adapter = new CenterListAdapter<BaseItem>(getActivity(), R.id.item_text) {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				BaseActivity activity = (BaseActivity) getActivity();
				if (!activity.isMoveItemMode()) {
					Log.d(TAG, "onItemClick normal mode");
					mListener.onCenterItemSelected(id, position);
				} else {
					Log.d(TAG, "onItemClick move mode");
					BaseItem startItem = activity.getMovedItem();
					// The row under the second click becomes the target: saveItemsOrder gets the
					// item chosen by the long click and this one.
					BaseItem endItem = (BaseItem) l.getItemAtPosition(position);
					activity.setMoveItemMode(false);
					activity.setMovedItem(null);
					activity.saveItemsOrder(startItem, endItem);
					// The restart is posted so it runs after this click callback returns;
					// getFragment() supplies the fragment because this here is the adapter.
					handler.post(new Runnable() {
						@Override
						public void run() {
							getActivity().getSupportLoaderManager().restartLoader(Const.LOADER_CENTER, null, getFragment());
						}
					});
				}
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Every row view is delegated to the host, passing the recycled view and the item
				// at that position.
				return mListener.getCenterItemView(position, convertView, parent, getItem(position));
			}

			@Override
			public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
				BaseActivity activity = (BaseActivity) getActivity();
				boolean rv = false;
				boolean isMoveItemMode = activity.isMoveItemMode();
				Log.d(TAG, "onItemLongClick moveMode = " + isMoveItemMode);
				// Long clicks on a non-editable activity do nothing and return false.
				if (activity.isEditable()) {
					if (!isMoveItemMode) {
						activity.setMoveItemMode(true);
						activity.setMovedCenter(true);

						BaseItem item = (BaseItem) l.getItemAtPosition(position);
						v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
						activity.setMovedItem(item);
					} else {
						// While moving, a long click on any row other than the moved one is
						// ignored and move mode stays on.
						if (activity.getMovedItem().getId() != id) {
							return rv;
						}
						activity.setMoveItemMode(false);
						activity.setMovedCenter(false);
						v.clearAnimation();
						v.invalidate();
						activity.setMovedItem(null);
						
						mListener.getIconSelector(position);
					}
					// Reached only on an editable activity, so the long click is consumed just in
					// that case.
					rv = true;

				}
				return rv;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		listView.setOnItemLongClickListener(adapter);

		// Started here, not in onActivityCreated, so the loader's data always reaches the adapter
		// built just above.
		getActivity().getSupportLoaderManager().initLoader(Const.LOADER_CENTER, null, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Lets the anonymous classes above reach the fragment as the loader callbacks.
	 */
	public CenterListFragment getFragment() {
		return this;
	}

	@Override
	public Loader<DataWrapper> onCreateLoader(int id, Bundle args) {
		CenterItemsLoader loader = new CenterItemsLoader(getActivity());
		loader.setUpdateThrottle(500);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<DataWrapper> loader, DataWrapper data) {
		refreshItems(data.getItems());
	}

	@Override
	public void onLoaderReset(Loader<DataWrapper> loader) {

	}
}
