/*
 * Plays a Sequence as a chain of square-wave tones, one SequenceItem after another, and drives
 * per-item progress in the UI. play starts at item 0. playItemAtIndex builds the tone and starts a
 * UI-thread CountDownTimer for that item's progress. A worker thread streams the tone to an
 * AudioTrack and, when it ends while still running, calls playNext, which starts the next item or
 * stops and tells mainActivity. isRunning, mAudioTrack and mThread are shared between the UI
 * thread and the worker, and track creation and teardown are serialized on the player's monitor so
 * stop cannot interleave with them.
 */
package com.solvato.squareander;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.CountDownTimer;
import android.widget.Button;

import java.util.Date;

public class SequencePlayer
{
    public MainActivity mainActivity;
    private AudioTrack mAudioTrack;
    private final int mSampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
    /**
     * Volatile because the worker reads it before every buffer write while the UI thread clears it
     * in stop.
     */
    public volatile boolean isRunning = false;
    private Sequence mActiveSequence;
    private int mIndexOfCurrentlyPlayingItem;
    private static SequencePlayer mSharedPlayer;
    public Thread mThread;
    CountDownTimer cdn = null ;
    long startTime = 0;
    long tot = 0;

    /**
     * Lazily creates the one shared player, which the worker thread also reaches through this to
     * advance with playNext.
     */
    public static SequencePlayer getInstance(){
        if (mSharedPlayer == null) {
            mSharedPlayer = new SequencePlayer();
        }
        return mSharedPlayer;
    }

    public void updateSequence(Sequence sequence){
        mActiveSequence = sequence;
    }

    public void play(){
        isRunning = true;
        playItemAtIndex(0);
    }

    /**
     * mainActivity must be assigned before this runs, since the timer post goes through its play
     * button. The timer is created inside View.post so the CountDownTimer is built and started on
     * the UI thread.
     */
    public void playItemAtIndex(final int index){
        SequenceItem item = mActiveSequence.itemAtIndex(index);
        playSequenceItem(item);
        mIndexOfCurrentlyPlayingItem = index;

        Button b = mainActivity.getPlayButton();
        b.post(new Runnable() {
            public void run() {
                cdn = getTimer(index);
                cdn.start();
            }

        });


    }

    public void playNext(){
        // Advances only while a next index exists; after the last item it stops and lets
        // mainActivity reset its controls on the UI thread. When called from the worker at an
        // item's end, isRunning is already false, so stop skips track teardown and the join and
        // only finishes the timer.
        if ((mIndexOfCurrentlyPlayingItem + 1) < mActiveSequence.numberOfItems()){
            playItemAtIndex(mIndexOfCurrentlyPlayingItem + 1);
        } else {
            stop();
            Button pButtom = mainActivity.getPlayButton();
            pButtom.post(new Runnable() {
                public void run() {
                    mainActivity.stopPlay();
                }
            });
        }
    }

    public void playSequenceItem(SequenceItem sequenceItem){
        int many;


        // Example at a 48000 Hz output rate, 528 Hz for 300 s: one period is about 90.9 samples,
        // and a duration of at least 100 gives many = 100. The buffer then holds (int)9090.9 =
        // 9090 samples and is written (int)(528*300/100) = 1584 times, 1584 × 9090 / 48000 ≈
        // 299.97 s. Truncation makes the played length slightly shorter than requested.
        float numberOfTicksInOnePeriod = (float) mSampleRate/sequenceItem.getFrequency();
        // number of periods packed into one buffer, chosen by item duration
        if(sequenceItem.getDuration() < 10) {
            many = 1;
        } else if(sequenceItem.getDuration() < 100) {
            many = 10;
        } else {
            many = 100;
        }
        final int numberOfTicksInManyPeriods = (int) ((float)mSampleRate / sequenceItem.getFrequency() * many);
        final int numberOfPeriods = (int)((sequenceItem.getFrequency() * sequenceItem.getDuration())/(float)many);
        double sample[] = new double[numberOfTicksInManyPeriods];
        // Each sample advances a phase counter by one sample's share of a period, so valueOfPeriod
        // is about 1 and the counter modulo it is the position within the current period.
        float valueOfStep =  1.0f/numberOfTicksInOnePeriod;
        float valueOfPeriod = valueOfStep * numberOfTicksInOnePeriod;
        float curentValue = 0;

        // square wave: -1 in the first half of each period, +1 in the second
        for (int i = 0; i < numberOfTicksInManyPeriods; i++){
                if (curentValue % valueOfPeriod > valueOfPeriod/2) {
                    sample[i] = 1;
                } else {
                    sample[i] =  -1;
                }

            curentValue += valueOfStep;
        }


        // 16-bit little-endian PCM
        final byte generatedAudioData[] = new byte[numberOfTicksInManyPeriods * 2];
        int idx = 0;
        for (final double dVal : sample){
            // Scales the ±1 samples to +32767 or -32767, full amplitude.
            final short val = (short) ((dVal * Short.MAX_VALUE));
            generatedAudioData[idx++] = (byte)((val & 0x00ff));
            generatedAudioData[idx++] = (byte)((val & 0xff00) >>> 8);
        }
        // Set again here because the previous item's worker cleared the flag before calling
        // playNext, and the new worker exits at once if it is false.
        isRunning = true;


        mThread = new Thread(){
            public void run(){

                setPriority(Thread.MAX_PRIORITY);
                synchronized (SequencePlayer.this) { // stop() runs before this item's track is made or after, never in between
                    if (!isRunning) return;
                    // In MODE_STREAM, write blocks while the track's buffer is full, so the loop
                    // below runs at playback speed and lasts about the item's duration.
                    mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,mSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, generatedAudioData.length, AudioTrack.MODE_STREAM);
                    mAudioTrack.play();
                }
                startTime = (new Date()).getTime();

                // After stop clears isRunning the loop keeps counting but writes nothing, so the
                // thread ends quickly and stop's join returns.
                for (int i = 0; i < numberOfPeriods; i++){
                    if (isRunning){
                        mAudioTrack.write(generatedAudioData, 0, generatedAudioData.length);
                    }
                }
                synchronized (SequencePlayer.this) {
                    // Only a natural end reaches this block; if stop ran first, isRunning is false
                    // and stop has already stopped and released the track.
                    if (isRunning && mAudioTrack !=null){
                        mAudioTrack.stop();
                        tot = (new Date()).getTime() - startTime;
                        tot = tot + 1;
                        mAudioTrack.release();
                        isRunning = false;



                        Button b = mainActivity.getPlayButton();
                        b.post(new Runnable() {
                            public void run() {

                                cdn.onFinish();

                            }
                        });

                        (SequencePlayer.getInstance()).playNext();
                    }
                }
            }
        };
        mThread.start();

    }




    /**
     * Clears isRunning under the monitor so the worker either sees it before creating a track or
     * has its track stopped and released here, then waits for the worker to exit. The timer finish
     * is posted in every case, so cdn must already have been set by playItemAtIndex.
     */
    void stop() {
        if (isRunning) {
            synchronized (this) {
                isRunning = false;
                if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) { // none yet, or the last item's, released
                    mAudioTrack.stop();
                    mAudioTrack.release();
                }
            }

            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mThread = null;
        }

        Button b = mainActivity.getPlayButton();
        b.post(new Runnable() {
            public void run() {
                cdn.onFinish();

            }
        });


    }

    public CountDownTimer getTimer(final int index){


        // Ticks every 100 ms; duration is in seconds. E.g. 300 s gives totalTime 300000, and with
        // 150000 ms left the progress is (300000-150000)/300000*100 = 50.
        return new CountDownTimer(mActiveSequence.getItemsArray().get(index).getDuration() * 1000, 100) {
            int totalTime = mActiveSequence.getItemsArray().get(index).getDuration() * 1000;
            // Drops ticks that arrive after onFinish, which stop and the worker also call
            // directly.
            boolean isFinished = false;

            public void onTick(long millisUntilFinished) {
                if (isFinished)
                    return;
               mainActivity.updateSequenceItemAtIndex(index, (int) ((float) (totalTime - millisUntilFinished) / totalTime * 100.0f), true);

            }

            // Shows 100, then hides the item's progress, then cancels so no further ticks fire
            // when this is called before the countdown ends.
            public void onFinish() {
                isFinished = true;
                mainActivity.updateSequenceItemAtIndex(index, 100, true);
                mainActivity.updateSequenceItemAtIndex(index, 0, false);
                this.cancel();
            }
        };
    }

}
