/*
 * Base ArrayAdapter for the sequence-item lists. It keeps the inflater, context, row data and the
 * delegates that subclasses read when they build rows in getView.
 */
package com.solvato.squareander;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

public class STArrayAdapter extends ArrayAdapter {
    public LayoutInflater mInflater;
    public Context mContext;
    public List mValues;
    public TableRowSelectionDelegate mRowSelectionDelegate;
    /**
     * Null when the four-argument constructor is used, as the read-only item adapter does.
     */
    public DurationChangedDelegate mDurationChangedDelegate;


    public STArrayAdapter(Context context, int resource, List values, TableRowSelectionDelegate rowDelegate) {
        super(context, resource, values);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRowSelectionDelegate = rowDelegate;
        mContext = context;
        mValues = values;
    }

    public STArrayAdapter(Context context, int resource, List values, DurationChangedDelegate durationChangedDelegate, TableRowSelectionDelegate rowDelegate) {
        super(context, resource, values);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRowSelectionDelegate = rowDelegate;
        mContext = context;
        mValues = values;
        mDurationChangedDelegate = durationChangedDelegate;
    }

    /**
     * Only this field changes. ArrayAdapter keeps the list passed to the constructor, so the row
     * count it reports is not updated by this call.
     */
    public void setValues(List values) {mValues = values;}
}
