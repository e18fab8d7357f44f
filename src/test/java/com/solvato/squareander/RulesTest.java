/*
 * Checks the rules under the tests of whole tasks, calling Sequence, SequencesKeeper and
 * SequenceItem directly instead of through views. Sequences are written and read back through the
 * text format, and collections are split into sequences. The keeper's list replaces by name or
 * appends, its base list falls back to the built-in one, and setting minutes or seconds keeps the
 * other part. Tests that need an activity get one from activity(), which only creates it.
 */
package com.solvato.squareander;

import android.content.Intent;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

/** The rules that the jobs rest on: the file format, the keeper's list and base list, durations. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void serializedSequenceReadsBackAndOtherLinesAreSkipped() throws Exception
    {
        // 62 seconds is written as 1 m 2 s, and 3600 seconds as 60 minutes.
        Sequence song = new Sequence(new ArrayList<SequenceItem>(Arrays.asList(
                new SequenceItem(222, 62, 0xFF123456), new SequenceItem(963, 3600, Color.RED))), "Song");
        File file = folder.newFile("song.sqnc");
        FileWriter writer = new FileWriter(file);
        song.serialize(writer);
        // A line that is neither a name nor an item, then a well-formed item, after the serialized
        // text.
        writer.write("a stray line\n  111 Hz 0 m 1 s color #00FF00\n");
        writer.close();

        Sequence read = Sequence.deserialaze(new FileReader(file));
        assertEquals("Song", read.getSequenceName());
        // The stray line is skipped and the appended item is read as a third item.
        assertEquals(3, read.size());
        assertItem(read.itemAtIndex(0), 222, 62, 0xFF123456);
        assertItem(read.itemAtIndex(1), 963, 3600, Color.RED);
        // 0 m 1 s reads as 1 second, and #00FF00 reads as opaque green.
        assertItem(read.itemAtIndex(2), 111, 1, Color.GREEN);
    }

    @Test
    public void collectionSplitsIntoItsSequences() throws Exception
    {
        File file = folder.newFile("list.sqs");
        FileWriter writer = new FileWriter(file);
        writer.write("Collection\nA\n  111 Hz 1 m 0 s color #FF0000\n  159 Hz 0 m 30 s color #00FF00\nB\n  174 Hz 2 m 0 s color #0000FF\n");
        writer.close();

        ArrayList<Sequence> read = Sequence.deserialazeList(new FileReader(file));
        assertEquals(2, read.size());
        assertEquals("A", read.get(0).getSequenceName());
        assertEquals(2, read.get(0).size());
        // 0 m 30 s gives 30 seconds; 2 m 0 s gives 120.
        assertItem(read.get(0).itemAtIndex(1), 159, 30, Color.GREEN);
        assertEquals("B", read.get(1).getSequenceName());
        assertEquals(1, read.get(1).size());
        assertItem(read.get(1).itemAtIndex(0), 174, 120, Color.BLUE);
    }

    @Test
    public void keeperReplacesASequenceOfTheSameNameAndAppendsANewOne()
    {
        // A new keeper starts with the four presets.
        SequencesKeeper keeper = new SequencesKeeper(activity());
        ArrayList<SequenceItem> items = new ArrayList<SequenceItem>(Arrays.asList(new SequenceItem(111, 10, Color.RED)));
        // A sequence with an existing name replaces it in place at index 2 and doesn't grow the
        // list.
        keeper.addSequence(new Sequence(items, "Connection"));
        assertEquals(4, keeper.getSequences().size());
        assertEquals("Connection", keeper.getSequences().get(2).getSequenceName());
        assertEquals(111, keeper.getSequences().get(2).itemAtIndex(0).getFrequency());

        keeper.addSequence(new Sequence(items, "New"));
        assertEquals(5, keeper.getSequences().size());
        assertEquals("New", keeper.getSequences().get(4).getSequenceName());
    }

    @Test
    public void baseSequenceFallsBackToTheBuiltInOne()
    {
        MainActivity activity = activity();
        SequencesKeeper keeper = new SequencesKeeper(activity);
        assertEquals(27, keeper.baseSequence(activity).size());
        // A directory at the base file's path makes the file unreadable, and the keeper still
        // gives 27 items.
        assertTrue(new File(activity.getFilesDir(), "BaseSequence.xml").mkdir()); // there, but unreadable
        assertEquals(27, keeper.baseSequence(activity).size());
        assertEquals(27, new SequencesKeeper().getBaseSequence().size()); // no activity to give colours
    }

    @Test
    public void minutesAndSecondsKeepTheOtherPart()
    {
        // 125 seconds is 2 m 5 s; setMinutes(3) gives 3 * 60 + 5 = 185 and setSeconds(10) gives
        // 180 + 10 = 190.
        SequenceItem item = new SequenceItem(111, 125, 0);
        item.setMinutes(3);
        assertEquals(185, item.getDuration());
        item.setSeconds(10);
        assertEquals(190, item.getDuration());
    }

    private static MainActivity activity()
    {
        // Only create runs, which these rules need.
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).create().get();
    }

    private static void assertItem(SequenceItem item, int frequency, int duration, int color)
    {
        assertEquals(frequency, item.getFrequency());
        assertEquals(duration, item.getDuration());
        assertEquals(color, item.getColor());
    }
}
