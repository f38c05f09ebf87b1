package jc.una.addons.sync.tools;

import javax.swing.*;

/**
 * A label beside a text field where the user types a folder
 */
public class LocationPanel extends JPanel {

	private final JTextField gTxtLocation = new JTextField(30);

	public LocationPanel(String aLabel) {
		add(new JLabel(aLabel));
		add(gTxtLocation);
	}

	public String getText() {
		return gTxtLocation.getText();
	}
}
