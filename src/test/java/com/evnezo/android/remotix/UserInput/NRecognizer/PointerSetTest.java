/*
 * Checks that PointerSet's zoom-threshold test ignores an update for a pointer id it never added,
 * and fails once a held finger moves 100 px.
 */
package com.evnezo.android.remotix.UserInput.NRecognizer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fingers of one gesture on the remote screen, as the viewer's recognizer keeps them. */
@RunWith(RobolectricTestRunner.class)
public class PointerSetTest {
	@Test
	public void aMoveOfAFingerTheSetDoesNotHoldChangesNoZoom() {
		PointerSet s = new PointerSet();
		s.addPointer(0, 100, 100, 0, 0);
		s.addPointer(1, 300, 100, 0, 0);
		// Id 7 is not in the set, so this update must leave both fingers where they were.
		s.updatePointer(7, 900, 900, 10);
		assertTrue(s.allWithinZoomThreshold(1, PointerSet.moments.setChanged));
		s.updatePointer(1, 400, 100, 20);
		assertFalse(s.allWithinZoomThreshold(1, PointerSet.moments.setChanged));
	}
}
