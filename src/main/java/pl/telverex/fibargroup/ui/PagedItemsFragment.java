/*
 * Shows the host activity's center items in a ViewPager through an inline CenterPagerAdapter. The
 * adapter starts with the list from BaseActivity.getCenterData(). After that, each
 * CenterItemsLoader result replaces the list via onLoadFinished and refreshData. The host must
 * implement OnCenterActionsListener, which supplies items per page and item views and receives
 * taps and touches. A long click on an editable activity enters move mode: the item shakes and is
 * stored as the moved item. The next tap on an item passes both items to saveItemsOrder and
 * restarts the loader. A long click on the same item instead cancels move mode, and so does
 * onPause.
 */
package pl.telverex.fibargroup.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.CenterPagerAdapter;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.loaders.CenterItemsLoader;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.util.Const;

public class PagedItemsFragment extends Fragment
        implements ViewPager.OnPageChangeListener, LoaderManager.LoaderCallbacks<DataWrapper> {
    private static final String TAG = "PagedItemsFragment";
    private ViewPager viewPager;
    /**
     * The attached activity seen as the listener; set in onAttach and used by every adapter
     * callback below.
     */
    private OnCenterActionsListener mListener;
    /**
     * Used to post the loader restart, so that it runs after the current click callback has
     * returned rather than inside it.
     */
    protected Handler handler = new Handler();
    private CenterPagerAdapter adapter;
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time, with the activity named in the message, instead of at the
            // first adapter callback.
            mListener = (OnCenterActionsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCenterActionsListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView]");
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.center_paged_view, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.center_pager);
        viewPager.setOnPageChangeListener(this);
        // Gives the pager content before the loader delivers its first result; the host must be a
        // BaseActivity or this cast throws.
        List<? extends BaseItem> items = ((BaseActivity) getActivity()).getCenterData();
        adapter = new CenterPagerAdapter(getActivity(), mListener.getItemsPerPage(), items) {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                    final long id) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (!activity.isMoveItemMode()) {
                    Log.d(TAG, "onItemClick normal mode");

                    mListener.onCenterItemSelected(id, position);

                } else {
                    // swap here
                    Log.d(TAG, "onItemClick move mode");
                    // itemA was stored by the long click that started move mode, and itemB is the
                    // item just tapped. Move mode is cleared before saving, so a further tap is
                    // handled as a normal selection.
                    BaseItem itemA = activity.getMovedItem();
                    BaseItem itemB = (BaseItem) parent.getItemAtPosition(position);
                    activity.setMoveItemMode(false);
                    activity.setMovedItem(null);


                    activity.saveItemsOrder(itemA, itemB);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // getFragment() is needed here because inside the Runnable `this` is
                            // the Runnable, not the fragment.
                            getActivity().getSupportLoaderManager().restartLoader(Const.LOADER_CENTER, null, getFragment());
                        }
                    });
                }
            }

            // abstract method for every central ftagment
            @Override
            protected View getPageView(int position, View convertView, ViewGroup parent, BaseItem item) {
                View view = mListener.getCenterItemView(position, convertView, parent, item);

                return view;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touches are forwarded only outside move mode. Returning false leaves the event
                // unconsumed, so click and long-click detection still run.
                if (!((BaseActivity) getActivity()).isMoveItemMode()) {
                    synchronized (getItems()) {
                        mListener.onCenterItemTouched(v, event);
                    }
                }
                return false;
            }

            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                           final int position, final long id) {
                boolean result = false;
                BaseActivity activity = (BaseActivity) getActivity();
                boolean moveMode = activity.isMoveItemMode();
                Log.d(TAG, "onItemLongClick moveMode = " + moveMode);
                // In a non-editable activity nothing changes and false is returned, so the long
                // click is not consumed.
                if (activity.isEditable()) {
                    if (!moveMode) {
                        activity.setMoveItemMode(true);
                        activity.setMovedCenter(true);

                        BaseItem item = (BaseItem) parent.getItemAtPosition(position);

                        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
                        activity.setMovedItem(item);

                    } else {
                        // In move mode, a long click on any item other than the moved one is
                        // ignored and returns false.
                        if (activity.getMovedItem().getId() != id)
                            return result;
                        activity.setMoveItemMode(false);
                        activity.setMovedCenter(false);

                        view.clearAnimation();
                        view.invalidate();
                        activity.setMovedItem(null);

                        mListener.getIconSelector(position);
                    }
                    result = true;
                }
                return result;
            }
        };
        viewPager.setAdapter(adapter);

        // Registered on the activity's LoaderManager under Const.LOADER_CENTER; the move-mode swap
        // restarts that same id. initLoader reuses an existing loader with this id and only calls
        // onCreateLoader when there is none.
        getActivity().getSupportLoaderManager().initLoader(Const.LOADER_CENTER, null, this);
        return view;
    }

    public PagedItemsFragment getFragment()
    {
        return this;
    }

    @Override
    public void onPause() {
        // Leaves move mode so that no item stays marked as moved when the screen comes back.
        BaseActivity activity = (BaseActivity) getActivity();

        if (activity.isMoveItemMode()) {
            activity.setMoveItemMode(false);
            activity.setMovedCenter(false);
            viewPager.clearDisappearingChildren();
            activity.setMovedItem(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        viewPager.clearDisappearingChildren();
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "[onActivityCreated]");
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
    }

    /**
     * Replaces the adapter's list and tells the pager to rebuild its pages.
     */
    public void refreshData(List<? extends BaseItem> list)
    {
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }


    public static Fragment newInstance() {
        return new PagedItemsFragment();
    }

    @Override
    public Loader<DataWrapper> onCreateLoader(int arg0, Bundle arg1) {
        CenterItemsLoader loader = new CenterItemsLoader(getActivity());
        // Makes the loader wait at least 500 ms after a load completes before starting another one
        // for content changes.
        loader.setUpdateThrottle(500);

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<DataWrapper> arg0, DataWrapper arg1) {
        Log.d(TAG, "[onLoadFinished]");
        refreshData(arg1.getItems());
    }
    @Override
    public void onLoaderReset(Loader<DataWrapper> arg0) {
    }
}
