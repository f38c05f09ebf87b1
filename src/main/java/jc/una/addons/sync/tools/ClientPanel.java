/*
 * Client side of the folder sync. The Sync button rejects a root folder, then runs sync on a new
 * thread off the event thread. sync reads name, size and time records from the server and answers
 * each with a boolean. For each yes it reads exactly that many bytes into the local file, until an
 * empty name ends the list. Host and port are kept in the frame's preferences.
 */
package jc.una.addons.sync.tools;

import java.io.*;
import java.net.Socket;
import java.nio.file.Paths;

import javax.swing.*;

import jc.una.addons.sync.UnaAddonSync;

/**
 * The Client tab: syncs the addon folder from a server
 */
public class ClientPanel extends JPanel {

	private final UnaAddonSync mFrame;
	private final JTextField gTxtHost;
	private final JTextField gTxtPort;

	public ClientPanel(UnaAddonSync aFrame) {
		mFrame = aFrame;
		add(new JLabel("Server: "));
		add(gTxtHost = new JTextField(aFrame.getPreferences().get("syncHost", "localhost"), 15));
		add(new JLabel("Port: "));
		add(gTxtPort = new JTextField(aFrame.getPreferences().get("syncPort", ServerPanel.DEFAULT_PORT), 5));
		JButton btnSync = new JButton("Sync");
		btnSync.addActionListener(e -> gBtnSync_click());
		add(btnSync);
	}

	protected void gBtnSync_click() {
		String folder = mFrame.getAddonsFolder();
		// An absolute path with no parent is a filesystem root, and syncing into a root is
		// refused.
		if (Paths.get(folder).toAbsolutePath().getParent() == null)
			mFrame.setStatus("Set an Addon Location other than the root");
		else
			new Thread(() -> sync(folder, gTxtHost.getText(), gTxtPort.getText())).start();
	}

	/** Downloads each file that the server offers and that is missing or differs here */
	private void sync(String aFolder, String aHost, String aPort) {
		// Preferences are saved only after the socket connects, so a host or port that fails is
		// not remembered.
		try (Socket server = new Socket(aHost, Integer.parseInt(aPort))) {
			mFrame.getPreferences().put("syncHost", aHost);
			mFrame.getPreferences().put("syncPort", aPort);
			DataInputStream in = new DataInputStream(server.getInputStream());
			DataOutputStream out = new DataOutputStream(server.getOutputStream());
			int updated = 0, offered = 0;
			byte[] buffer = new byte[8192];
			for (String name; !(name = in.readUTF()).isEmpty(); offered++) {
				long length = in.readLong(), time = in.readLong();
				// The name is appended directly, so the folder string must already end with a
				// separator.
				File file = new File(aFolder + name);
				boolean wanted = !file.isFile() || file.length() != length || file.lastModified() != time;
				out.writeBoolean(wanted);
				if (wanted) {
					mFrame.setFrequentStatus("Downloading " + name);
					file.getParentFile().mkdirs();
					try (OutputStream fileOut = new FileOutputStream(file)) {
						// Reads buffer-sized chunks, so a 20000-byte file arrives as 8192, 8192,
						// then 3616 bytes.
						for (int count; length > 0; length -= count) {
							in.readFully(buffer, 0, count = (int) Math.min(buffer.length, length));
							fileOut.write(buffer, 0, count);
						}
					}
					file.setLastModified(time);
					updated++;
				}
			}
			mFrame.setStatus("Updated " + updated + " of " + offered + " files");
		} catch (IOException | RuntimeException e) {
			mFrame.setStatus("Sync failed: " + e);
		}
	}
}
