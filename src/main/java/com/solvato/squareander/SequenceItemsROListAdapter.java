/*
 * Adapter for a read-only item list; each row shows an item's minutes, seconds and frequency as
 * text on the item's color. getView reuses rows through SequenceItemROCellViewHolder. updateUI
 * forwards taps to the row delegate as a selection and long presses as a delete request.
 */
package com.solvato.squareander;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

public class SequenceItemsROListAdapter extends STArrayAdapter {

    SequenceItemsROListAdapter(Context context, List values, TableRowSelectionDelegate rowSelectionDelegate) {
        super(context, R.layout.sequence_item_display_table_row, values, rowSelectionDelegate);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SequenceItem sequenceItem = (SequenceItem) mValues.get(position);
        SequenceItemROCellViewHolder holder;
        // Each row gets its holder as the tag when it is first inflated, and recycled rows read it
        // back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sequence_item_display_table_row, parent, false);
            holder = getCellHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SequenceItemROCellViewHolder) convertView.getTag();
        }
        updateUI(sequenceItem, holder);
        return convertView;
    }

    private SequenceItemROCellViewHolder getCellHolder(View tableRow) {
        SequenceItemROCellViewHolder holder = new SequenceItemROCellViewHolder();
        holder.displayM = (TextView) tableRow.findViewById(R.id.displayM);
        holder.displayS = (TextView) tableRow.findViewById(R.id.displayS);
        holder.displayF = (TextView) tableRow.findViewById(R.id.displayF);
        holder.tableRow = (TableRow) tableRow;
        return holder;
    }

    private void updateUI(final SequenceItem sequenceItem, SequenceItemROCellViewHolder holder) {

        holder.tableRow.setBackgroundColor(sequenceItem.getColor());
        // The duration in seconds is shown as whole minutes and a remainder; 125 gives 2 and 5.
        holder.displayM.setText(Integer.toString(sequenceItem.getDuration() / 60));
        holder.displayS.setText(Integer.toString(sequenceItem.getDuration() % 60));
        holder.displayF.setText(Integer.toString(sequenceItem.getFrequency()));

        // Listeners are reset on every bind so they refer to the item now shown, not the one a
        // recycled row held.
        holder.tableRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mRowSelectionDelegate.itemSelected(sequenceItem);
            }
        });

        holder.tableRow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mRowSelectionDelegate.tryDelete(sequenceItem);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

    }
}
