/*
 * Owns the app's sequence collections: the saved list, an in-memory Custom sequence and a sorted
 * Base sequence of single-frequency items. With an activity it loads the saved list from the app
 * files directory by Java object deserialization, and the base sequence from its own file. It
 * falls back to built-in presets when a file is missing or unreadable. Item colors come from a
 * ColorHolder when one could be built, otherwise white. Sequences are written back with
 * saveSequences, saveBaseSequence and the send methods, the last writing to the external cache
 * directory.
 */
package com.solvato.squareander;

import android.app.Activity;
import android.graphics.Color;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SequencesKeeper implements Serializable{

    private ArrayList<Sequence> mSequences;
    private Sequence mCustomSequence;
    private ColorHolder colors;
    private Sequence mBaseSequence;

    /**
     * Resets the list to the four presets, the base sequence to the built-in one and the custom
     * sequence to empty; callers that have an activity may then replace mBaseSequence with the
     * file-backed version.
     */
    private void Instance(){
        mSequences = new ArrayList<Sequence>();
        mSequences.add(solfeggio7());
        mSequences.add(solfeggio9());
        mSequences.add(connection());
        mSequences.add(DNArepair());
        mBaseSequence = baseSequence();

        mCustomSequence = emptySequence();
    }

    /**
     * Without an activity colors stays null, so every preset item is white.
     */
    public SequencesKeeper(){
        Instance();
    }

    public SequencesKeeper(Activity context)
    {
        String path ="";
        File xmlFile = null;

        // If the color holder or path can't be built, only presets are used and the base file is
        // not read.
        try {
            colors = new ColorHolder(context);

            path = pathToSequences(context);
            xmlFile = new File(path);
        }
        catch (Exception e) { Instance(); return;}

        if (!xmlFile.exists())
        {
            Instance();
            mBaseSequence = baseSequence(context);
        }
        else{
            FileInputStream fis = null;
            // Any read failure closes the input, resets to presets and returns before the base
            // file is read, so the base sequence stays the built-in one.
            try {
                fis = new FileInputStream(xmlFile);
                ObjectInputStream ois = new ObjectInputStream(fis);
                // The file holds a Java-serialized ArrayList written by saveSequences, despite its
                // .xml name.
                mSequences = (ArrayList) ois.readObject();
                ois.close();
                fis.close();
            } catch (Exception e) { e.printStackTrace(); closeQuietly(fis); Instance();  return;}

            // The custom sequence is never written to disk, so each load starts it empty.
            mCustomSequence = emptySequence();

            mBaseSequence = baseSequence(context);
        }
    }

    public void addToCustom(SequenceItem item){

        mCustomSequence.addItem(item);

    }

    /**
     * Returns null on any failure, such as a missing file or a parse error, so callers must check.
     */
    public Sequence openSequence(File file) {
        FileReader fis = null;
        Sequence sequence;

        try {
            fis = new FileReader(file);
            sequence = Sequence.deserialaze(fis);
            fis.close();
        } catch (Exception e) { sequence = null; closeQuietly(fis);}

        return sequence;
    }

    /**
     * Same contract as openSequence: null on any failure.
     */
    public ArrayList<Sequence> openSequencesCollection(File file) {
        FileReader fis = null;
        ArrayList<Sequence> sequences;

        try {
            fis = new FileReader(file);
            sequences = Sequence.deserialazeList(fis);
            fis.close();
        } catch (Exception e) { sequences = null; closeQuietly(fis);}

        return sequences;
    }

    /**
     * Used in catch blocks, so a failure while closing is swallowed and the caller's fallback
     * still runs.
     */
    private static void closeQuietly(Closeable stream) {
        if (stream != null)
            try { stream.close(); } catch (IOException e) { }
    }

    public Sequence getCustomSequence(){
        return mCustomSequence;
    }

    public Sequence solfeggio7() {
        // Every item in a preset gets the same duration, here 300 s.
        ArrayList<SequenceItem> itemsList = itemsList(300, new int[]{396, 417, 528, 639, 741, 852, 963});
        return new Sequence(itemsList, "Solfeggio 7");
    }

    public Sequence solfeggio9() {

        ArrayList<SequenceItem> itemsList;
        itemsList = itemsList(300, new int[]{174, 285, 396, 417, 528, 639, 741, 852, 963});
        return new Sequence(itemsList, "Solfeggio 9");
    }

    public Sequence DNArepair(){
        int freqArray[] = {528};
        // Single-item presets run one frequency for 1800 s, i.e. 30 minutes.
        ArrayList<SequenceItem> itemsList = itemsList(1800, freqArray);
        return new Sequence(itemsList, "DNA repair");
    }

    public Sequence connection() {
        int freqArray[] = {726};
        ArrayList<SequenceItem> itemsList = itemsList(1800, freqArray);
        return new Sequence(itemsList, "Connection");
    }

    public Sequence baseSequence () {
        int freqArray[] = {111, 159, 174, 222, 261, 285, 333, 372, 396, 417, 444, 483, 528, 555, 594, 615, 639, 666, 726, 741, 777, 837, 852, 888, 948, 963, 999};
        // Sorting keeps the base list ascending whatever order the array is written in; it holds
        // 27 frequencies at 300 s each.
        Arrays.sort(freqArray);

        ArrayList<SequenceItem> itemsList = itemsList(300, freqArray);
        return new Sequence(itemsList, "Base sequence");


    }

    public Sequence baseSequence (Activity context) {
        File baseSequenceFile = new File(pathToBaseSequence(context));
        Sequence retSequence;
        // A missing or unreadable base file falls back to the built-in 27-item list; a loaded one
        // is re-sorted by its items' natural order.
        if (!baseSequenceFile.exists())
        {
            retSequence = baseSequence();
        }
        else
        {
            retSequence = openSequence(baseSequenceFile);

            if (retSequence == null) retSequence = baseSequence();
            else Collections.sort(retSequence.getItemsArray());
        }

        return retSequence;
    }

    public Sequence emptySequence(){
        return new Sequence(new ArrayList<SequenceItem>(), "Custom");
    }

    public ArrayList<SequenceItem> itemsList(int duration, int freqs[]){
        ArrayList<SequenceItem> freqList = new ArrayList<SequenceItem>();
        int color;

        for (int i = 0; i < freqs.length; i++){
            color = colors == null ? Color.WHITE : colors.getColor(freqs[i]); // no colours without an activity
            SequenceItem item = new SequenceItem(freqs[i], duration, color);
            freqList.add(item);
        }
        return freqList;
    }

    public String pathToSequences(Activity context) {
        return context.getFilesDir().getPath() + "/Sequences.xml";
    }

    public String pathToSendSequence(Activity context){
        return context.getExternalCacheDir().getPath() + "/SendSequence.sqnc";
    }

    public String pathToBaseSequence(Activity context){
        return context.getFilesDir().getPath() + "/BaseSequence.xml";
    }

    void deleteSequence(Sequence sequence) {
        mSequences.remove(sequence);
    }

    /**
     * Exact, case-sensitive match on the name.
     */
    boolean existSequenceNamed(String name) {
        for (Sequence s : mSequences)
        {
            if (s.getSequenceName().equals(name)) return true;
        }

        return false;
    }

    public void setCustomName (String name) {
        mCustomSequence.setSequenceName(name);

    }

    public void setCustomSequence (Sequence sequence) {
        mCustomSequence = sequence;
    }

    public void setSequences(ArrayList<Sequence> sequences) {
        mSequences= sequences;
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or -1; a read IOException is printed and ends the
     * copy early, and both streams are closed in finally.
     */
    public void copyInitial( InputStream in, String pathToSave ) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream( pathToSave );
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        }

        byte[] buff = new byte[1024];
        int read = 0;

        try {
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            in.close();
            out.close();
        }

    }

    public ArrayList<Sequence> getSequences() {
        return mSequences;
    }

    /**
     * Names act as keys: the first sequence with an equal name is replaced by a new Sequence built
     * from the argument, while a new name appends the argument object itself. E.g. saving a
     * sequence named "Solfeggio 7" into the preset list overwrites index 0.
     */
    public void addSequence(Sequence sequence) {

        int count = 0;

        for (Sequence s : mSequences) {
            if (s.getSequenceName().equals(sequence.getSequenceName())) {
                mSequences.set(count, new Sequence(sequence)); // replace the one with the same name
                return;
            }
            count++;
        }

        mSequences.add(sequence);
    }

    public void clearCustom() {
        mCustomSequence = new Sequence(new ArrayList<SequenceItem>(), "Custom");
    }

    /**
     * Overwrites the whole list file; IOExceptions are printed and not rethrown, so callers get no
     * signal.
     */
    public void saveSequences(Activity context) {
        try {
            FileOutputStream fos= new FileOutputStream(pathToSequences(context));
            ObjectOutputStream oos= new ObjectOutputStream(fos);
            oos.writeObject(mSequences);
            oos.close();
            fos.close();
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public void saveSendSequence(Activity context, Sequence sequenceToSend){

        saveSequence(sequenceToSend, pathToSendSequence(context));
    }

    /**
     * The file starts with a "Collection" line, then each sequence's serialized form in list
     * order.
     */
    public void saveSendSequencesCollection (Activity context, ArrayList<Sequence> sequences) {

        try {
            FileWriter fos= new FileWriter(pathToSendSequencesCollection(context));
            fos.write("Collection\n");
            for (Sequence s : sequences) {
                s.serialize(fos);
            }

            fos.close();
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * IOExceptions are discarded, so a failed save gives no signal.
     */
    public void saveSequence (Sequence sequence, String path) {
        FileWriter fw;

        try {
            fw = new FileWriter(path);
            sequence.serialize(fw);
            fw.close();
        }
        catch(IOException ioe) {

        }

    }

    public String pathToSendSequencesCollection(Activity context) {
        return context.getExternalCacheDir().getPath() + "/SendSequencesCollection.sqs";
    }

    public void saveBaseSequence (Activity context) {
        saveSequence(mBaseSequence, pathToBaseSequence(context));
    }

    /**
     * Removes only the first item with a matching frequency; the break right after removal is
     * needed because continuing a for-each over a modified ArrayList throws
     * ConcurrentModificationException.
     */
    public void deleteItemFromBase(SequenceItem item) {
        for (SequenceItem si: mBaseSequence.getItemsArray()) {
            if (si.getFrequency() == item.getFrequency()) {
                mBaseSequence.getItemsArray().remove(si);
                break;
            }
        }
    }

    public Sequence getBaseSequence() {
        return mBaseSequence;
    }

    /**
     * Writes through the Simple XML Persister, so unlike saveSequences this produces XML; errors
     * are printed.
     */
    private void saveObject (Object objectToSave, String pathToSave) {
        File xmlFile = new File(pathToSave);

        try {
            Serializer serializer = new Persister();
            serializer.write(objectToSave, xmlFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
