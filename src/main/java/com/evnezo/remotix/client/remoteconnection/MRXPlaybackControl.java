/*
 * Controls for playing back a recorded session: the input stream, speed per channel, volume,
 * position and duration, pause and resume, and a callback for the end of playback.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NInputStream;

/**
 * Playback of a recorded session.
 */
public interface MRXPlaybackControl {

	public void setPlaybackStream(final NInputStream playbackStream);

	public int setPlaybackSpeed(final long channelID, final long speed);

	public boolean isPlayPlaying();

	public double playbackDuration();

	public double playbackPosition();

	public double playbackVolume();

	public void setPlaybackVolume(final double playbackVolume);

	public void playPause();

	public void playResume();

	public void playbackFinishedCB(final Object sender, final String message, final boolean finished);
}
