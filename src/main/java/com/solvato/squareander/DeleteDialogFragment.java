/*
 * Asks whether to delete. Yes runs the doSome hook, which the caller overrides with the deletion;
 * No does nothing.
 */
package com.solvato.squareander;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class DeleteDialogFragment extends DialogFragment
{
    /**
     * The activity that asks, handed on to whatever doSome saves.
     */
    Activity curentActivity;

    public DeleteDialogFragment(Activity activity)
    {
        curentActivity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(curentActivity);
        builder.setMessage(R.string.dialog_delete)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {
                        doSome();
                    }
                })
                .setNegativeButton(R.string.no, null);

        return builder.create();
    }

    void doSome()
    {

    }
}
