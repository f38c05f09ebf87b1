/*
 * Checks the main frame's type, title, tray toggle, status and folder handling, and provides
 * helpers that SyncTabsTest uses to find components and read the status.
 */
package jc.una.addons.sync;

import static org.junit.Assert.*;

import java.awt.*;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.Test;

public class UnaAddonSyncTest {

	@Test
	public void serverFrame() {
		UnaAddonSync.main(new String[] { "--server" });
		UnaAddonSync frame = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof UnaAddonSync)
				frame = (UnaAddonSync) f;
		assertEquals(Window.Type.UTILITY, frame.getType());
		assertEquals("UNA Addons Sync v2", frame.getTitle());
		frame.gTray_click();
		assertFalse(frame.isVisible());
		frame.gTray_click();
		assertTrue(frame.isVisible());
		frame.setTitle("x");
		assertEquals("UNA Addons Sync v2: x", frame.getTitle());
		frame.setFrequentStatus("first");
		frame.setFrequentStatus("second");
		// A second frequent status right after the first is expected not to replace it.
		assertEquals("first", status(frame));
		JTextField location = find(frame, JTextField.class).get(0);
		// With or without a trailing separator, the folder comes back ending in exactly one.
		for (String typed : new String[] { "addons", "addons" + File.separator }) {
			location.setText(typed);
			assertEquals("addons" + File.separator, frame.getAddonsFolder());
		}
	}

	static <T> List<T> find(Container aParent, Class<T> aType) {
		List<T> found = new ArrayList<>();
		for (Component c : aParent.getComponents()) {
			if (aType.isInstance(c))
				found.add(aType.cast(c));
			// Recurses into every component, so matches come in depth-first order and their
			// indexes depend on the layout.
			found.addAll(find((Container) c, aType));
		}
		return found;
	}

	static String status(UnaAddonSync aFrame) {
		List<JTextField> fields = find(aFrame, JTextField.class);
		// The status is the last text field in that order.
		return fields.get(fields.size() - 1).getText();
	}
}
