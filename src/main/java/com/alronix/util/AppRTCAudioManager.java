/*
 * start saves the current audio mode and speaker setting, switches to communication mode and
 * registers for headset plug broadcasts. Each broadcast updates mWiredHeadset and calls
 * updateAudioDeviceState, which routes the sound and tells the listener about changes. stop
 * unregisters, restores the saved settings and forgets the listener and the last choice, so a
 * later start begins afresh. Calling start while running, or stop while stopped, does nothing.
 */
package com.alronix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Sets the phone's audio up for talking with a camera: communication mode while started, sound on
 * a plugged wired headset, else on the loudspeaker. The mode and speaker setting found at start
 * come back on stop.
 */
public class AppRTCAudioManager {

    public enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE
    }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context mContext;
    private final AudioManager mAudioManager;
    private AudioManagerEvents mEvents = null;
    private boolean mRunning = false;
    private boolean mWiredHeadset = false;
    private int mSavedMode = AudioManager.MODE_NORMAL;
    private boolean mSavedSpeakerphone = false;
    private AudioDevice mSelected = null;
    private Set<AudioDevice> mAvailable = new HashSet<AudioDevice>();

    /**
     * The headset plug broadcast is sticky, so registering also delivers the present state.
     */
    private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's "state" extra is 1 when a headset is plugged in; a missing extra
            // counts as unplugged.
            mWiredHeadset = intent.getIntExtra("state", 0) == 1;
            updateAudioDeviceState();
        }
    };

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    private AppRTCAudioManager(Context context) {
        // Only the application context is kept; the receiver is registered and unregistered on it.
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public void start(AudioManagerEvents events) {
        if (mRunning)
            return;
        mRunning = true;
        mEvents = events;
        mSavedMode = mAudioManager.getMode();
        mSavedSpeakerphone = mAudioManager.isSpeakerphoneOn();
        mWiredHeadset = mAudioManager.isWiredHeadsetOn();
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // No routing is done here; the first updateAudioDeviceState comes from the receiver's
        // delivery of the present plug state.
        mContext.registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    public void stop() {
        if (!mRunning)
            return;
        mRunning = false;
        mContext.unregisterReceiver(mHeadsetReceiver);
        mAudioManager.setSpeakerphoneOn(mSavedSpeakerphone);
        mAudioManager.setMode(mSavedMode);
        mEvents = null;
        mSelected = null;
        // A fresh set and a null choice make the first update after the next start report to its
        // listener.
        mAvailable = new HashSet<AudioDevice>();
    }

    /**
     * Lists the outputs there are, routes the sound to the chosen one, and tells the listener when
     * the choice or the list changed.
     */
    public void updateAudioDeviceState() {
        if (!mRunning)
            return;
        Set<AudioDevice> available = new HashSet<AudioDevice>();
        if (mWiredHeadset) {
            available.add(AudioDevice.WIRED_HEADSET);
        } else {
            available.add(AudioDevice.SPEAKER_PHONE);
            // The earpiece is listed only on devices with telephony, and it is never chosen: the
            // selection is always the headset or the speaker.
            if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
                available.add(AudioDevice.EARPIECE);
        }
        AudioDevice selected = mWiredHeadset ? AudioDevice.WIRED_HEADSET : AudioDevice.SPEAKER_PHONE;
        mAudioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
        // The speaker setting is applied on every call, but the listener hears only of a changed
        // choice or list; the set comparison ignores order.
        if (selected != mSelected || !available.equals(mAvailable)) {
            mSelected = selected;
            mAvailable = available;
            if (mEvents != null)
                mEvents.onAudioDeviceChanged(selected, Collections.unmodifiableSet(available));
        }
    }
}
