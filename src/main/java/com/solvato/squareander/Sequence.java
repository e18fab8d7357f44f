/*
 * Holds a named, ordered list of SequenceItem entries and saves and loads it as plain text.
 * serialize writes the name line followed by one indented line per item. deserialaze reads that
 * back by keeping the first line as the name and parsing every line that testString accepts.
 * deserialazeList reads several such blocks from one file and starts a new sequence at each line
 * that is not an item. The total-duration helpers sum item durations in seconds for display.
 */
package com.solvato.squareander;

import android.graphics.Color;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Sequence implements Serializable {
    private ArrayList<SequenceItem> mItems;
    private String mSequenceName;
    /**
     * Transient, so Java serialization skips it and a deserialized copy reads false.
     */
    private transient boolean isGray = false;

    /**
     * Leaves the item list and name unset; the static readers fill both fields directly.
     */
    public Sequence (){
    }

    /**
     * Shallow copy: a new list holding the same SequenceItem objects, so edits to an item show in
     * both sequences.
     */
    public Sequence(Sequence sequence) {
        mItems = new ArrayList<SequenceItem>(sequence.mItems);
        mSequenceName = new String(sequence.mSequenceName);
    }

    public Sequence(ArrayList<SequenceItem> items, String sequenceName) {
        mItems = new ArrayList<SequenceItem>(items);
        mSequenceName = new String(sequenceName);
    }

    public void setGray(boolean isGray) {
        this.isGray = isGray;
    }

    public boolean getGray() {
        return this.isGray;
    }

    public void addItem(SequenceItem item){
        mItems.add(item);
    }

    public int size() {
        return mItems.size();
    }

    /**
     * Keeps the given list itself rather than a copy, unlike the constructors.
     */
    public void setItems(ArrayList<SequenceItem> items) {
        mItems = items;
    }

    public void setSequenceName(String sequenceName) {
        mSequenceName = new String(sequenceName);
    }

    public int numberOfItems() {
        return mItems.size();
    }

    public SequenceItem itemAtIndex(int index) {
        return mItems.get(index);
    }

    public void serialize(FileWriter fw) throws IOException {
        fw.write(mSequenceName + "\n");
        for (SequenceItem si : mItems) {
            // Duration is in seconds and is split into whole minutes and a remainder, and the
            // color is masked to its RGB bits. For example, 440 Hz, 125 s and opaque red are
            // written as "  440 Hz 2 m 5 s color #FF0000".
            fw.write("  " + si.getFrequency() + " Hz " + (si.getDuration() / 60) + " m " + (si.getDuration() % 60) +
                    " s color " + String.format("#%06X", (0xFFFFFF & si.getColor())) + "\n");
        }
    }

    public static boolean testString(String testString) {
        // Accepts an indented item line in the form serialize writes; an unindented name line
        // fails.
        Pattern p2 = Pattern.compile("^\\s+\\d+ Hz \\d+ m \\d+ s color #*\\w+$");
        Matcher m = p2.matcher(testString);
        return m.matches();
    }

    public static Sequence deserialaze(FileReader fileReader) throws IOException{
        BufferedReader br = new BufferedReader(fileReader);
        Sequence retSeq = new Sequence();
        try {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }
            // Lines are rejoined and then split on either newline character, so each line ends up
            // as its own entry.
            String[] lines = sb.toString().split("[\n\r]");
            // The first line is taken as the name; the loop below also parses it as an item if it
            // matches the item pattern.
            retSeq.mSequenceName = lines[0];
            ArrayList<SequenceItem> items = new ArrayList<SequenceItem>();
            for(String str : lines) {
                if(testString(str)){

                    // After the indent is dropped, "440 Hz 2 m 5 s color #FF0000" splits into 440,
                    // 2, 5 and #FF0000. That gives frequency 440, a duration of 2*60+5 = 125
                    // seconds and the parsed color.
                    String[] params = str.replaceFirst("^\\s+", "").split("\\sHz\\s|\\sm\\s|\\ss\\scolor\\s", 4);
                    if (params.length == 4) {
                        items.add(new SequenceItem(Integer.parseInt(params[0]),
                                Integer.parseInt(params[1]) * 60 + Integer.parseInt(params[2]),
                                Color.parseColor(params[3])));
                    }
                }
            }
            retSeq.mItems = items;

        } finally { br.close(); }

        return retSeq;
    }

    public static ArrayList<Sequence> deserialazeList(FileReader fileReader) throws IOException{
        BufferedReader br = new BufferedReader(fileReader);
        Sequence retSeq = new Sequence();
        ArrayList<Sequence> retCol = new ArrayList<Sequence>();

        try {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }
            // A leading "Collection" header and the one separator character after it are removed,
            // so the next line becomes the first sequence name.
            String[] lines = sb.toString().replaceFirst("^Collection\\W", "").split("[\n\r]");

            ArrayList<SequenceItem> items = new ArrayList<SequenceItem>();
            for(String str : lines) {
                if(testString(str)){

                    String[] params = str.replaceFirst("^\\s+", "").split("\\sHz\\s|\\sm\\s|\\ss\\scolor\\s", 4);
                    if (params.length == 4) {
                        items.add(new SequenceItem(Integer.parseInt(params[0]),
                                Integer.parseInt(params[1]) * 60 + Integer.parseInt(params[2]),
                                Color.parseColor(params[3])));
                    }
                } else {
                    // A non-item line starts a new sequence; close the current one first
                    if (retSeq.mSequenceName != null) {
                        // The finished sequence is copied into the result and a fresh item list is
                        // started, so the next sequence does not share items with it.
                        retSeq.mItems = items;
                        items = new ArrayList<SequenceItem>();
                        retCol.add(new Sequence(retSeq));
                        retSeq = new Sequence();
                        retSeq.mSequenceName = str;
                    } else {
                        // The first non-item line only names the current sequence, since there is
                        // nothing to close yet.
                        retSeq.mSequenceName = str;
                    }
                }
            }
            // The last sequence is added after the loop because no later name line closes it. It
            // is added even if it has no name or items.
            retSeq.mItems = items;
            retCol.add(retSeq);

        } finally { br.close(); }

        return retCol;
    }

    public Double getTotalDuration() {
        Double total = 0.0;
        for (SequenceItem si : mItems) {
            total += si.getDuration();
        }
        return total;
    }

    public int getTotalDurationMinutes() {
        // Items of 90 s and 35 s give 125.0. Dividing 125 by 60 truncates to 2 minutes, and 125 %
        // 60 gives 5 seconds.
        Double minutes = getTotalDuration() / 60;
        return minutes.intValue();
    }

    public int getTotalDurationSeconds() {
        Double seconds = getTotalDuration() % 60;
        return seconds.intValue();
    }

    /**
     * SequenceItem has no equals method of its own, so this removes that exact object.
     */
    public void deleteItem(SequenceItem item) {mItems.remove(item);}

    public String getSequenceName() {return new String(mSequenceName);}

    public ArrayList<SequenceItem> getItemsArray() {return mItems;}
}
