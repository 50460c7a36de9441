package edu.talnolor.cs.scivizmaster.client;

import static org.junit.Assert.assertFalse;

import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The SciViz front end's window, on the display the tests run with.
 */
public class GuiMainTest {

	@Test
	public void closingTheWindowDisposesOfIt() throws Exception {
		GuiMain[] gui = new GuiMain[1];
		SwingUtilities.invokeAndWait(() -> {
			gui[0] = new GuiMain();
			gui[0].create_and_show_gui();
			gui[0].dispatchEvent(new WindowEvent(gui[0], WindowEvent.WINDOW_CLOSING));
		});
		// a window that is only hidden keeps the program running
		assertFalse(gui[0].isDisplayable());
	}
}
