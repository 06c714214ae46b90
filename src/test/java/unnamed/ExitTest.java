/*
 * Chooses the menu's second item and checks that the emulator no longer runs the DuneRebirth
 * MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		Phone.start();
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof main.DuneRebirth);
		Phone.menu(Phone.DOWN, Phone.FIRE);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof main.DuneRebirth);
	}
}
