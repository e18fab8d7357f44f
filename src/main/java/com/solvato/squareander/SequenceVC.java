/*
 * Controls the sequence editing screen: the name field, total-duration labels, the items list and
 * the play/stop button, all looked up from the given activity. Edits go to the held Sequence and
 * are then pushed to the items list controller and the duration labels. The button toggles
 * playback through the shared SequencePlayer based on its isRunning flag. While playing, the name
 * can't be focused and screen orientation is locked, and isCanBeChanged allows edits only when the
 * button reads PLAY.
 */
package com.solvato.squareander;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class SequenceVC extends Sequence implements View.OnClickListener, DurationChangedDelegate {

    private EditText mSequenceName;

    private TextView mSequenceTotalDurationMinutes;
    private TextView mSequenceTotalDurationSeconds;
    private SequenceItemsLVC mSequenceItemsLVC;
    private Button mPlayButton;
    private Activity mCurrentActivity;
    private Sequence mSequence;

    public SequenceVC(Activity mainActivity, Sequence sequence, TableRowSelectionDelegate delegate) {
        mCurrentActivity = mainActivity;
        mPlayButton = (Button) mainActivity.findViewById(R.id.button);
        mPlayButton.setOnClickListener(this);

        mSequenceName = (EditText) mainActivity.findViewById(R.id.EditText);
        mSequenceTotalDurationMinutes = (TextView) mainActivity.findViewById(R.id.totalDurationMinutes);
        mSequenceTotalDurationSeconds = (TextView) mainActivity.findViewById(R.id.totalDurationSeconds);
        // The items controller must exist before updateWithSequence runs below, since that call
        // refreshes it.
        mSequenceItemsLVC = new SequenceItemsLVC(sequence.getItemsArray(), (ListView) mainActivity.findViewById(R.id.itemsListView), mCurrentActivity, this);
        updateWithSequence(sequence, delegate);
    }

    public Button getmPlayButton() {
        return mPlayButton;
    }

    public String getEditTextName() {
        return mSequenceName.getText().toString();
    }

    public void setFocusOnName(boolean focusable)
    {
        mSequenceName.setFocusableInTouchMode(focusable);
        mSequenceName.setFocusable(focusable);
    }

    public void requestFocus()
    {
        mSequenceName.requestFocus();
    }

    public Sequence getSequence() {
        return mSequence;
    }

    /**
     * Replaces the held sequence and refreshes the name, the items list and both duration labels
     * from it.
     */
    public void updateWithSequence(Sequence sequence, TableRowSelectionDelegate delegate) {
        mSequence = sequence;
        mSequenceName.setText(mSequence.getSequenceName());
        mSequenceItemsLVC.updateWithItems(sequence.getItemsArray(), this, delegate);
        durationChanged();


    }

    /**
     * Each edit changes mSequence first, then rebuilds the list from it and recomputes the total,
     * keeping both views in step.
     */
    public void addItem(SequenceItem item, TableRowSelectionDelegate delegate){

        mSequence.addItem(item);
        mSequenceItemsLVC.updateWithItems(mSequence.getItemsArray(), this, delegate);
        durationChanged();
    }

    public void deleteItem(SequenceItem item, TableRowSelectionDelegate delegate) {
        mSequence.deleteItem(item);
        mSequenceItemsLVC.updateWithItems(mSequence.getItemsArray(), this, delegate);
        durationChanged();
    }

    public void play(){

        // An empty sequence only shows a toast; the player is not started, so the button stays
        // PLAY.
        if(mSequence.size() == 0)
        {
            Context context = mCurrentActivity.getApplicationContext();
            CharSequence text = "Nothing to play";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
        else
        {
            mSequenceName.setFocusable(false);
            mSequenceName.setFocusableInTouchMode(false);
            // The player gets this sequence before play, which always starts at item 0.
            SequencePlayer.getInstance().updateSequence(mSequence);
            SequencePlayer.getInstance().play();
            mPlayButton.setText("STOP");
            mPlayButton.invalidate();
            mSequenceItemsLVC.update();
            // Orientation stays locked while playing and is released to unspecified in stop.
            mCurrentActivity.setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_LOCKED));
        }
    }

    public void stop(){
        Log.d("tag","Stop");
        mSequenceName.setFocusable(true);
        mSequenceName.setFocusableInTouchMode(true);
        // SequencePlayer.stop joins the audio thread when one is running, so this call waits for
        // that thread to exit.
        SequencePlayer.getInstance().stop();
        mPlayButton.setText("PLAY");
        mPlayButton.invalidate();
        mSequenceItemsLVC.update();

        mCurrentActivity.setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
    }

    /**
     * Sets only the label; unlike play and stop it changes neither the player, focus nor
     * orientation.
     */
    public void setTextOnButtom(Boolean isPlay){
        if (isPlay){
            mPlayButton.setText("STOP");
        } else {
            mPlayButton.setText("PLAY");
        }
       mPlayButton.invalidate();
    }

    @Override
    public void onClick(View v) {
        // The choice follows the player's flag, not the button label.
        if (!SequencePlayer.getInstance().isRunning) {
            play();
        }
        else{
            stop();
        }
    }

    @Override
    public void durationChanged() {
        mSequenceTotalDurationMinutes.setText(Integer.toString(mSequence.getTotalDurationMinutes()));
        mSequenceTotalDurationSeconds.setText(Integer.toString(mSequence.getTotalDurationSeconds()));
    }

    /**
     * Passes a progress percent and whether to show it to the items list row at index.
     */
    public void updateSequenceItemAtIndex(int index, int progress, boolean visibility) {
        mSequenceItemsLVC.updateViewAtIndex(index, progress, visibility);
    }

    @Override
    public boolean isCanBeChanged()
    {
        // Relies on play, stop and setTextOnButtom keeping the label in step with playback.
        return mPlayButton.getText().equals("PLAY");
    }
}
