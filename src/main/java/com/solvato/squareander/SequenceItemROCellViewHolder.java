/*
 * Holds the three read-only text fields and the row view of one display-only item row.
 */
package com.solvato.squareander;

import android.widget.TableRow;
import android.widget.TextView;

public class SequenceItemROCellViewHolder {
    TextView displayF;
    TextView displayM;
    TextView displayS;
    TableRow tableRow;
}
