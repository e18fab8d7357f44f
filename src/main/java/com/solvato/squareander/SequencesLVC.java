/*
 * Switches one ListView between a list of sequences and a read-only list of one sequence's items
 * by swapping adapters, showing the add button only with the items view. The activity must
 * implement TableRowSelectionDelegate and be a MainActivity, since both casts are made on it.
 */
package com.solvato.squareander;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

public class SequencesLVC implements View.OnClickListener {

    private ListView mListView;
    private Activity mCurrentActivity;
    private Button mButtonAdd;

    public SequencesLVC(ArrayList<Sequence> sequences, ListView listView, Activity currentActivity) {
        mListView = listView;
        mCurrentActivity = currentActivity;

        mButtonAdd = (Button) mCurrentActivity.findViewById(R.id.button_add);
        mButtonAdd.setOnClickListener(this);
        updateWithSequences(sequences);
    }

    public void updateWithSequences(ArrayList sequences) {
        mButtonAdd.setVisibility(View.GONE);
        mListView.setAdapter(new SequencesListAdapter(mCurrentActivity, sequences, (TableRowSelectionDelegate) mCurrentActivity));
    }

    /**
     * Valid only while the sequences adapter is installed; after updateWithItems the adapter cast
     * fails.
     */
    public void resetColorAtIndex(int position, int color)
    {
        ((SequencesListAdapter) mListView.getAdapter()).updateColorAtIndex(position, color, mListView);

    }

    public void updateWithItems(ArrayList items) {
        mButtonAdd.setVisibility(View.VISIBLE);
        mListView.setAdapter(new SequenceItemsROListAdapter(mCurrentActivity, items, (TableRowSelectionDelegate) mCurrentActivity));
    }

    @Override
    public void onClick( View view ) {
        ((MainActivity) mCurrentActivity).addItemToBaseDialog();
    }
}
