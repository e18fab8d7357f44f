/*
 * Binds a list of sequence items to a ListView by replacing its adapter. updateWithItems must run
 * before update, because the constructor creates no adapter and update reads the delegates from
 * the current one.
 */
package com.solvato.squareander;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;

public class SequenceItemsLVC {
    private ArrayList mItems;
    private SequenceItemsListAdapter mSequenceItemsListAdapter;
    private ListView mListView;
    private Activity mCurrentActivity;

    public SequenceItemsLVC(ArrayList items, ListView listView, Activity currentActivity, DurationChangedDelegate durationChangedDelegate) {
        mItems = items;
        mListView = listView;
        mCurrentActivity = currentActivity;
    }

    public void update() {
        // Rebuilds the adapter with the stored items and the delegates of the current adapter.
        updateWithItems(mItems, mSequenceItemsListAdapter.mDurationChangedDelegate, mSequenceItemsListAdapter.mRowSelectionDelegate);
    }

    public void updateViewAtIndex(int index, int progress, boolean visibility){
        // Assumes the list view holds a SequenceItemsListAdapter, as set by updateWithItems.
        SequenceItemsListAdapter adapter =  (SequenceItemsListAdapter)mListView.getAdapter();
        adapter.updateViewAtIndex(index, progress, mListView, visibility);
    }

    public void updateWithItems(ArrayList items,DurationChangedDelegate durationChangedDelegate, TableRowSelectionDelegate rowSelectionDelegate) {
        mItems = items;
        // A new adapter is made on every call rather than changing the old one's data.
        mSequenceItemsListAdapter = new SequenceItemsListAdapter(mCurrentActivity, mItems, durationChangedDelegate, rowSelectionDelegate);
        mListView.setAdapter(mSequenceItemsListAdapter);
    }

}
