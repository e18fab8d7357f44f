/*
 * Represents one step of a sequence: a frequency, a duration in seconds and a row color. It also
 * carries display state, a progress value and progress-bar visibility, which the editable list
 * adapter reads when it binds a row.
 */
package com.solvato.squareander;

import java.io.Serializable;

public class SequenceItem implements Serializable, Comparable<SequenceItem> {
    private int mFrequency, mDuration, mColor;
    private boolean isVisible = false;
    private int progres = 0;
    private Sequence mContainerSequence;

    public SequenceItem() {

    }

    public SequenceItem(int frequency, int duration, int color) {
        mFrequency = frequency;
        mDuration = duration;
        mColor = color;
    }

    public void setVisible(boolean visibility) {
        isVisible = visibility;
    }

    public boolean gettVisible(){
        return isVisible;
    }

    public void setProgres(int pr){
        progres = pr;
    }

    public int getProgres(){
        return progres;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setParentSequence(Sequence parentSequence) {
        mContainerSequence = parentSequence;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public void setFrequency(int frequency) {
        mFrequency = frequency;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * Keeps the current seconds part: with 125 s stored, setMinutes(3) gives 3*60+5 = 185.
     */
    public void setMinutes(int minutes) {
        int seconds = mDuration % 60;
        setDuration((minutes * 60) + seconds);
    }

    /**
     * Keeps the current whole minutes. Seconds above 59 are not clamped, so setSeconds(75) on 125
     * gives 2*60+75 = 195.
     */
    public void setSeconds(int seconds) {
        int minutes = mDuration / 60;
        setDuration((minutes * 60) + seconds);
    }

    @Override
    public int compareTo(SequenceItem sequenceItem) {
        return (getFrequency()- sequenceItem.getFrequency());
    }
}
