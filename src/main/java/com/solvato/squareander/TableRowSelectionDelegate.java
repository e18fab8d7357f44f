/*
 * Callbacks through which table row adapters report selection, deletion and sending of items and
 * sequences back to their owner.
 */
package com.solvato.squareander;

import android.view.View;
import android.widget.ImageButton;

public interface TableRowSelectionDelegate {
	void itemSelected (SequenceItem item);
	void sequenceSelected (Sequence s ,int position);

	void deleteItem(SequenceItem item,TableRowSelectionDelegate delegate);
	ImageButton createButtom(View v);
	
	void tryDelete(SequenceItem item);
	void tryDelete(Sequence sequence, boolean canDelete);
	
	void send(Sequence sequence, boolean canSend);
}
