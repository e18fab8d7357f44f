/*
 * Stands in for the phone's audio output: Robolectric's native AudioTrack answers an output rate of
 * 0, so this shadow answers a device rate of 44100 Hz. The rest is Robolectric's ShadowAudioTrack,
 * which takes the written PCM without blocking.
 */
package com.solvato.squareander;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShadowAudioOutput extends ShadowAudioTrack
{
    public static final int RATE = 44100;

    @Implementation
    protected static int native_get_output_sample_rate(int streamType)
    {
        return RATE;
    }
}
