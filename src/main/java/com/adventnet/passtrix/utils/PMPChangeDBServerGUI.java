/*
 * A Swing window that collects MS SQL Server connection details, checks them with MSSQLDBUtil and
 * hands them to PMPMigrationUtil.updateDBConfigFile. Test and Save both go through isConnectable,
 * which checks the database name and the extra connection properties before trying the server, and
 * reports any failure in the status label. Save also requires the key and certificate names when
 * own encryption is chosen. It then runs the migration on its own thread, while a one-second Swing
 * timer copies PMPMigrationUtil.migrationStatus into the label. Both buttons stay disabled until
 * the thread posts the final status back on the event thread.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.passtrix.db.mssql.MSSQLDBUtil;
import com.adventnet.passtrix.migration.PMPMigrationUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Setup window that moves the program's database to a Microsoft SQL Server: it takes the server,
 * database and sign-in (and, with the customer's own encryption, the symmetric key and certificate
 * names), tests the connection, and runs PMPMigrationUtil's migration, showing its progress.
 */
public class PMPChangeDBServerGUI extends javax.swing.JFrame {

	private static Logger log = Logger.getLogger(PMPChangeDBServerGUI.class.getName());

	/**
	 * Loaded once per window; msg reads all window texts from this bundle.
	 */
	private final ResourceBundle rb = PMPApplicationResourcesUtil.getDefaultResourceBundle();
	private final JTextField hostField = new JTextField(20);
	/**
	 * Port 1433 and database name passtrix come prefilled and can be edited.
	 */
	private final JTextField portField = new JTextField("1433", 6); //No I18N
	private final JTextField instanceField = new JTextField(20);
	private final JTextField databaseField = new JTextField("passtrix", 20); //No I18N
	private final JTextField userField = new JTextField(20);
	private final JPasswordField passwordField = new JPasswordField(20);
	private final JCheckBox windowsAuthBox = new JCheckBox();
	private final JTextField connectionPropsField = new JTextField(20);
	private final JCheckBox customEncBox = new JCheckBox();
	private final JTextField symKeyField = new JTextField(20);
	private final JTextField certField = new JTextField(20);
	private final JLabel statusLabel = new JLabel(" ");
	private final JButton testButton = new JButton();
	private final JButton saveButton = new JButton();

	public PMPChangeDBServerGUI() {
		initComponents();
	}

	private String msg(String key) {
		return PMPApplicationResourcesUtil.getMsg(rb, key, null);
	}

	private void initComponents() {
		// Closing the window ends the setup process, as the window that opens it does.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle(msg("java.LaunchBestPractices.Configure_PMP_to_use_MSSQL"));
		setResizable(false);
		JPanel panel = new JPanel(new GridBagLayout());
		int row = 0;
		row = addRow(panel, row, "java.PMPChangeDBServerGUI.Host", hostField);
		row = addRow(panel, row, "java.PMPChangeDBServerGUI.Port", portField);
		row = addRow(panel, row, "java.PMPChangeDBServerGUI.Instance_Name", instanceField);
		row = addRow(panel, row, "java.PMPChangeDBServerGUI.Database_Name", databaseField);
		row = addRow(panel, row, "java.PMPChangeDBServerGUI.Windows_Authentication", windowsAuthBox);
		row = addRow(panel, row, "java.PMPChangeDBServerGUI.User_Name", userField);
		row = addRow(panel, row, "java.PMPChangeDBServerGUI.Password", passwordField);
		row = addRow(panel, row, "java.PMPChangeDBServerGUI.Connection_Properties", connectionPropsField);
		row = addRow(panel, row, "java.PMPChangeDBServerGUI.Use_Own_Encryption", customEncBox);
		row = addRow(panel, row, "java.PMPChangeDBServerGUI.Symmetric_Key_Name", symKeyField);
		row = addRow(panel, row, "java.PMPChangeDBServerGUI.Certificate_Name", certField);
		// The key and certificate fields start disabled and follow the checkbox; Save always
		// passes their text, but checks it only when the box is selected.
		symKeyField.setEnabled(false);
		certField.setEnabled(false);
		customEncBox.addActionListener(evt -> {
			symKeyField.setEnabled(customEncBox.isSelected());
			certField.setEnabled(customEncBox.isSelected());
		});
		testButton.setText(msg("java.PMPChangeDBServerGUI.Test"));
		testButton.addActionListener(evt -> testConnection());
		saveButton.setText(msg("java.PMPChangeDBServerGUI.Save"));
		saveButton.addActionListener(evt -> migrate());
		JPanel buttons = new JPanel();
		buttons.add(testButton);
		buttons.add(saveButton);
		GridBagConstraints c = new GridBagConstraints();
		// After the last field row come the buttons spanning both columns, then the status label
		// one row lower with wider bottom insets.
		c.gridy = row++;
		c.gridwidth = 2;
		panel.add(buttons, c);
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridwidth = 2;
		c.insets = new Insets(4, 8, 8, 8);
		panel.add(statusLabel, c);
		getContentPane().add(panel);
		pack();
	}

	/**
	 * Puts the localized label right-aligned in column 0 and the field left-aligned in column 1 of
	 * the given row, and returns the next free row so calls can chain.
	 */
	private static int addRow(JPanel panel, int row, String key, JComponent field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.anchor = GridBagConstraints.LINE_END;
		c.insets = new Insets(4, 8, 4, 4);
		// Being static, it cannot use the instance field rb and fetches the default bundle itself.
		panel.add(new JLabel(PMPApplicationResourcesUtil.getMsg(PMPApplicationResourcesUtil.getDefaultResourceBundle(), key, null)), c);
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(4, 4, 4, 8);
		panel.add(field, c);
		return row + 1;
	}

	private String password() {
		// Copies the char array into a String, because the calls that use it take text.
		return new String(passwordField.getPassword());
	}

	private String instance() {
		String instance = instanceField.getText().trim();
		// A blank instance becomes null, so the server is reached by host and port alone.
		return instance.isEmpty() ? null : instance;
	}

	/** Whether the form names a reachable server with a valid database name and connection properties. */
	private boolean isConnectable() {
		String database = databaseField.getText().trim();
		// Runs before any connection attempt, so a bad name or a disallowed property never reaches
		// the server.
		if (!MSSQLDBUtil.DB_NAME_PATTERN.matcher(database).matches()) {
			statusLabel.setText(msg("java.PMPChangeDBServerGUI.Invalid_database_name"));
			return false;
		}
		String connectionProps = connectionPropsField.getText().trim();
		if (!MSSQLDBUtil.isValidConnectionProperty(connectionProps)) {
			statusLabel.setText(msg("java.PMPChangeDBServerGUI.Connection_property_not_allowed"));
			return false;
		}
		try {
			if (MSSQLDBUtil.isDBServerRunning("mssql", hostField.getText().trim(), instance(), portField.getText().trim(), userField.getText().trim(), //No I18N
					password(), connectionProps)) {
				return true;
			}
		} catch (Exception e) {
			// Any exception is logged at INFO and treated as an unreachable server, with the same
			// message shown.
			log.log(Level.INFO, e.getMessage(), e);
		}
		statusLabel.setText(msg("java.PMPChangeDBServerGUI.Could_not_connect"));
		return false;
	}

	private void testConnection() {
		if (isConnectable()) {
			statusLabel.setText(msg("java.PMPChangeDBServerGUI.Connection_successful"));
		}
	}

	/** Runs the migration away from the window's thread and shows its progress until it ends. */
	private void migrate() {
		// Checks connectivity again on Save, even after a successful Test, because the fields may
		// have changed since.
		if (!isConnectable()) {
			return;
		}
		// With own encryption both names must be non-blank; without it they are passed on as
		// typed.
		if (customEncBox.isSelected() && (symKeyField.getText().trim().isEmpty() || certField.getText().trim().isEmpty())) {
			statusLabel.setText(msg("java.PMPChangeDBServerGUI.Key_and_certificate_needed"));
			return;
		}
		// Disabling both buttons stops a second Test or migration from starting while this one
		// runs.
		testButton.setEnabled(false);
		saveButton.setEnabled(false);
		// The timer fires on the event thread every second, so the label is only set from that
		// thread.
		Timer progress = new Timer(1000, evt -> statusLabel.setText(PMPMigrationUtil.migrationStatus));
		progress.start();
		Thread migration = new Thread(() -> {
			String done;
			try {
				PMPMigrationUtil.updateDBConfigFile("mssql", hostField.getText().trim(), instance(), portField.getText().trim(), //No I18N
						databaseField.getText().trim(), userField.getText().trim(), password(), "mssql", windowsAuthBox.isSelected(), //No I18N
						customEncBox.isSelected(), symKeyField.getText().trim(), certField.getText().trim(), false, connectionPropsField.getText().trim());
				// On success the label shows the last status the migration set; on an exception it
				// shows the message, or "null" when there is none.
				done = PMPMigrationUtil.migrationStatus;
			} catch (Exception e) {
				log.log(Level.SEVERE, "Moving the database to MS SQL failed", e); //No I18N
				done = String.valueOf(e.getMessage());
			}
			// Copied into an effectively final local so the event-thread lambda can capture it.
			String finalStatus = done;
			SwingUtilities.invokeLater(() -> {
				// Stopping the timer first, on the same event thread, stops any later tick from
				// overwriting the final status.
				progress.stop();
				statusLabel.setText(finalStatus);
				testButton.setEnabled(true);
				saveButton.setEnabled(true);
			});
		}, "MSSQL-Migration"); //No I18N
		migration.start();
	}
}
