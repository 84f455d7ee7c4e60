/*
 * Shows a list of game options, each with a title, a description and an enabled flag, and returns
 * the id of the tapped one to the caller. OptionsMenuItems holds the items. On first creation it
 * is filled from the starting Intent's extras, and after recreation from the saved state, using
 * the same four parallel-array keys that saveToBundle writes. MenuOptionAdapter reads that list
 * directly to build rows and tags each row with its item id. A click on an enabled row puts that
 * id under KEY_MENU_ID in the result Intent with RESULT_OK and closes the activity, while the Menu
 * key closes it without setting a result.
 */
package com.lanvomex.adventure430;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Displays the Game options menu.
 */
public class ActivityOptionsMenu extends Activity {

    /**
     * Extra key under which the chosen item's id is returned; its value is the Integer tag set on
     * the clicked row in getView.
     */
    public static final String KEY_MENU_ID = "com.lanvomex.adventure430.menu_id";


    /**
     * The only item store for this activity; the adapter reads its mItems list directly, and
     * onCreate fills it before the adapter is attached.
     */
    private OptionsMenuItems mMenuItems = new OptionsMenuItems();

    /**
     * Options menu item.
     */
    public static class OptionsMenuItem {
        /**
         * Id chosen by the caller; getItem matches on it, and it is what the activity returns when
         * the row is clicked.
         */
        private int mId;
        /**
         * String resource ids passed straight to TextView.setText(int) in getView, so they must
         * refer to existing string resources.
         */
        private int mTitleResId;
        private int mDescResId;
        /**
         * Controls both the greyed-out look of the row and whether it gets a click listener.
         */
        private boolean mEnabled;

        public OptionsMenuItem(int id, int titleResId, int descResId, boolean enabled) {
            this.mId = id;
            this.mTitleResId = titleResId;
            this.mDescResId = descResId;
            this.mEnabled = enabled;
        }


        public int getId() {
            return mId;
        }

        public int getTitleResId() {
            return mTitleResId;
        }

        public void setTitleResId(int titleResId) {
            this.mTitleResId = titleResId;
        }

        public int getDescResId() {
            return mDescResId;
        }

        public void setDescResId(int descResId) {
            this.mDescResId = descResId;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        public void setEnabled(boolean enabled) {
            this.mEnabled = enabled;
        }
    }

    /**
     * Options menu items manager.
     */
    public static class OptionsMenuItems {
        /** Persistable keys. */
        private static final String KEY_MENU_IDS = "com.lanvomex.adventure430.menu_ids";
        private static final String KEY_MENU_TITLES = "com.lanvomex.adventure430.menu_titles";
        private static final String KEY_MENU_DESCRIPTIONS = "com.lanvomex.adventure430.menu_desc";
        private static final String KEY_MENU_STATUSES  = "com.lanvomex.adventure430.menu_statuses";

        /** Menu items collection. */
        private ArrayList<OptionsMenuItem> mItems = new ArrayList<OptionsMenuItem>();


        /**
         * Add a menu item.
         * @param id Menu item id
         * @param titleResId Menu item title resource id
         * @param descResId Menu item desc resource id
         * @param enabled Whether the menu item is enabled
         * @return OptionsMenuItem object
         */
        public OptionsMenuItem add(int id, int titleResId, int descResId, boolean enabled) {
            OptionsMenuItem item = new OptionsMenuItem(id, titleResId, descResId, enabled);

            // Appends to the end, so row order is insertion order; duplicate ids are not rejected.
            mItems.add(item);

            return item;
        }

        /**
         * Clear menu item collection.
         */
        public void clear() {
            mItems.clear();
        }

        /**
         * Check if menu item collection is empty.
         * @return true if it is
         */
        public boolean isEmpty() {
            return mItems.size() == 0;
        }

        /**
         * Get item with the given id.
         * @param id OptionsMenuItem id
         * @return OptionsMenuItem object
         */
        public OptionsMenuItem getItem(int id) {
            // Linear scan in insertion order; with duplicate ids the first match wins, and null
            // comes back when nothing matches.
            for (OptionsMenuItem item : mItems) {
                if (item.mId == id) {
                    return item;
                }
            }

            return null;
        }

        /**
         * Enable item.
         * @param id Menu item id
         */
        public void enable(int id) {
            OptionsMenuItem item = getItem(id);
            // An unknown id is ignored rather than added.
            if (item != null) {
                item.setEnabled(true);
            }
        }

        /**
         * Disable item.
         * @param id Menu item id
         */
        public void disable(int id) {
            OptionsMenuItem item = getItem(id);
            if (item != null) {
                item.setEnabled(false);
            }
        }

        /**
         * Save menu item entries to the given Bundle.
         * @param outState Bundle object
         */
        public void saveToBundle(Bundle outState) {
            // Four parallel arrays of equal length, where index i in each describes the i-th item,
            // so order survives a save and rebuild; an empty collection writes four empty arrays.
            int [] ids = new int[mItems.size()];
            int [] titles = new int[mItems.size()];
            int [] descriptions = new int[mItems.size()];
            boolean [] enabled = new boolean[mItems.size()];

            for (int i=0; i<mItems.size(); i++) {
                ids[i] = mItems.get(i).mId;
                titles[i] = mItems.get(i).mTitleResId;
                descriptions[i] = mItems.get(i).mDescResId;
                enabled[i] = mItems.get(i).mEnabled;
            }

            outState.putIntArray(KEY_MENU_IDS, ids);
            outState.putIntArray(KEY_MENU_TITLES, titles);
            outState.putIntArray(KEY_MENU_DESCRIPTIONS, descriptions);
            outState.putBooleanArray(KEY_MENU_STATUSES, enabled);
        }

        /**
         * Build menu item collection from the given Bundle.
         * @param savedInstanceState Bundle object
         */
        public void buildFromBundle(Bundle savedInstanceState) {
            // Clearing first means a rebuild replaces the current items instead of appending to
            // them, so restoring twice does not duplicate rows.
            clear();

            // All four keys must be present; if any one is missing, the collection stays empty.
            if (savedInstanceState.containsKey(KEY_MENU_IDS)) {
                int [] ids = savedInstanceState.getIntArray(KEY_MENU_IDS);

                if (savedInstanceState.containsKey(KEY_MENU_TITLES)) {
                    int [] titles = savedInstanceState.getIntArray(KEY_MENU_TITLES);

                    if (savedInstanceState.containsKey(KEY_MENU_DESCRIPTIONS)) {
                        int [] descriptions = savedInstanceState.getIntArray(KEY_MENU_DESCRIPTIONS);

                        if (savedInstanceState.containsKey(KEY_MENU_STATUSES)) {
                            boolean [] enabled = savedInstanceState.getBooleanArray(KEY_MENU_STATUSES);

                            // The loop is driven by ids.length, so the other three arrays must be
                            // at least that long. Example: ids {3,5}, titles {t1,t2}, descriptions
                            // {d1,d2} and enabled {true,false} rebuild two items in that order,
                            // with item 5 disabled.
                            for (int i = 0; i < ids.length; i++) {
                                add(ids[i], titles[i], descriptions[i], enabled[i]);
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_optionsmenu);

        // The caller's extras are read only on a fresh start; after recreation the items come back
        // through onRestoreInstanceState, which runs after this method.
        if (savedInstanceState == null) {
            Bundle savedExtras = getIntent().getExtras();

            if (savedExtras != null) {
                mMenuItems.buildFromBundle(savedExtras);

            }
        }

        ListView listviewMenuContent = (ListView)findViewById(R.id.menucontent);
        // The adapter keeps no copy of the items; it reads mMenuItems each time the list asks for
        // a row.
        MenuOptionAdapter menuOptionAdapter = new MenuOptionAdapter(this);
        listviewMenuContent.setAdapter(menuOptionAdapter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Rebuilds from the keys that saveToBundle wrote in onSaveInstanceState.
            mMenuItems.buildFromBundle(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the full items, not just their ids, so titles, descriptions and enabled flags
        // survive recreation.
        mMenuItems.saveToBundle(outState);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Finishing here without setResult leaves the result as RESULT_CANCELED with no data.
            case KeyEvent.KEYCODE_MENU:
                finish();
                return true;

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Shared by every enabled row; the row's tag, set in getView, tells it which item was tapped.
     */
    View.OnClickListener mMenuOptionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle extras = new Bundle();
            // The tag was stored as an autoboxed int, so the cast to Integer unboxes it back to
            // the item id.
            extras.putInt(ActivityOptionsMenu.KEY_MENU_ID, (Integer)v.getTag());

            Intent returnIntent = new Intent();
            returnIntent.putExtras(extras);
            setResult(RESULT_OK,returnIntent);

            finish();
        }
    };


    /**
     * Adapter for the menu option list items.
     */
    public class MenuOptionAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        public MenuOptionAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mMenuItems.mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuItems.mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the caller's id rather than the position; because hasStableIds is false, the
            // list does not rely on these ids staying the same across changes.
            return mMenuItems.mItems.get(position).mId;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Recycled rows are reused, so every field below, including the tag and the click
            // listener, is reset for the new position instead of being left from a previous item.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.activity_optionsmenu_listitem, null);
            } else {
                view = convertView;
            }

            TextView titleTextView = (TextView)view.findViewById(R.id.textviewTitle);
            titleTextView.setText(mMenuItems.mItems.get(position).mTitleResId);

            TextView descTextView = (TextView)view.findViewById(R.id.textviewDesc);
            descTextView.setText(mMenuItems.mItems.get(position).mDescResId);


            view.setTag(mMenuItems.mItems.get(position).mId);

            // Disabled rows get a null listener, so tapping them never returns an id.
            if (mMenuItems.mItems.get(position).mEnabled) {
                titleTextView.setEnabled(true);
                descTextView.setEnabled(true);
                view.setOnClickListener(mMenuOptionListener);
            } else {
                titleTextView.setEnabled(false);
                descTextView.setEnabled(false);
                view.setOnClickListener(null);
            }

            return view;
        }
    }
}
