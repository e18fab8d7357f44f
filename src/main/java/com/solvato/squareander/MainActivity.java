/*
 * Runs the main screen for browsing preset sequences and editing one custom sequence, with
 * SequencesKeeper as the store for the sequence list, the base items and the custom sequence.
 * onCreate either restores state from the Bundle or, on a fresh VIEW start, imports a single
 * sequence or a collection from a file path or a content attachment. It then calls instance(),
 * which builds the list controllers and draws either the custom editor or the presets. The list
 * controllers call back through TableRowSelectionDelegate, and every edit is refused while the
 * shared SequencePlayer is running (isBusy). Imported collections pass through a chain of
 * name-conflict dialogs with screen orientation locked, and sending writes a file through the
 * keeper and opens a share chooser.
 */
package com.solvato.squareander;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * List controllers call back into sequenceSelected, itemSelected, deleteItem, tryDelete, send and
 * createButtom.
 */
public class MainActivity extends AppCompatActivity implements TableRowSelectionDelegate
{

    /**
     * Created only once, by whichever of drawPresets or drawCustom runs first, and reused after
     * that.
     */
    private SequencesLVC mSequencesLVC;
    /**
     * Shows the base items in itemsListView, and updateSequenceItemAtIndex pushes per-row progress
     * into it.
     */
    private SequenceItemsLVC mBaseSequenceItemsLVC;
    private SequenceVC mSequenceVC;

    /**
     * Reassigned from mSequencesKeeper after additions so that it tracks the keeper's current
     * list.
     */
    private ArrayList<Sequence> mSequences;
    private Sequence mBaseSequence;
    /**
     * The sequence shown in presets mode: restored from the Bundle, otherwise set by instance() to
     * the first element of mSequences.
     */
    private Sequence mActiveSequence;

    /**
     * A shared singleton, whose isRunning flag is what isBusy checks.
     */
    private SequencePlayer mActiveSequencePlayer;

    private SequencesKeeper mSequencesKeeper;

    /**
     * Keys used by onSaveInstanceState and read back in onCreate.
     */
    String       custom_sequence_id = "CUSTOM_SEQUENCE";
    String    is_custom_id = "IS_CUSTOM";
    String active_sequence_id = "ACTIVE_SEQUENCE";
    String      index_id = "INDEX_ID";

    /**
     * True while the custom editor is on screen. It decides what instance() draws, and whether
     * saving, item deletion and sequence deletion are offered.
     */
    private boolean isCustom = false;
    /**
     * Position in mSequences of the highlighted sequence. It is used as the active sequence when
     * state is saved.
     */
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        Sequence temp_sequence = null;
        ArrayList<Sequence> temp_sequence_array = null;

        Intent intent = getIntent();
        String action = intent.getAction();

        // On recreation, the mode, active sequence and index come from the Bundle, and no file
        // import happens below.
        if (savedInstanceState != null)
        {
            isCustom = savedInstanceState.getBoolean(is_custom_id);
            mActiveSequence = (Sequence) savedInstanceState.getSerializable(active_sequence_id);
            index = savedInstanceState.getInt(index_id);
            temp_sequence = (Sequence) savedInstanceState.getSerializable(custom_sequence_id);
        }

        // Must exist before any import and before instance(), since both read and write through
        // it.
        mSequencesKeeper = new SequencesKeeper(this);

        if (savedInstanceState == null) // open through file start
        {

            if (action.equals(Intent.ACTION_VIEW))
            {
                // The path is taken directly from the intent's data URI.
                File incomingFile = new File(intent.getData().getPath());

                // Files inside the app's data directory are not opened here. Because
                // isInAppDataDir also returns true when a path cannot be resolved, such files only
                // reach the attachment branch.
                if (!isInAppDataDir(incomingFile))
                {
                    // Only the extensions "sqnc" (one sequence) and "sqs" (a collection) are
                    // recognised here. Any other extension leaves both results null.
                    if (getExtansion(incomingFile).equals("sqnc"))
                        temp_sequence = mSequencesKeeper.openSequence(incomingFile);
                    else
                        if (getExtansion(incomingFile).equals("sqs"))
                            temp_sequence_array = mSequencesKeeper.openSequencesCollection(incomingFile);
                }

                if (temp_sequence == null || temp_sequence_array == null) // open through attachment
                {
                    // Returns null unless the URI uses the content scheme and its bytes were
                    // copied into a keeper send path.
                    File attachmentFile = getFileFromAttachment();

                    if (attachmentFile != null)
                    {
                        // In this branch any extension other than "sqnc" is treated as a
                        // collection.
                        if (getExtansion(attachmentFile).equals("sqnc")) // from single sequence file
                            temp_sequence = mSequencesKeeper.openSequence(attachmentFile);
                        else // from sequences collection file
                            temp_sequence_array = mSequencesKeeper.openSequencesCollection(attachmentFile);
                    }
                }

                // Only a single imported sequence switches the screen into custom mode, while a
                // collection leaves it in presets mode.
                if (temp_sequence != null)
                    isCustom = true;
            }

            if (temp_sequence_array != null) // use the collection as sequences, then merge the previous ones (without the first four) back in
            {
                // The copy is taken before setSequences so that the earlier list survives being
                // replaced by the imported one.
                ArrayList<Sequence> nSeq = new ArrayList<Sequence>(mSequencesKeeper.getSequences());
                mSequencesKeeper.setSequences(new ArrayList<Sequence>(temp_sequence_array));

                // The four remove(0) calls need at least four earlier sequences, otherwise
                // IndexOutOfBoundsException is thrown. For example, an earlier list of six leaves
                // its last two for merging.
                nSeq.remove(0);
                nSeq.remove(0);
                nSeq.remove(0);
                nSeq.remove(0);

                // The imported collection is saved first, so each merge step below adds to the
                // list that is already stored.
                mSequencesKeeper.saveSequences(this);

                temp_sequence_array = nSeq; // merged once instance() has built the screen
            }
        }

        // The imported or restored sequence becomes the keeper's custom sequence, which
        // drawCustom then shows through instance().
        if (temp_sequence != null)
            mSequencesKeeper.setCustomSequence(temp_sequence);

        // Runs on both fresh and restored starts, after the keeper holds any imported data.
        instance();

        if (temp_sequence_array != null)
            tryAddAllSequences(temp_sequence_array);
    }

    /**
     * Canonical paths resolve symbolic links and "..". The trailing separator makes a data
     * directory "/a/b" match "/a/b/f" but not "/a/bc/f".
     */
    private boolean isInAppDataDir(File file)
    {
        try
        {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dataDir);
        }
        catch (IOException e)
        {
            // A path that cannot be resolved counts as inside, so the file is not opened.
            return true;
        }
    }

    /**
     * Splits the whole path on dots and returns the last piece, so "/x/list.sqs" gives "sqs". A
     * path with no dot returns the whole path, and "/a.b/c" returns "b/c".
     */
    private String getExtansion(File file)
    {
        String[] filenameArray = file.getPath().split("\\.");
        return filenameArray[filenameArray.length - 1];
    }

    /**
     * Copies the content stream into one of the keeper's send paths and returns that file. Any
     * exception, including a null stream, gives null.
     */
    private File getFileFromAttachment() // works only for one attachment
    {
        Uri startedUri = getIntent().getData();

        if (startedUri != null)
        {
            String startedUriScheme = startedUri.getScheme();

            if ("content".equals(startedUriScheme))
            {
                try
                {
                    ContentResolver cr = getContentResolver();
                    InputStream is = cr.openInputStream(startedUri);

                    if (is == null)
                        throw new Exception();

                    // Read to the end: available() and a single read() may give only a part.
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int n = is.read(buffer); n != -1; n = is.read(buffer))
                        content.write(buffer, 0, n);
                    is.close();
                    byte[] bytes = content.toByteArray();

                    File dstFile;

                    // The bytes are decoded with the default charset. The text "Collection"
                    // anywhere in them selects the collection path instead of the single-sequence
                    // path.
                    if (new String(bytes).indexOf("Collection") == -1)
                        dstFile = new File(mSequencesKeeper.pathToSendSequence(this));
                    else
                        dstFile = new File(mSequencesKeeper.pathToSendSequencesCollection(this));

                    OutputStream outStream = new FileOutputStream(dstFile);

                    outStream.write(bytes);
                    outStream.close();

                    return dstFile;
                }
                catch (Exception e)
                {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * mSequences must not be empty when no active sequence was restored, because element 0 becomes
     * the active one.
     */
    private void instance()
    {
        mSequences = mSequencesKeeper.getSequences();
        mBaseSequence = mSequencesKeeper.baseSequence(this);

        if (mActiveSequence == null)
            mActiveSequence = mSequences.get(0);

        // The base items list gets no further delegate argument (null) and this activity as its
        // owner.
        mBaseSequenceItemsLVC = new SequenceItemsLVC(mBaseSequence.getItemsArray(), (ListView)findViewById(R.id.itemsListView), this, null);
        mActiveSequencePlayer = SequencePlayer.getInstance();
        // Gives the player a back-reference to this activity.
        mActiveSequencePlayer.mainActivity = this;

        // Chooses which view to build from isCustom, which was either restored or set by the
        // import.
        if (isCustom)
            drawCustom();
        else
            drawPresets();
    }

    /**
     * Returns the play button of the current SequenceVC. The merge chain uses its post() to queue
     * list refreshes on the UI thread.
     */
    public Button getPlayButton()
    {
        return mSequenceVC.getmPlayButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The name typed in the custom editor is copied into the custom sequence before that
        // sequence is stored in the Bundle.
        if (isCustom)
            mSequencesKeeper.getCustomSequence().setSequenceName(mSequenceVC.getEditTextName());

        // The active sequence is saved as mSequences.get(index), not mActiveSequence, so index
        // must be within mSequences.
        outState.putSerializable(active_sequence_id, mSequences.get(index));
        outState.putSerializable(custom_sequence_id, mSequencesKeeper.getCustomSequence());
        outState.putBoolean(is_custom_id, isCustom);
        outState.putInt(index_id, index);
    }

    /**
     * Forwards progress and visibility to one row of the base items list.
     */
    public void updateSequenceItemAtIndex(int index, int progres, boolean visibility)
    {
        mBaseSequenceItemsLVC.updateViewAtIndex(index, progres, visibility);
    }

    /**
     * canSend false gets a toast. Otherwise the keeper writes the sequence to its send path, and
     * that same path is shared.
     */
    @Override
    public void send(Sequence sequence, boolean canSend)
    {
        if(!canSend)
            showMessage("Can not send base sequence");
        else
        {
            mSequencesKeeper.saveSendSequence(this, sequence);
            File file = new File(mSequencesKeeper.pathToSendSequence(this));
            sendFile(file);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Every action is refused while playing, and isBusy shows its own toast. Save works only in
     * custom mode and goes through the name-conflict check.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        boolean result = true;

        if (id == R.id.action_presets)
        {
            if (!isBusy())
                drawPresets();
        }
        else
            if (id == R.id.action_custom)
            {
                if (!isBusy())
                    drawCustom();
            }
            else
                if (id == R.id.action_sendAll)
                {
                    if (!isBusy())
                        sendSequences(mSequences);
                }
                else
                    if (id == R.id.action_save)
                    {
                        if (!isBusy())
                        {
                            if (!isCustom)
                                showMessage("Nothing to save");
                            else
                                tryAddSequence(mSequenceVC.getEditTextName());
                        }
                    }
                    else
                        result = super.onOptionsItemSelected(item);

        return result;
    }

    /**
     * When the name is free, the sequence is saved directly. When it is taken, a dialog offers
     * rename, which only focuses the name field and saves nothing, or substitute, which saves and
     * then refreshes mBaseSequence and mSequences from the keeper.
     */
    private void tryAddSequence(String sequenceName)
    {
        if (mSequencesKeeper.existSequenceNamed(sequenceName))
        {
            DialogFragment dial = new existingNameDialogFragment(){
                @Override
                void rename()
                {
                    mSequenceVC.requestFocus();
                }

                @Override
                void substitute()
                {
                    addSequence();
                    mBaseSequence   = mSequencesKeeper.getBaseSequence();
                    mSequences      = mSequencesKeeper.getSequences();
                }
            };
            dial.show(getFragmentManager(), "Exist");
        }
        else
            addSequence();
    }

    /**
     * Runs the merge as an asynchronous chain. merge(ind) adds free names and moves on at once,
     * but on a taken name it waits for a dialog whose buttons resume the chain at the next index.
     * Orientation is locked before the chain starts and released when merge passes the last index.
     */
    void tryAddAllSequences(final ArrayList<Sequence> sequences)
    {
        final MainActivity activity = this;
        final FragmentManager fm = getFragmentManager();

        SequenceMerger merger = new SequenceMerger()
        {
            // Index of the element being handled. The dialog callbacks copy it into a final local
            // so a later call cannot shift it.
            int addedSeqIndex;
            private String m_Text = "";

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState)
            {
                // Fills the inherited checkBoxView and checkBox before instance() builds the
                // dialog.
                checkBoxView = View.inflate(activity, R.layout.check_box_dialog, null);
                checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
                return instance();
            }

            @Override
            void rename()
            {
                // With the apply-to-all choice, later conflicts skip the dialog and go straight to
                // newName.
                if (isDoForAll)
                    isDoSubstitute = false;

                newName(mSequencesMerge.get(addedSeqIndex));
            }

            @Override
            void substitute() throws InterruptedException
            {
                // Makes no change to the keeper. The incoming sequence is dropped, the stored one
                // stays, and the chain continues after the confirmation dialog.
                if (isDoForAll)
                    isDoSubstitute = true;

                wasSub();
            }

            @Override
            void subInstance()
            {
                super.subInstance();

                // Replaces the message so it names the conflicting sequence.
                message = "An element with the specified name (" + mSequencesMerge.get(addedSeqIndex).getSequenceName() + ")already exists";
            }

            void wasSub()
            {
                final int i = addedSeqIndex;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("The sequence " + mSequencesMerge.get(i).getSequenceName() + " successfully substituted");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Continues the chain with the next element once the user confirms.
                        merge(i + 1);
                    }
                });

                builder.show();
            }

            // Shows an input prefilled with the incoming sequence's name, then adds the sequence
            // under the entered name, saves it and continues the chain.
            void newName(Sequence s) // could recurse
            {
                final int i = addedSeqIndex;

                m_Text = s.getSequenceName();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Write new name");

                final EditText input = new EditText(activity);
                input.setText(m_Text);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        m_Text = input.getText().toString();

                        // The entered name may be neither the incoming sequence's own name nor a
                        // stored one. Leaving "Song" unchanged gives "Song1", or "Song2" when
                        // "Song1" is stored.
                        int n = 1;

                        while (m_Text.equals(mSequencesMerge.get(i).getSequenceName()) || mSequencesKeeper.existSequenceNamed(m_Text))
                        {
                            if (n != 1)
                                m_Text = m_Text.replaceFirst("\\d$","");

                            m_Text = m_Text + n++;
                        }

                        mSequencesMerge.get(i).setSequenceName(m_Text);

                        // The renamed sequence is added, the list is persisted, and mSequences is
                        // refreshed before the chain moves on.
                        mSequencesKeeper.addSequence(mSequencesMerge.get(i));

                        mSequencesKeeper.saveSequences(activity);

                        mSequences = mSequencesKeeper.getSequences();

                        merge(i + 1);
                    }
                });

                builder.show();
            }

            @Override
            public void merge(int ind) // could be recursive
            {
                // Recorded first so that rename, substitute and subInstance refer to this element.
                addedSeqIndex = ind;

                if ( ind < mSequencesMerge.size() )
                {
                    if (mSequencesKeeper.existSequenceNamed(mSequencesMerge.get(ind).getSequenceName()))
                    {
                        // Without an apply-to-all choice the chain stops here, and the conflict
                        // dialog's buttons continue it.
                        if (!isDoForAll)
                        {
                            show(fm, "Exist");
                        }
                        else
                            if (isDoSubstitute)
                                merge(addedSeqIndex + 1);
                            else
                               newName(mSequencesMerge.get(ind));
                    }
                    else
                    {
                        // A free name is added and saved at once, and the chain goes on without
                        // user input.
                        mSequencesKeeper.addSequence(mSequencesMerge.get(ind));

                        mSequencesKeeper.saveSequences(activity);

                        Button b = getPlayButton();

                        // The list refresh is posted through the play button to the UI thread's
                        // queue.
                        b.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mSequencesLVC.updateWithSequences(mSequencesKeeper.getSequences());
                            }
                        });

                        // Recurses once for each element that has a free name, until a conflict or
                        // the end of the list.
                        merge(ind + 1);
                    }
                }
                else
                {
                    // ind is 0 here only when the incoming list was empty, so there is nothing to
                    // refresh.
                    if (ind != 0)
                    {
                        Button b = getPlayButton();

                        b.post(new Runnable() {
                            @Override
                            public void run() {
                                mSequencesLVC.updateWithSequences(mSequencesKeeper.getSequences());
                            }
                        });
                    }

                    // Releases the lock taken before merge(0).
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        };

        // A portrait screen locks its current orientation, and any other orientation is forced to
        // landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        else
            this.setRequestedOrientation(ActivityInfo. SCREEN_ORIENTATION_LANDSCAPE);

        // The merger works on its own copy of the list, but renames still change the shared
        // Sequence objects.
        merger.mSequencesMerge = new ArrayList<Sequence>(sequences);

        merger.merge(0);
    }

    /**
     * Saves only in custom mode with a non-empty custom sequence. It builds a new Sequence from
     * the editor's items and name, clears the custom sequence and the editor, redraws, persists
     * and confirms with a toast.
     */
    private void addSequence()
    {
        if (mSequencesKeeper.getCustomSequence() == null || mSequencesKeeper.getCustomSequence().size() == 0 || !isCustom)
            showMessage("Nothing to save");
        else
        {
            mSequencesKeeper.addSequence(new Sequence(mSequenceVC.getSequence().getItemsArray(), mSequenceVC.getEditTextName()));
            mSequencesKeeper.clearCustom();
            mSequenceVC.setItems(new ArrayList<SequenceItem>());
            drawCustom();
            mSequencesKeeper.saveSequences(this);
            showMessage("The data was saved successfully");
        }
    }

    void showMessage(String text)
    {
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Leaves custom mode, first storing the typed custom name in the keeper, and shows the saved
     * sequences with one selected.
     */
    private void drawPresets()
    {
        Log.d("tag", getString(R.string.action_presets));

        if (isCustom)
            mSequencesKeeper.setCustomName(mSequenceVC.getEditTextName());

        isCustom = false;

        if (mSequencesLVC == null)
            mSequencesLVC = new SequencesLVC(mSequences, (ListView)findViewById(R.id.listView), this);

        // An index past the end of the list, after a deletion above the selected last row, falls
        // back to element 0 for the new SequenceVC and the selection; the moved row loses its grey.
        if (index >= mSequences.size())
        {
            mSequences.get(index - 1).setGray(false);
            index = 0;
            mActiveSequence = mSequences.get(0);
        }

        mSequenceVC = new SequenceVC(this, mSequences.get(index), this);
        mSequenceVC.setFocusOnName(isCustom);
        mSequenceVC.setTextOnButtom(mActiveSequencePlayer.isRunning);
        mSequencesLVC.updateWithSequences(mSequences);

        // Selection is posted, so it runs on a later UI-thread pass after the new SequenceVC is in
        // place. It re-highlights the row at index.
        mSequenceVC.getmPlayButton().post(new Runnable() {
            @Override
            public void run()
            {
                sequenceSelected(mActiveSequence, index);
            }
        });
    }

    /**
     * Also shows a toast when it returns true, so callers add no message of their own.
     */
    public boolean isBusy()
    {
        boolean result;

        if(mActiveSequencePlayer.isRunning)
        {
            showMessage("Now application in play mod. Stop playing and try again");
            result = true;
        }
        else
            result = false;

        return result;
    }

    /**
     * Switches to custom mode, with an editor for the keeper's custom sequence. The lower list
     * shows the base items instead of the sequences.
     */
    private void drawCustom()
    {
        Sequence custom = mSequencesKeeper.getCustomSequence();

        mSequenceVC = new SequenceVC(this, custom, this);
        isCustom = true;
        mSequenceVC.setFocusOnName(isCustom);
        mSequenceVC.setTextOnButtom(mActiveSequencePlayer.isRunning);

        if (mSequencesLVC == null)
            mSequencesLVC = new SequencesLVC(mSequences, (ListView)findViewById(R.id.listView), this);

        mSequencesLVC.updateWithItems(mBaseSequence.getItemsArray());

        Log.d("tag", getString(R.string.action_custom));
    }

    /**
     * Refuses an item whose frequency is already in mSequencesKeeper.baseSequence(this). Otherwise
     * it adds the item to both mBaseSequence and the keeper's base sequence and refreshes the
     * list.
     */
    public void addItemToBase(SequenceItem item)
    {
        for (SequenceItem si: mSequencesKeeper.baseSequence(this).getItemsArray())
        {
            if (si.getFrequency() == item.getFrequency())
            {
                showMessage(getResources().getString(R.string.existing_frequency));
                return;
            }
        }

        mBaseSequence.addItem(item);
        Collections.sort(mBaseSequence.getItemsArray()); // keep the base items sorted after adding
        mSequencesKeeper.getBaseSequence().addItem(item);
        mSequencesLVC.updateWithItems(mBaseSequence.getItemsArray());
    }

    /**
     * Opens the color dialog only when not playing, with orientation locked until OK or Cancel.
     */
    public void addItemToBaseDialog()
    {
        if (!isBusy())
        {
            final SequenceItem newItem = new SequenceItem();
            final MainActivity activity = this;

            AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, Color.WHITE, false, new AmbilWarnaDialog.OnAmbilWarnaListener()
            {

                SequenceItem item = newItem;

                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    // Copies frequency, color, minutes and seconds from the dialog into the new
                    // item before the duplicate check in addItemToBase. The base sequence is then
                    // persisted.
                    item.setFrequency(dialog.getFrequency());
                    item.setColor(dialog.getNewColor());
                    item.setMinutes(dialog.getDurationM());
                    item.setSeconds(dialog.getDurationS());
                    activity.addItemToBase(item);

                    mSequencesKeeper.saveBaseSequence(activity);

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            });

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            else
                this.setRequestedOrientation(ActivityInfo. SCREEN_ORIENTATION_LANDSCAPE);

            dialog.show();
        }
    }

    /**
     * Ignored while playing. The old row's color is reset before index changes, and only then is
     * the new row greyed.
     */
    @Override
    public void sequenceSelected(final Sequence sequence, final int position)
    {
        if (!isBusy())
        {
            Log.d("tag", sequence.getSequenceName());

            mActiveSequence = sequence;

            mSequenceVC.updateWithSequence(mActiveSequence, this);

            mSequencesLVC.resetColorAtIndex(index, Color.WHITE);
            index = position;
            mSequencesLVC.resetColorAtIndex(position, Color.GRAY);
        }
    }

    /**
     * Appends the tapped base item to the editor, unless playing.
     */
    @Override
    public void itemSelected(SequenceItem item)
    {
        if (!isBusy())
            mSequenceVC.addItem(item, this);
    }

    /**
     * Acts only in custom mode when not playing. doSome runs from the delete dialog and removes
     * the item from the editor.
     */
    @Override
    public void deleteItem(final SequenceItem item, final TableRowSelectionDelegate delegate)
    {
        if(!isBusy() && isCustom)
        {
            DialogFragment dialog = new DeleteDialogFragment(this)
            {
                @Override
                void doSome()
                {
                    mSequenceVC.deleteItem(item, delegate);
                    mSequencesKeeper.getSequences().remove(item);
                    mSequences.remove(item);
                }
            };

            FragmentManager frmgr = getFragmentManager();
            dialog.show(frmgr, "Message");

            mSequencesKeeper.saveSequences(this);
        }
    }

    /**
     * Always returns the row's imageButton. In custom mode it is made visible, and in presets mode
     * its visibility is left unchanged.
     */
    @Override
    public ImageButton createButtom(View v)
    {
        ImageButton buttom = (ImageButton)v.findViewById(R.id.imageButton);

        if (isCustom)
            buttom.setVisibility(View.VISIBLE);

        return buttom;
    }

    /**
     * Conflict dialog template: instance() calls the subInstance hook, then builds a dialog whose
     * positive button calls rename and negative button calls substitute. All three hooks do
     * nothing unless overridden.
     */
    public static class existingNameDialogFragment extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            return instance();
        }

        Dialog instance()
        {
            subInstance();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.dialog_exist)
                    .setPositiveButton(R.string.rename, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id) {
                            rename();
                        }
                    })
                    .setNegativeButton(R.string.substitute, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id) {
                            substitute();
                        }
                    });

            return builder.create();
        }

        void subInstance()
        {

        }

        void rename()
        {

        }

        void substitute()
        {

        }
    }

    /**
     * Only in presets mode and not playing. canDelete false marks a sequence that may not be deleted.
     */
    @Override
    public void tryDelete(final Sequence sequence, boolean canDelete)
    {
        if(!isCustom && !isBusy())
        {
            if(!canDelete)
                showMessage("Can not delete base sequence");
            else
            {
                DialogFragment dialog = new DeleteDialogFragment(this)
                {
                    @Override
                    void doSome()
                    {
                        // The comparison is by reference. Deleting the selected sequence first
                        // reselects element 0, before the removal shifts positions.
                        if (mSequences.get(index) == sequence) {
                            index = 0;
                            sequenceSelected(mSequences.get(index), index);
                        }

                        mSequences.remove(sequence);
                        mSequencesKeeper.deleteSequence(sequence);
                        mSequencesKeeper.saveSequences(curentActivity);

                        drawPresets();
                    }
                };

                FragmentManager frmgr = getFragmentManager();
                dialog.show(frmgr, "Message");
            }
        }
    }

    /**
     * Refuses items whose frequency appears in mSequencesKeeper.baseSequence(). Others, after
     * confirmation, are removed from mBaseSequence and the keeper, persisted, and shown by
     * redrawing the custom view.
     */
    @Override
    public void tryDelete(final SequenceItem item)
    {
        if (!isBusy())
        {
            for (SequenceItem si : mSequencesKeeper.baseSequence().getItemsArray())
                if(si.getFrequency() == item.getFrequency())
                {
                    showMessage("Can not delete base sequence item");
                    return;
                }

            final MainActivity activity = this;

            DialogFragment dialog = new DeleteDialogFragment(this)
            {
                @Override
                void doSome()
                {
                    mBaseSequence.getItemsArray().remove(item);

                    mSequencesKeeper.deleteItemFromBase(item);

                    mSequencesKeeper.saveBaseSequence(activity);
                    drawCustom();
                }
            };

            FragmentManager frmgr = getFragmentManager();
            dialog.show(frmgr, "Message");
        }
    }

    private Activity getThis()
    {
        return this;
    }

    /**
     * Delegates stopping to the current editor.
     */
    public void stopPlay()
    {
        mSequenceVC.stop();
    }



    /**
     * The keeper writes the whole list to its collection path, which is then shared.
     */
    public void sendSequences(ArrayList<Sequence> sequences)
    {
        mSequencesKeeper.saveSendSequencesCollection(this, sequences);
        File file = new File(mSequencesKeeper.pathToSendSequencesCollection(this));
        sendFile(file);
    }

    /**
     * Shares the file as a stream extra through a chooser, with subject and body text, and uses
     * request code 1.
     */
    private void sendFile(File file)
    {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_SUBJECT, "Quantum Frequency");
        i.putExtra(Intent.EXTRA_TEXT   , "This is Quantum Frequency object" );
        i.putExtra(Intent.EXTRA_STREAM  , Uri.fromFile(file));

        i.setType("text/plain");

        startActivityForResult(Intent.createChooser(i, "Send via"), 1);
    }
}
