package jc.una.addons.sync;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import jc.una.addons.sync.tools.ClientPanel;
import jc.una.addons.sync.tools.LocationPanel;
import jc.una.addons.sync.tools.ServerPanel;

public class UnaAddonSync extends JFrame {

	private static final long serialVersionUID = 5459231754230009572L;

	public static final int VERSION = 2;
	public static final String TITLE = "UNA Addons Sync v" + VERSION;

	/** If this is a server or client */
	public static boolean sIsServer = false;

	/**
	 * Application entry point
	 */
	public static void main(String[] args) {
		// Any argument containing "server" anywhere turns on server mode. This must happen before
		// the frame is built, because the constructor reads sIsServer.
		for (String arg : args) {
			if (arg.contains("server"))
				sIsServer = true;
		}

		new UnaAddonSync();
	}

	// GUI Stuff
	private final LocationPanel gPanAddonsLocation;
	private JTextField gTxtStatus;

	private final Preferences mPrefs;

	private long mLastStatusUpdateMs;

	/**
	 * Constructor
	 */
	public UnaAddonSync() {
		super();
		mPrefs = Preferences.userNodeForPackage(getClass());
		// /////// TRAY ICON
		/*
		 * Create the tray icon
		 */
		ImageIcon icon = new ImageIcon(getClass().getResource("res/favicon.png"));
		setIconImage(icon.getImage());

		if (sIsServer) {
			// Don't show in the taskbar
			setType(Window.Type.UTILITY);
		}

		try {
			SystemTray tray = SystemTray.getSystemTray();

			// Create an icon scaled to the tray's icon size
			Dimension trayIconSize = tray.getTrayIconSize();
			BufferedImage image = new BufferedImage(trayIconSize.width, trayIconSize.height, BufferedImage.TYPE_INT_ARGB);
			image.getGraphics().drawImage(icon.getImage(), 0, 0, trayIconSize.width, trayIconSize.height, null);

			// Create the TrayIcon and add it to the tray
			TrayIcon trayIcon = new TrayIcon(image);
			trayIcon.setToolTip(TITLE);
			trayIcon.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					gTray_click();
				}
			});
			// If this throws AWTException, the frame is still built, just without a tray icon.
			tray.add(trayIcon);

		} catch (AWTException | UnsupportedOperationException e) {
		}

		// ///////// MAIN JFRAME
		/*
		 * LOCATION PANEL
		 */
		JPanel panNorth = new JPanel(new BorderLayout());
		gPanAddonsLocation = new LocationPanel("Addon Location: ");
		panNorth.add(gPanAddonsLocation, BorderLayout.NORTH);
		add(panNorth, BorderLayout.NORTH);

		/*
		 * Tab Panel
		 */
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Client", new ClientPanel(this));
		tabbedPane.addTab("Server", new ServerPanel(this));
		add(tabbedPane);

		/*
		 * Status
		 */
		JPanel panSouth = new JPanel(new BorderLayout());
		panSouth.add(new JLabel("Status: "), BorderLayout.WEST);
		panSouth.add(gTxtStatus = new JTextField());
		gTxtStatus.setEditable(false);

		add(panSouth, BorderLayout.SOUTH);

		setDefaultCloseOperation(EXIT_ON_CLOSE);

		// pack must run before setVisible so the window opens at its preferred size.
		pack();
		// The overridden setTitle turns null into just TITLE, so this yields "UNA Addons Sync v2".
		setTitle(null);
		setVisible(true);
	}

	protected void gTray_click() {
		// In server mode the window is hidden from the taskbar, so the tray icon is how it gets
		// shown again.
		setVisible(!isVisible());
	}

	public String getAddonsFolder() {
		return convertToPath(gPanAddonsLocation.getText());
	}

	public Preferences getPreferences() {
		return mPrefs;
	}

	public void setStatus(String s) {
		gTxtStatus.setText(s);
	}

	public void setFrequentStatus(String status) {
		final long curTimestamp = System.currentTimeMillis();
		// Math.abs keeps a backwards clock step from blocking updates. The first call always
		// passes because the field starts at 0. For example, calls at 1000 ms and 1200 ms show
		// only the first. A skipped status is dropped, not shown later.
		// Skip updates that arrive less than 300 ms after the last one
		if (Math.abs(curTimestamp - mLastStatusUpdateMs) < 300) {
			return;
		}
		mLastStatusUpdateMs = curTimestamp;

		gTxtStatus.setText(status);
	}

	/**
	 * Sets the version to the frame's title.
	 */
	@Override
	public void setTitle(String title) {
		super.setTitle(title == null ? TITLE : TITLE + ": " + title);
	}

	/**
	 * Convenience method to convert an existing path to one that ends with the user's file
	 * system's separator character.
	 */
	private static String convertToPath(String aOriginalPath) {
		String separator = System.getProperty("file.separator");
		String path = aOriginalPath;

		// On Windows, for example, "C:\addons" becomes "C:\addons\", and a path already ending in
		// the separator is returned unchanged.
		if (!path.endsWith(separator))
			path += separator;

		return path;
	}
}
