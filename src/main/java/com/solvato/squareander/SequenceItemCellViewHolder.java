/*
 * View holder for an editable item row whose minute and second fields write back into the bound
 * SequenceItem. updateSequenceItem must run each time the row is bound. It detaches the watchers
 * from the previous bind, attaches new ones that capture the current item, and then reports each
 * change to the duration delegate.
 */
package com.solvato.squareander;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

public class SequenceItemCellViewHolder {
    TextWatcher secondsChanged;
    TextWatcher minutesChanged;
    EditText durationM;
    EditText durationS;

    ProgressBar progres;

    DurationChangedDelegate durationChangedDelegate;


    TextView frequency;
    TableRow tableRow;
    ImageButton del;

    /**
     * The old watchers must go first; otherwise a recycled row keeps updating the item it showed
     * before.
     */
    public void updateSequenceItem(final SequenceItem sequenceItem) {

        if (secondsChanged !=null) {
            durationS.removeTextChangedListener(secondsChanged);
        }

        if (minutesChanged !=null) {
            durationM.removeTextChangedListener(minutesChanged);
        }

        // Without a delegate no watchers are attached, so edits are not written to the item.
        if (durationChangedDelegate != null) {
            secondsChanged = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Integer i = 0;
                    // count is the number of characters inserted. An edit that only deletes
                    // therefore gives 0 and sets the value to 0 without parsing the remaining
                    // text.
                    if (count != 0) {
                        try {
                            i = Integer.parseInt(s.toString());
                        } catch (NumberFormatException e) {
                            // Text that does not parse falls back to 59. Writing it back fires
                            // this watcher again with "59".
                            i = 59;
                            durationS.setText(i.toString());
                        }
                    }
                    sequenceItem.setSeconds(i);
                    durationChangedDelegate.durationChanged();

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            durationS.addTextChangedListener(secondsChanged);

            minutesChanged  = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Unlike the seconds field, minute edits are ignored while the delegate
                    // reports that changes are not allowed.
                    if (durationChangedDelegate.isCanBeChanged()) {
                        Integer i = 0;
                        if (count != 0) {
                            try {
                                i = Integer.parseInt(s.toString());
                                // Values above 35791 are capped and the capped text is written
                                // back, which fires this watcher again with the capped value.
                                if (i > 35791) {
                                    i = 35791;
                                    durationM.setText(i.toString());
                                }
                            } catch (NumberFormatException e) {
                                i = 35791;
                                durationM.setText(i.toString());
                            }
                        }
                        sequenceItem.setMinutes(i);
                        durationChangedDelegate.durationChanged();

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            durationM.addTextChangedListener(minutesChanged);
        }
    }
}
