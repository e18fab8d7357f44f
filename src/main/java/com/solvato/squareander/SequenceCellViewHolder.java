/*
 * Holds the name label and row view of one sequence list row so the row can be reused.
 */
package com.solvato.squareander;

import android.widget.TableRow;
import android.widget.TextView;

public class SequenceCellViewHolder {
    TextView sequenceName;
    TableRow tableRow;
}
