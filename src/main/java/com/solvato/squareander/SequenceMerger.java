/*
 * Shows a dialog that offers Rename or Substitute, with a checkbox whose state is kept in
 * isDoForAll. message, checkBoxView and checkBox must be set before the dialog is created, because
 * instance and subInstance read them all.
 */
package com.solvato.squareander;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

public class SequenceMerger extends DialogFragment {
    public ArrayList<Sequence> mSequencesMerge;
    boolean isDoForAll = false;
    String message;
    View checkBoxView;
    CheckBox checkBox;
    boolean isDoSubstitute;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

       return instance();
    }

    Dialog instance() {
        // Runs first so the checkbox is visible and its listener attached before the view goes
        // into the dialog.
        subInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setView(checkBoxView)
               .setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                rename();
            }
        })
                .setNegativeButton(R.string.substitute, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            substitute();
                        } catch (InterruptedException e) {
                            // An interruption during substitute is only printed; the button press
                            // still dismisses the dialog.
                            e.printStackTrace();
                        }
                    }
                });
        return builder.create();
    }

    public void merge(int index) {

    }

    void subInstance() {
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The flag flips on each change instead of reading the checked value, so it
                // matches the box only if both start unchecked.
                isDoForAll = !isDoForAll;
            }
        });
    }

    /**
     * Called by the Rename button. It does nothing here and can be overridden within this package.
     */
    void rename() {
    }

    /**
     * Called by the Substitute button, whose listener catches the InterruptedException this method
     * declares.
     */
    void substitute() throws InterruptedException {
    }
}
