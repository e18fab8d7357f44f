/*
 * The dialog for a new base item: frequency, minutes and seconds, and a colour chosen by hue on a
 * SeekBar, with a swatch that shows it. It starts from the colour passed in; a moved hue gives a
 * light colour, so that black row text stays readable. OK hands the colour to onOk, Cancel calls
 * onCancel.
 */
package com.solvato.squareander;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class AmbilWarnaDialog
{
    public interface OnAmbilWarnaListener
    {
        void onOk(AmbilWarnaDialog dialog, int color);
        void onCancel(AmbilWarnaDialog dialog);
    }

    private AlertDialog mDialog;
    private EditText mFrequency;
    private EditText mDurationM;
    private EditText mDurationS;
    private int mColor;

    /**
     * supportsAlpha is taken for the caller's sake and not used: a chosen hue gives an opaque colour.
     */
    public AmbilWarnaDialog(Context context, int color, boolean supportsAlpha, final OnAmbilWarnaListener listener)
    {
        mColor = color;

        mFrequency = numberField(context, R.string.frequency);
        mDurationM = numberField(context, R.string.minutes);
        mDurationS = numberField(context, R.string.seconds);

        final View swatch = new View(context);
        swatch.setBackgroundColor(mColor);
        swatch.setMinimumHeight(48);

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        SeekBar hue = new SeekBar(context);
        hue.setMax(359);
        hue.setProgress((int) hsv[0]);
        hue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mColor = Color.HSVToColor(new float[]{progress, 0.35f, 1f});
                swatch.setBackgroundColor(mColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mFrequency);
        layout.addView(mDurationM);
        layout.addView(mDurationS);
        layout.addView(hue);
        layout.addView(swatch);

        mDialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onOk(AmbilWarnaDialog.this, mColor);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .create();
    }

    private EditText numberField(Context context, int hint)
    {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        return field;
    }

    /**
     * An empty field, or one too long for an int, reads 0.
     */
    private int number(EditText field)
    {
        try {
            return Integer.parseInt(field.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void show()
    {
        mDialog.show();
    }

    public int getFrequency()
    {
        return number(mFrequency);
    }

    public int getNewColor()
    {
        return mColor;
    }

    public int getDurationM()
    {
        return number(mDurationM);
    }

    public int getDurationS()
    {
        return number(mDurationS);
    }
}
