/*
 * Adapter for the editable item list. Each row shows one SequenceItem with minute and second
 * fields, its frequency, its row color, a delete button and a progress bar. getView reuses rows
 * through SequenceItemCellViewHolder, and updateUI rebinds every field and listener to the row's
 * item. updateViewAtIndex stores progress and visibility on the item and, when the row is on
 * screen, rebinds it in place so the bar updates without a full refresh.
 */
package com.solvato.squareander;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

public class SequenceItemsListAdapter extends STArrayAdapter {

    SequenceItemsListAdapter(Context context, List Items, DurationChangedDelegate durationChangedDelegate, TableRowSelectionDelegate rowSelectionDelegate) {
        super(context, R.layout.sequence_items_table_row, Items, durationChangedDelegate, rowSelectionDelegate);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SequenceItem sequenceItem = (SequenceItem) mValues.get(position);
        SequenceItemCellViewHolder holder;
        // A new row builds and tags its holder once; a recycled row reuses the tagged one.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sequence_items_table_row, parent, false);
            holder = getCellHolder(convertView);
            convertView.setTag(holder);
        } else {
                holder = (SequenceItemCellViewHolder) convertView.getTag();
            }
        updateUI(sequenceItem, holder);
        return convertView;
    }

    public void updateViewAtIndex(int index, int progress, ListView mListView, boolean visibility){
        SequenceItem item;

        // An out-of-range index, or any other failure reading the item, ends the call without
        // changes.
        try {
            item = (SequenceItem) mValues.get(index);
        } catch (Exception e) {
            return;
        }
        // Stored on the item so the row shows the same state if it is rebound after scrolling.
        item.setProgres(progress);
        item.setVisible(visibility);
        int firstPos = mListView.getFirstVisiblePosition();
        // Child indexes count from the first visible row: with firstPos 3, index 5 maps to child
        // 2. Rows off screen give null and are skipped.
        View child = mListView.getChildAt(index - firstPos);
        // Only rebind the row if it is currently on screen
        if (firstPos <= index && index - firstPos >= 0 && child != null) {
            try {
                // Calling getView with the existing child rebinds that row in place instead of
                // inflating a new one.
                mListView.getAdapter().getView(index, mListView.getChildAt(index - firstPos), mListView);
            } catch (Exception e){
            }
        }
    }

    private SequenceItemCellViewHolder getCellHolder(View tableRow) {
        SequenceItemCellViewHolder holder = new SequenceItemCellViewHolder();
        holder.durationM = (EditText) tableRow.findViewById(R.id.durationM);
        holder.durationS = (EditText) tableRow.findViewById(R.id.durationS);
        holder.frequency = (TextView) tableRow.findViewById(R.id.frequency);
        // The delete button comes from the row delegate rather than from the layout by id.
        holder.del = mRowSelectionDelegate.createButtom(tableRow);
        holder.tableRow = (TableRow) tableRow;
        holder.progres = (ProgressBar) tableRow.findViewById(R.id.pb_horizontal);
        holder.durationChangedDelegate = mDurationChangedDelegate;
        return holder;
    }

    private void updateUI(final SequenceItem sequenceItem, SequenceItemCellViewHolder holder) {

        // While the delegate forbids changes, both fields are made unfocusable so they cannot take
        // keyboard input.
        if (!mDurationChangedDelegate.isCanBeChanged()) {
            holder.durationS.setFocusable(false);
            holder.durationM.setFocusable(false);
            holder.durationM.setFocusableInTouchMode(false);
            holder.durationS.setFocusableInTouchMode(false);
        } else {
            holder.durationS.setFocusable(true);
            holder.durationM.setFocusable(true);
            holder.durationM.setFocusableInTouchMode(true);
            holder.durationS.setFocusableInTouchMode(true);
        }
        // Watchers are attached before the text is set. The setText calls below therefore fire
        // them, the item receives the values shown and durationChanged is reported.
        holder.updateSequenceItem(sequenceItem);

        holder.tableRow.setBackgroundColor(sequenceItem.getColor());
        holder.durationM.setText(Integer.toString(sequenceItem.getDuration() / 60));
        holder.durationS.setText(Integer.toString(sequenceItem.getDuration() % 60));
        holder.frequency.setText(Integer.toString(sequenceItem.getFrequency()));
        holder.progres.setVisibility(sequenceItem.gettVisible() ? View.VISIBLE : View.GONE);
        holder.progres.setProgress(sequenceItem.getProgres());

        // The listener is replaced on each bind so the button deletes the item currently shown in
        // the row.
        holder.del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mRowSelectionDelegate.deleteItem(sequenceItem, mRowSelectionDelegate);
            }
        });

    }

}
