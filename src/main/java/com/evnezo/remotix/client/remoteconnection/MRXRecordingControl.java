/*
 * Starts and stops recording a session to an output stream, with a callback when the recording
 * state changes.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NOutputStream;

public interface MRXRecordingControl {

	public void startRecordingToStream(final NOutputStream stream);

	public void stopRecording();

	public void recordingStateDidChangeCB(final Object sender, final String result, final boolean finished);
}
