/*
 * Runs a server frame and a client frame over a free local port. Through their buttons, it checks
 * that a sync copies new and changed files with their times and skips up-to-date ones. It also
 * checks the reports for a bad port and for a root location.
 */
package jc.una.addons.sync;

import static jc.una.addons.sync.UnaAddonSyncTest.*;
import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Test;

public class SyncTabsTest {

	@Test
	public void syncThroughTheTabs() throws Exception {
		Path served = Files.createTempDirectory("served"), synced = Files.createTempDirectory("synced");
		Files.createDirectories(served.resolve("sub"));
		Files.write(served.resolve("a"), "new".getBytes());
		Files.write(served.resolve("sub/b"), "b".getBytes());
		// The synced side starts with a different a and no sub/b, so both files must be sent.
		Files.write(synced.resolve("a"), "older".getBytes());
		String port;
		// Port 0 picks a free port, and the socket is closed again so the server panel can bind
		// it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = "" + socket.getLocalPort();
		}
		UnaAddonSync server = frame(served, port), client = frame(synced, port);
		click(server, 1, "Serving");
		click(client, 0, "Updated 2 of 2 files");
		for (String name : new String[] { "a", "sub/b" }) {
			Path from = served.resolve(name), to = synced.resolve(name);
			assertArrayEquals(Files.readAllBytes(from), Files.readAllBytes(to));
			assertEquals(from.toFile().lastModified(), to.toFile().lastModified());
		}
		// Sizes and times now match, so nothing is downloaded.
		click(client, 0, "Updated 0 of 2 files");
		// Field 2 is the client's port, and port 1 is expected to refuse the connection.
		find(client, JTextField.class).get(2).setText("1");
		click(client, 0, "Sync failed");
		find(client, JTextField.class).get(0).setText("");
		click(client, 0, "Set an Addon Location other than the root");
	}

	private static UnaAddonSync frame(Path aFolder, String aPort) {
		UnaAddonSync frame = new UnaAddonSync();
		List<JTextField> fields = find(frame, JTextField.class);
		fields.get(0).setText(aFolder.toString());
		fields.get(2).setText(aPort);
		fields.get(3).setText(aPort);
		return frame;
	}

	/** Presses the button at aIndex and waits for a status starting with aStatus */
	private static void click(UnaAddonSync aFrame, int aIndex, String aStatus) throws Exception {
		find(aFrame, JButton.class).get(aIndex).doClick();
		// Polls up to 100 times at 50 ms, about five seconds, because the work runs on other
		// threads.
		for (int i = 0; i < 100 && !status(aFrame).startsWith(aStatus); i++)
			Thread.sleep(50);
		assertTrue(status(aFrame), status(aFrame).startsWith(aStatus));
	}
}
