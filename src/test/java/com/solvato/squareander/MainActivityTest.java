/*
 * Drives MainActivity under Robolectric, one user task per test. start() builds the activity with
 * an intent, runs setup and drains the main looper, then each test acts through real views, menu
 * items and dialogs. It checks what the adapters bind, the toasts shown, the files written and the
 * intents started. Every helper reads the shared controller and activity fields, so start() must
 * run before any of them, and each action ends in idle() so posted work and new dialogs have
 * settled before the next check. Audio is seen through ShadowAudioTrack listeners, which receive
 * each buffer the player writes.
 */
package com.solvato.squareander;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of ../shared/JOBS.md, each through MainActivity as a phone starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough that every sequence row is laid out
public class MainActivityTest
{
    /**
     * Gives each test its own files to open through ACTION_VIEW intents; JUnit deletes them after
     * the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The controller is kept so a test can recreate the activity; activity is reassigned on every
     * start and every recreate, and all helpers read through it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Runs before every test.
     */
    @Before
    public void resetPlayer()
    {
        // The player is held in a static field that lives across tests in one JVM, so it is
        // cleared to keep one test's player state out of the next.
        ReflectionHelpers.setStaticField(SequencePlayer.class, "mSharedPlayer", null);
    }

    // --- the jobs

    @Test
    public void startShowsThePresetsAndTheMenu() throws Exception
    {
        // The app's first screen: presets mode with the first preset selected.
        start();
        assertEquals(Arrays.asList("Solfeggio 7", "Solfeggio 9", "Connection", "DNA repair"), names());
        // The selected sequence row is painted gray; unselected rows are white.
        assertEquals(Color.GRAY, color(row(R.id.listView, 0)));
        assertEquals("Solfeggio 7", text(R.id.EditText));
        assertEquals(7, count(R.id.itemsListView));
        View item = row(R.id.itemsListView, 0);
        // The first item of Solfeggio 7 is 396 Hz, 5 minutes, 0 seconds.
        assertEquals("396 5 0", text(item, R.id.frequency) + " " + text(item, R.id.durationM) + " " + text(item, R.id.durationS));
        // The item row takes its colour from ColorHolder for its frequency.
        assertEquals(new ColorHolder(activity).getColor(396), color(item));
        // The durations of the seven items add up to 35 minutes.
        assertEquals("35:0", text(R.id.totalDurationMinutes) + ":" + text(R.id.totalDurationSeconds));
        // The menu is read from the toolbar, so the titles are checked in the order it holds them.
        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++)
            titles.add(menu.getItem(i).getTitle().toString());
        assertEquals(Arrays.asList("Presets", "Custom", "Send all", "Save"), titles);
    }

    @Test
    public void tappingASequenceSelectsIt()
    {
        start();
        // Row 2 is Connection, a single 726 Hz item lasting 30 minutes.
        click(R.id.listView, 2);
        assertEquals("Connection", text(R.id.EditText));
        assertEquals(1, count(R.id.itemsListView));
        assertEquals("726", text(row(R.id.itemsListView, 0), R.id.frequency));
        assertEquals("30:0", text(R.id.totalDurationMinutes) + ":" + text(R.id.totalDurationSeconds));
        assertEquals(Color.GRAY, color(row(R.id.listView, 2)));
        assertEquals(Color.WHITE, color(row(R.id.listView, 0)));
    }

    @Test
    public void playWritesSquareWavesUntilStopped() throws Exception
    {
        start();
        // Only the first buffer is kept; the latch opens once the player has written anything.
        final List<byte[]> written = new ArrayList<byte[]>();
        final CountDownLatch first = new CountDownLatch(1);
        // holds the player's thread in its first write until STOP, as a phone's output would
        ShadowAudioTrack.OnAudioDataWrittenListener hold = new ShadowAudioTrack.OnAudioDataWrittenListener()
        {
            @Override
            public void onAudioDataWritten(android.media.AudioTrack track, byte[] data, android.media.AudioFormat format)
            {
                // The buffer is copied so that later writes into the same array cannot change the
                // stored samples.
                if (written.isEmpty())
                    written.add(data.clone());
                first.countDown();
                // Blocks the player's thread inside its first write while the test checks the
                // playing screen; the test's second click clears isRunning and releases it.
                while (SequencePlayer.getInstance().isRunning)
                    try { Thread.sleep(1); } catch (InterruptedException e) { return; }
            }
        };
        ShadowAudioTrack.addAudioDataListener(hold);
        try
        {
            TextView play = (TextView) activity.findViewById(R.id.button);
            play.performClick();
            // Waits up to 20 seconds for the player's thread to reach its first write.
            assertTrue(first.await(20, TimeUnit.SECONDS));
            // Runs the UI updates the player posted to the main thread.
            idle();

            // 396 Hz at 44100 Hz: 111.4 samples a period, low in its first half, high in its second
            short[] pcm = pcm(written.get(0));
            // 44100 * 100 / 396 = 11136 in integer division, so the first buffer holds 100
            // periods.
            assertEquals(44100 * 100 / 396, pcm.length);
            // Samples 56, 111 and 112 are not checked, so the test does not fix how a half-period
            // edge falls.
            assertEquals(-32767, pcm[0]);
            assertEquals(-32767, pcm[55]);
            assertEquals(32767, pcm[57]);
            assertEquals(32767, pcm[110]);
            assertEquals(-32767, pcm[113]);

            // getChildAt reads the view that is laid out, not a freshly bound one, so it shows the
            // progress bar the playing row really has.
            View playing = list(R.id.itemsListView).getChildAt(0);
            assertEquals(View.VISIBLE, playing.findViewById(R.id.pb_horizontal).getVisibility());
            // While playing, the item's duration fields can't take focus.
            assertFalse(playing.findViewById(R.id.durationM).isFocusable());
            assertEquals("STOP", play.getText().toString());
            // Switching to custom mode is refused while playing.
            menu(R.id.action_custom);
            assertEquals("Now application in play mod. Stop playing and try again", ShadowToast.getTextOfLatestToast());

            // The second click on the same button stops playback.
            play.performClick();
            idle();
            assertEquals("PLAY", play.getText().toString());
            assertFalse(SequencePlayer.getInstance().isRunning);
        }
        finally
        {
            // Audio listeners are registered statically, so this one is removed even when an
            // assertion fails; otherwise it would stay registered for later tests.
            ShadowAudioTrack.removeAudioDataListener(hold);
        }

        // A fresh custom sequence has no items, so PLAY only shows a toast.
        menu(R.id.action_custom);
        activity.findViewById(R.id.button).performClick();
        assertEquals("Nothing to play", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playGoesItemAfterItemToTheEnd() throws Exception
    {
        start();
        // Base rows 0 and 1 are 111 Hz and 159 Hz.
        menu(R.id.action_custom);
        click(R.id.listView, 0);
        click(R.id.listView, 1);
        final List<Integer> firstWrites = new ArrayList<Integer>();
        ShadowAudioTrack.OnAudioDataWrittenListener record = new ShadowAudioTrack.OnAudioDataWrittenListener()
        {
            // The track seen last; a write from a different track marks the start of the next
            // item.
            android.media.AudioTrack last;

            @Override
            public void onAudioDataWritten(android.media.AudioTrack track, byte[] data, android.media.AudioFormat format)
            {
                // Each 16-bit sample takes two bytes, so the sample count is half the byte length.
                if (track != last)
                    firstWrites.add(data.length / 2);
                last = track;
            }
        };
        ShadowAudioTrack.addAudioDataListener(record);
        try
        {
            // Joins until no live player thread is left, re-reading mThread each time.
            activity.findViewById(R.id.button).performClick();
            Thread thread;
            while ((thread = SequencePlayer.getInstance().mThread) != null && thread.isAlive())
                thread.join();
            idle();
        }
        finally
        {
            ShadowAudioTrack.removeAudioDataListener(record);
        }

        // one track an item, in order: 100 periods of 111 Hz, then of 159 Hz
        assertEquals(2, firstWrites.size());
        // 4410000 / 111 = 39729.7 and 4410000 / 159 = 27735.8; the tolerance of 1 lets the player
        // round either way.
        assertEquals(44100 * 100 / 111, firstWrites.get(0), 1);
        assertEquals(44100 * 100 / 159, firstWrites.get(1), 1);
        // Once the last item ends, the button turns back to PLAY by itself.
        assertEquals("PLAY", text(R.id.button));
        assertFalse(SequencePlayer.getInstance().isRunning);

        for (int i = 0; i < 50; i++) // STOP at once, before or between the items' tracks are made
        {
            activity.findViewById(R.id.button).performClick();
            activity.findViewById(R.id.button).performClick();
            idle();
            // Each play-then-stop pair must end in PLAY, however early the stop arrives.
            assertEquals("PLAY", text(R.id.button));
        }
    }

    @Test
    public void typedDurationsChangeTheTotal()
    {
        start();
        View item = list(R.id.itemsListView).getChildAt(0);
        ((EditText) item.findViewById(R.id.durationM)).setText("10");
        assertEquals("40:0", text(R.id.totalDurationMinutes) + ":" + text(R.id.totalDurationSeconds));
        ((EditText) item.findViewById(R.id.durationS)).setText("x");
        // Non-numeric seconds text is shown as 59, and the total gains those 59 seconds.
        assertEquals("59", text(item, R.id.durationS));
        assertEquals("40:59", text(R.id.totalDurationMinutes) + ":" + text(R.id.totalDurationSeconds));
    }

    @Test
    public void customSequenceIsBuiltFromTheBaseItems()
    {
        start();
        // Custom mode starts with an empty item list, shows the add button and lists the 27 base
        // items.
        menu(R.id.action_custom);
        assertEquals("Custom", text(R.id.EditText));
        assertEquals(0, count(R.id.itemsListView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_add).getVisibility());
        assertEquals(27, count(R.id.listView));
        // The base items are strictly ascending by frequency.
        for (int i = 1; i < 27; i++)
            assertTrue(frequency(i - 1) < frequency(i));

        click(R.id.listView, 0);
        click(R.id.listView, 1);
        assertEquals(2, count(R.id.itemsListView));
        assertEquals("159", text(row(R.id.itemsListView, 1), R.id.frequency));

        // The delete button sits on each custom item row and asks for confirmation first.
        View delete = list(R.id.itemsListView).getChildAt(0).findViewById(R.id.imageButton);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count(R.id.itemsListView));
        assertEquals("159", text(row(R.id.itemsListView, 0), R.id.frequency));

        ((EditText) activity.findViewById(R.id.EditText)).setText("Mine");
        // Going to presets and back keeps the custom name that was typed.
        menu(R.id.action_presets);
        assertEquals(4, count(R.id.listView));
        assertEquals("Solfeggio 7", text(R.id.EditText));
        menu(R.id.action_custom);
        assertEquals("Mine", text(R.id.EditText));
    }

    @Test
    public void saveStoresTheCustomSequence()
    {
        start();
        // Saving is refused both for a preset and for an empty custom sequence.
        menu(R.id.action_save);
        assertEquals("Nothing to save", ShadowToast.getTextOfLatestToast());
        menu(R.id.action_custom);
        menu(R.id.action_save);
        assertEquals("Nothing to save", ShadowToast.getTextOfLatestToast());

        save("Mine", 0, 1);
        assertEquals("The data was saved successfully", ShadowToast.getTextOfLatestToast());
        // After a save the editor resets to an empty sequence named Custom.
        assertEquals("Custom", text(R.id.EditText));
        assertEquals(0, count(R.id.itemsListView));
        assertTrue(new File(activity.getFilesDir(), "Sequences.xml").exists());

        // A second save under the same name opens a conflict dialog.
        save("Mine", 2);
        answer(DialogInterface.BUTTON_NEGATIVE); // Substitute
        menu(R.id.action_presets);
        // Mine is listed once after the substitute, and it now holds only the 174 Hz item from
        // base row 2.
        assertEquals(Arrays.asList("Solfeggio 7", "Solfeggio 9", "Connection", "DNA repair", "Mine"), names());
        click(R.id.listView, 4);
        assertEquals(1, count(R.id.itemsListView));
        assertEquals("174", text(row(R.id.itemsListView, 0), R.id.frequency));
    }

    @Test
    public void addedBaseFrequencyIsSortedInAndStored()
    {
        start();
        menu(R.id.action_custom);
        // The added base item gets 1 minute 5 seconds from the helper and hue 120.
        addBase("100", 120);
        assertEquals(28, count(R.id.listView));
        // 100 Hz sorts before the built-in 111 Hz, so it lands on row 0.
        View added = row(R.id.listView, 0);
        assertEquals("100 1 5", text(added, R.id.displayF) + " " + text(added, R.id.displayM) + " " + text(added, R.id.displayS));
        // The row shows the dialog's colour for hue 120 at saturation 0.35 and value 1.
        assertEquals(Color.HSVToColor(new float[]{120, 0.35f, 1}), color(added));

        start(); // a later run's addition keeps the earlier one
        menu(R.id.action_custom);
        // Each restart reads the stored base list, so 27 built-in items plus 100 and 101 make 29.
        addBase("101", 0);
        start();
        menu(R.id.action_custom);
        assertEquals(29, count(R.id.listView));
        assertEquals(100, frequency(0));
        assertEquals(101, frequency(1));

        // A frequency already in the base list is refused with a toast and the list stays at 29.
        addBase("100", 0);
        assertEquals(activity.getString(R.string.existing_frequency), ShadowToast.getTextOfLatestToast());
        assertEquals(29, count(R.id.listView));
    }

    @Test
    public void addedBaseFrequencyCanBeDeleted()
    {
        start();
        menu(R.id.action_custom);
        addBase("100", 0);
        start();
        menu(R.id.action_custom);
        // A long press on a user-added base row offers deletion; the positive button confirms it.
        row(R.id.listView, 0).performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(27, count(R.id.listView));

        // The deletion persists across a restart; the built-in 111 Hz row refuses deletion.
        start();
        menu(R.id.action_custom);
        assertEquals(27, count(R.id.listView));
        assertEquals(111, frequency(0));
        row(R.id.listView, 0).performLongClick();
        assertEquals("Can not delete base sequence item", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedSequenceCanBeDeleted()
    {
        start();
        // A holds 111 Hz from base row 0 and B holds 159 Hz from base row 1; they become preset
        // rows 4 and 5.
        save("A", 0);
        save("B", 1);
        menu(R.id.action_presets);
        click(R.id.listView, 5);
        contextMenu(4, 0); // Delete A, above the selected last row
        answer(DialogInterface.BUTTON_POSITIVE);
        // Deleting a sequence above the selected one moves the selection back to the first preset.
        assertEquals(Arrays.asList("Solfeggio 7", "Solfeggio 9", "Connection", "DNA repair", "B"), names());
        assertEquals("Solfeggio 7", text(R.id.EditText));
        assertEquals(Color.GRAY, color(row(R.id.listView, 0)));
        assertEquals(Color.WHITE, color(row(R.id.listView, 4)));
        // The stored list shrinks to the four presets plus B.
        assertEquals(5, new SequencesKeeper(activity).getSequences().size());
        // After recreation the restored selection is still the first preset.
        activity = controller.recreate().get();
        idle();
        assertEquals("Solfeggio 7", text(R.id.EditText));

        // Row 0 is a built-in preset and can't be deleted.
        contextMenu(0, 0);
        assertEquals("Can not delete base sequence", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendWritesTheSequenceAndSharesIt() throws Exception
    {
        start();
        save("A", 0);
        menu(R.id.action_presets);
        contextMenu(4, 1);
        // The single sequence is written to the external cache under a fixed file name.
        File file = new File(activity.getExternalCacheDir(), "SendSequence.sqnc");
        // The mask drops alpha, so the colour is written as six hex digits of RGB.
        String color = String.format("#%06X", 0xFFFFFF & new ColorHolder(activity).getColor(111));
        // The format is the name on one line, then each item on a line indented two spaces.
        assertEquals("A\n  111 Hz 5 m 0 s color " + color + "\n", read(file));
        assertShared(file);

        // Built-in presets can't be sent.
        contextMenu(0, 1);
        assertEquals("Can not send base sequence", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendAllWritesTheCollectionAndSharesIt() throws Exception
    {
        start();
        menu(R.id.action_sendAll);
        File file = new File(activity.getExternalCacheDir(), "SendSequencesCollection.sqs");
        String text = read(file);
        assertTrue(text.startsWith("Collection\nSolfeggio 7\n  396 Hz 5 m 0 s color #"));
        // Item lines start with a space, so each match of a newline before a non-space begins a
        // name line after the first line; the four presets give five pieces, minus one makes four.
        assertEquals(4, text.split("\n[^ ]").length - 1);
        assertTrue(text.contains("\nDNA repair\n  528 Hz 30 m 0 s color #"));
        assertShared(file);
    }

    @Test
    public void openingASequenceFileShowsItInTheCustomEditor() throws Exception
    {
        // One item: 222 Hz, 1 minute 2 seconds, pure red.
        String song = "Song\n  222 Hz 1 m 2 s color #FF0000\n";
        File file = folder.newFile("song.sqnc");
        Files.write(file.toPath(), song.getBytes());
        // Opening a file URI on start loads the sequence into the custom editor.
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        assertOpened();

        // The same content arrives through a content URI, from a stream that reports only one byte
        // available, so reading must not size itself by available().
        Uri attachment = Uri.parse("content://mail/attachment/1");
        shadowOf(activity.getContentResolver()).registerInputStream(attachment, new ByteArrayInputStream(song.getBytes())
        {
            @Override
            public int available() // a stream that tells only part of its size
            {
                return 1;
            }
        });
        start(new Intent(Intent.ACTION_VIEW, attachment));
        assertOpened();
    }

    @Test
    public void openingACollectionReplacesTheListAndMergesTheUsersOwn() throws Exception
    {
        start();
        // The saved names B, A and C make A and C clash with the collection.
        save("B", 1);
        save("A", 0);
        save("C", 2);
        File file = folder.newFile("list.sqs");
        Files.write(file.toPath(), ("Collection\nX\n  111 Hz 1 m 0 s color #FF0000\nA\n  159 Hz 1 m 0 s color #00FF00\n"
                + "C\n  174 Hz 1 m 0 s color #0000FF\n").getBytes());
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));

        // B is free; A is taken: Rename, and keep the offered name
        AlertDialog conflict = (AlertDialog) ShadowDialog.getLatestDialog();
        // The conflict dialog shows a checkbox.
        assertEquals(View.VISIBLE, conflict.findViewById(R.id.checkbox).getVisibility());
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        // C is taken: Substitute, then confirm
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_POSITIVE);

        // The collection's X, A and C come first and the user's non-preset sequences follow: B,
        // and the clashing A kept as A1. The presets are gone.
        List<String> merged = Arrays.asList("X", "A", "C", "B", "A1");
        assertEquals(merged, names());
        List<String> stored = new ArrayList<String>();
        for (Sequence s : new SequencesKeeper(activity).getSequences())
            stored.add(s.getSequenceName());
        // The stored list matches what is shown, in the same order.
        assertEquals(merged, stored);
    }

    @Test
    public void stateSurvivesRecreationAndRestart()
    {
        start();
        // The selected preset survives recreation.
        click(R.id.listView, 2);
        activity = controller.recreate().get();
        idle();
        assertEquals("Connection", text(R.id.EditText));
        assertEquals(Color.GRAY, color(row(R.id.listView, 2)));

        // The custom items, the typed name and custom mode all survive recreation.
        menu(R.id.action_custom);
        click(R.id.listView, 0);
        click(R.id.listView, 1);
        ((EditText) activity.findViewById(R.id.EditText)).setText("Keep");
        activity = controller.recreate().get();
        idle();
        assertEquals("Keep", text(R.id.EditText));
        assertEquals(2, count(R.id.itemsListView));
        assertEquals(27, count(R.id.listView));

        // Saving after recreation stores Keep, which a fresh start lists right after the four
        // presets.
        menu(R.id.action_save);
        start();
        assertEquals("Keep", names().get(4));
    }

    // --- helpers

    private void start()
    {
        // A launcher start with no data to open.
        start(new Intent(Intent.ACTION_MAIN));
    }

    private void start(Intent intent)
    {
        // setup drives the activity through create, start and resume until it is visible.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private static void idle()
    {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id)
    {
        // Calls the menu handler directly with the toolbar's item, as a tap would.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(id));
        idle();
    }

    /** Custom mode, the base items at these rows, the name, Save. */
    private void save(String name, int... baseRows)
    {
        // Always switches to custom mode first, so the rows are base items.
        menu(R.id.action_custom);
        for (int row : baseRows)
            click(R.id.listView, row);
        ((EditText) activity.findViewById(R.id.EditText)).setText(name);
        menu(R.id.action_save);
    }

    /** The add dialog, filled with the frequency, 1 min 5 s and a hue, then OK. */
    private void addBase(String frequency, int hue)
    {
        // The add button opens the base-item dialog, taken as the latest dialog.
        activity.findViewById(R.id.button_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<View> fields = new ArrayList<View>();
        // The dialog adds its views as frequency, minutes, seconds, then the hue bar, so a
        // depth-first walk finds them in that order.
        views(dialog.getWindow().getDecorView(), fields);
        ((EditText) fields.get(0)).setText(frequency);
        ((EditText) fields.get(1)).setText("1");
        ((EditText) fields.get(2)).setText("5");
        ((SeekBar) fields.get(3)).setProgress(hue);
        // OK passes the dialog's colour on, and the activity adds the item.
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static void views(View view, List<View> found)
    {
        // Stops at an EditText or SeekBar; any other view group is searched child by child.
        if (view instanceof EditText || view instanceof SeekBar)
            found.add(view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                views(((ViewGroup) view).getChildAt(i), found);
    }

    private static void answer(int button)
    {
        // Idles first so the dialog opened by the last action is the latest one.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Long-presses a shown sequence row and picks Delete (0) or Send (1). */
    private void contextMenu(int row, int item)
    {
        // performLongClick returns true only if a long-click handler took the press.
        assertTrue(list(R.id.listView).getChildAt(row).performLongClick());
        // Picks the item by its index in the dialog's list.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    private void assertShared(File file)
    {
        // Sharing starts a chooser that wraps the SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream must be the very file that was written.
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private void assertOpened()
    {
        // The opened file's single item and name reach the editor, and the base list is shown next
        // to it.
        assertEquals("Song", text(R.id.EditText));
        assertEquals(1, count(R.id.itemsListView));
        View item = row(R.id.itemsListView, 0);
        assertEquals("222 1 2", text(item, R.id.frequency) + " " + text(item, R.id.durationM) + " " + text(item, R.id.durationS));
        assertEquals(Color.RED, color(item));
        assertEquals(27, count(R.id.listView));
    }

    private ListView list(int id)
    {
        // Every lookup reads the current activity, so helpers still work after recreate.
        return (ListView) activity.findViewById(id);
    }

    private int count(int id)
    {
        return list(id).getAdapter().getCount();
    }

    /** A row as the list's adapter binds it now. */
    private View row(int id, int position)
    {
        // Binding with no recycled view gives a row built from the adapter's data now, even for
        // positions not laid out.
        return list(id).getAdapter().getView(position, null, list(id));
    }

    private void click(int id, int position)
    {
        // Clicks the freshly bound row, which runs the click handling the adapter set on it.
        row(id, position).performClick();
        idle();
    }

    private List<String> names()
    {
        List<String> names = new ArrayList<String>();
        // Reads every name in the sequence list through the adapter, not only the rows laid out.
        for (int i = 0; i < count(R.id.listView); i++)
            names.add(text(row(R.id.listView, i), R.id.sequenceName));
        return names;
    }

    private int frequency(int baseRow)
    {
        // The base row's frequency text is parsed as an int.
        return Integer.parseInt(text(row(R.id.listView, baseRow), R.id.displayF));
    }

    private String text(int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int color(View row)
    {
        // The row background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static short[] pcm(byte[] bytes)
    {
        // The player writes 16-bit little-endian samples.
        ShortBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        short[] samples = new short[buffer.remaining()];
        buffer.get(samples);
        return samples;
    }
}
