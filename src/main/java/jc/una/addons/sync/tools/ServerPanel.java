/*
 * Serves the addon folder to clients. Start binds a ServerSocket, and a background thread accepts
 * clients and passes each to serve on its own thread. serve walks the folder and, for each regular
 * file, sends its relative name, size and modification time. It then waits for the client's
 * boolean and streams the bytes if asked. An empty name ends the list.
 */
package jc.una.addons.sync.tools;

import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.*;
import java.util.stream.Stream;

import javax.swing.*;

import jc.una.addons.sync.UnaAddonSync;

/**
 * The Server tab: serves the addon folder to each client that connects
 */
public class ServerPanel extends JPanel {

	/**
	 * Also the default for the client panel's port field.
	 */
	public static final String DEFAULT_PORT = "7111";

	private final UnaAddonSync mFrame;
	private final JTextField gTxtPort;
	private final JButton gBtnStart = new JButton("Start");

	public ServerPanel(UnaAddonSync aFrame) {
		mFrame = aFrame;
		add(new JLabel("Port: "));
		add(gTxtPort = new JTextField(aFrame.getPreferences().get("serverPort", DEFAULT_PORT), 5));
		add(gBtnStart);
		gBtnStart.addActionListener(e -> gBtnStart_click());
	}

	protected void gBtnStart_click() {
		Path root = Paths.get(mFrame.getAddonsFolder()).toAbsolutePath();
		if (root.getParent() == null) {
			mFrame.setStatus("Set an Addon Location other than the root");
			return;
		}
		try {
			String port = gTxtPort.getText();
			// Binding comes first, so a failed bind leaves the button enabled and the port
			// unsaved.
			ServerSocket server = new ServerSocket(Integer.parseInt(port));
			mFrame.getPreferences().put("serverPort", port);
			gBtnStart.setEnabled(false);
			mFrame.setStatus("Serving " + root + " on port " + port);
			new Thread(() -> {
				while (true) {
					try {
						Socket client = server.accept();
						new Thread(() -> serve(client, root)).start();
					} catch (IOException e) {
						mFrame.setStatus("Error: " + e);
					}
				}
			}).start();
		} catch (IOException | RuntimeException e) {
			mFrame.setStatus("Cannot start: " + e);
		}
	}

	/** Offers each file under aRoot to the client and sends those it asks for */
	private void serve(Socket aClient, Path aRoot) {
		try (Socket client = aClient; Stream<Path> files = Files.walk(aRoot)) {
			DataInputStream in = new DataInputStream(client.getInputStream());
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				out.writeUTF(aRoot.relativize(file).toString().replace(File.separatorChar, '/'));
				out.writeLong(Files.size(file));
				out.writeLong(Files.getLastModifiedTime(file).toMillis());
				// Flush before waiting for the reply; otherwise the buffered header never reaches
				// the client and both sides wait.
				out.flush();
				if (in.readBoolean())
					Files.copy(file, out);
			}
			// An empty name tells the client the list is over.
			out.writeUTF("");
			out.flush();
			mFrame.setStatus("Served " + client.getInetAddress());
		} catch (IOException | RuntimeException e) {
			mFrame.setStatus("Error: " + e);
		}
	}
}
