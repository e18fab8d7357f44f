/*
 * Binds a list of Sequence objects to rows of the sequences table layout and rebinds each row's
 * name, click handler, context menu and background on every getView call. Row taps and
 * context-menu choices go to the TableRowSelectionDelegate held by the base adapter, along with
 * the row position. updateColorAtIndex changes a sequence's gray flag and, if that row is on
 * screen, re-runs getView on it so the new background shows.
 */
package com.solvato.squareander;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

public class SequencesListAdapter  extends STArrayAdapter {

	SequencesListAdapter(Context context, 
			List values,
			TableRowSelectionDelegate rowSelectionDelegate) {
		super(context, R.layout.sequences_table_row, values, rowSelectionDelegate);
	}
	    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	

		final Sequence item = (Sequence)mValues.get((position));

		View rowView;
		SequenceCellViewHolder viewHolder;
		// A recycled row already carries the holder stored in its tag by the inflate branch, so
		// findViewById runs once per row.
		if (convertView != null) {

			rowView = convertView;
			viewHolder = (SequenceCellViewHolder)rowView.getTag();

		} else {

			rowView = mInflater.inflate(R.layout.sequences_table_row, parent, false);
			viewHolder = getCellHolder(rowView);
			rowView.setTag(viewHolder);
		}

		// Rebinding runs on every call because a recycled row still holds the previous item's
		// text, listeners and color.
		updateUI(item,viewHolder,position);

		return rowView;
	}

	private SequenceCellViewHolder getCellHolder(View rowView) {

		SequenceCellViewHolder v = new SequenceCellViewHolder();
		v.sequenceName = (TextView)rowView.findViewById(R.id.sequenceName);
		v.tableRow = (TableRow)rowView;

		return v;
	}

	public void updateColorAtIndex(int position, int color,ListView lv ) {
		if (mValues.get(position) != null) {
			Sequence item = (Sequence) mValues.get(position);
			// Only Color.GRAY sets the flag, and any other color clears it.
			item.setGray((color == Color.GRAY));

			int first = lv.getFirstVisiblePosition();

			// Child indices count from the first visible row. For example, with first visible 5,
			// position 7 is child 2. Off-screen rows give null and pick up the flag on their next
			// getView.
			View rowView = lv.getChildAt(position - first);
			if (first <= position && (position - first) >= 0 && rowView != null) {
				try {
					ListAdapter aListAdapter = lv.getAdapter();
					aListAdapter.getView(position, lv.getChildAt(position - first), lv);
				} catch (Exception e) {
				}
			}
		}
	}
	private void updateUI(final Sequence sequence,SequenceCellViewHolder holder,final int position) {
		holder.sequenceName.setText(sequence.getSequenceName());

		holder.tableRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The delegate receives a new Sequence built from the item, not the list's own
				// object.
				mRowSelectionDelegate.sequenceSelected(new Sequence(sequence),position);
			}
		});

		holder.tableRow.setOnCreateContextMenuListener(new MenuCreator(sequence,position));

		holder.tableRow.setBackgroundColor(!sequence.getGray()?Color.WHITE:Color.GRAY);
	}

	/**
	 * Serves as the row's context-menu listener, adding Delete and Send and routing each item
	 * click through onContextItemSelected.
	 */
	class MenuCreator extends Activity{

		final int MENU_DELETE = 1;
		final int MENU_SEND = 2;

		Sequence sequence;
		int position;

		public MenuCreator(Sequence s,int position) {
			sequence = s;
			this.position = position;
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderTitle("Select Action");
			menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "Delete");
			menu.add(Menu.NONE, MENU_SEND, Menu.NONE, "Send");

			MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					onContextItemSelected(item);
					return true;
				}
			};
			int n = menu.size();
			for(int i=0;i<n;i++) {
				MenuItem item = menu.getItem(i);
				item.setOnMenuItemClickListener(listener);
			}			
		}		

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			switch (item.getItemId()) {			
			case MENU_DELETE:			
				//delete action
				mRowSelectionDelegate.tryDelete(sequence, position > 3);
				break;
			case MENU_SEND:
				//send action
				mRowSelectionDelegate.send(sequence, position > 3);
				break;
			}
			return super.onContextItemSelected(item);
		}

	}
}
