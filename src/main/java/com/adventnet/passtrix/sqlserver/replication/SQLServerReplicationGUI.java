/*
 * Swing form that collects connection details for a master and a slave SQL Server, checks them,
 * and hands them to SQLServerReplication by writing its static fields. The Test and Configure
 * handlers share the same front half: validateTextFields, splitting an optional host:port entry,
 * building instance strings, copying every value into those static fields, then calling
 * connectMasterDBServer and, only if that succeeds, connectSlaveDBServer. Test stops there and
 * reports the outcome. Configure then posts an SQLPublicationCreateJob, disables the buttons and
 * starts a thread that polls SQLServerReplication.replicationStatus every two seconds until it
 * holds a success or an error marker. The enabled state of configureButton doubles as the "nothing
 * running" flag the window-close handler reads, and main decides before any window appears whether
 * to exit, build a zip in files-only mode, or open the form.
 */
package com.adventnet.passtrix.sqlserver.replication;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.runnable.SQLPublicationCreateJob;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * The frame keeps no state of its own beyond its widgets; everything it gathers is written into
 * SQLServerReplication's static fields, so each Test or Configure click overwrites whatever an
 * earlier click stored there.
 */
public class SQLServerReplicationGUI extends javax.swing.JFrame {

	/**
	 * Creates new form SQLServerReplicationGUI
	 */
	public SQLServerReplicationGUI() {
		// initComponents must run first because it ends with pack(); setLocationRelativeTo(null)
		// centres the frame using that packed size, and before packing the frame would have no
		// size to centre.
		initComponents();
		this.setLocationRelativeTo(null);
		// The publication name is loaded from file only when server.class is unset; when it is
		// set, mssql.publicationname is left exactly as the JVM already has it.
		if (PasstrixliteUtil.getSystemProperty("server.class") == null) {
			// The home directory falls back from the server.home property to user.dir when
			// server.home is missing.
			String dwsHome = PasstrixliteUtil.getSystemProperty("server.home") == null ? PasstrixliteUtil.getSystemProperty("user.dir") : PasstrixliteUtil.getSystemProperty("server.home");
			// A home ending in "bin" gets an extra ".." step so conf is found beside bin rather
			// than inside it, e.g. /opt/app/bin yields /opt/app/bin/../conf/system_properties.conf
			// while /opt/app yields /opt/app/conf/system_properties.conf.
			Properties properties_from_file = SQLServerReplication.getProperties(dwsHome + (dwsHome.endsWith("bin") ? File.separator + ".." : "") + File.separator + "conf" + File.separator + "system_properties.conf");
			// The value becomes a JVM-wide system property; if the file has no
			// mssql.publicationname entry, the literal default given in this call is used instead.
			System.setProperty("mssql.publicationname", properties_from_file.getProperty("mssql.publicationname", "PMP-HA"));
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		// One constraints variable is reused, but a fresh GridBagConstraints object is assigned
		// before each add, so insets or anchors set for one component never carry over to the
		// next.
		java.awt.GridBagConstraints gridBagConstraints;

		mainPanel = new javax.swing.JPanel();
		dataPanel = new javax.swing.JPanel();
		statusTextArea = new javax.swing.JTextArea();
		masterHostLabel = new javax.swing.JLabel();
		masterHostText = new javax.swing.JTextField();
		masterInstanceNameLabel = new javax.swing.JLabel();
		masterInstanceNameText = new javax.swing.JTextField();
		masterLoginText = new javax.swing.JTextField();
		masterPasswordLabel = new javax.swing.JLabel();
		masterDBLabel = new javax.swing.JLabel();
		masterDBText = new javax.swing.JTextField();
		slaveHostLabel = new javax.swing.JLabel();
		slaveHostText = new javax.swing.JTextField();
		slaveInstanceNameLabel = new javax.swing.JLabel();
		slaveInstanceNameText = new javax.swing.JTextField();
		slaveLoginLabel = new javax.swing.JLabel();
		slaveLoginText = new javax.swing.JTextField();
		slavePasswordLabel = new javax.swing.JLabel();
		slaveDBLabel = new javax.swing.JLabel();
		slaveDBText = new javax.swing.JTextField();
		slaveDetails = new javax.swing.JLabel();
		masterDetails = new javax.swing.JLabel();
		loginNameLabel = new javax.swing.JLabel();
		masterPassword = new javax.swing.JPasswordField();
		slavePassword = new javax.swing.JPasswordField();
		masterPortLabel = new javax.swing.JLabel();
		masterPort = new javax.swing.JTextField();
		statusLabel = new javax.swing.JLabel();
		slavePortLabel = new javax.swing.JLabel();
		slavePortTxt = new javax.swing.JTextField();
		masterKeyTxt = new javax.swing.JPasswordField();
		masterKey = new javax.swing.JLabel();
		buttonPanel = new javax.swing.JPanel();
		configureButton = new javax.swing.JButton();
		testButton = new javax.swing.JButton();
		closeButton = new javax.swing.JButton();

		// Closing is not automatic: the window listener added at the end of this method decides
		// whether a close request exits the JVM or is refused while replication runs.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("Configure SQL Server Replication");
		// Keeps the form above other windows for as long as it is open.
		setAlwaysOnTop(true);
		setBackground(new java.awt.Color(204, 204, 204));
		setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		setIconImage(getIconImage());
		// Together with setResizable(false) below, this minimum fixes the usable frame size once
		// pack() has run.
		setMinimumSize(new java.awt.Dimension(565, 580));
		setName("SQLServerFrame"); // NOI18N
		getContentPane().setLayout(new java.awt.GridBagLayout());
		setResizable(false);

		mainPanel.setBackground(new java.awt.Color(255, 255, 255));

		// dataPanel grid: column 0 holds right-aligned labels and column 1 the inputs, most
		// spanning four cells; rows 0 to 6 are the master section (heading, host, instance, login,
		// password, database, master key), row 7 the slave heading, rows 8 to 12 the slave fields,
		// and row 13 the replication status.
		dataPanel.setLayout(new java.awt.GridBagLayout());

		// Read-only, wrapping status area; only the polling thread started by the Configure
		// handler writes to it.
		statusTextArea.setColumns(25);
		statusTextArea.setEditable(false);
		statusTextArea.setLineWrap(true);
		statusTextArea.setRows(5);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.ipady = 4;
		gridBagConstraints.insets = new java.awt.Insets(19, 0, 3, 0);
		dataPanel.add(statusTextArea, gridBagConstraints);

		masterHostLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		masterHostLabel.setText("Master Host Name");
		masterHostLabel.setMinimumSize(new java.awt.Dimension(100, 15));
		masterHostLabel.setPreferredSize(new java.awt.Dimension(165, 15));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 0);
		dataPanel.add(masterHostLabel, gridBagConstraints);

		masterHostText.setColumns(25);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 0);
		dataPanel.add(masterHostText, gridBagConstraints);

		// 1433 is the master port the handlers use unless the master host field carries a ":port"
		// suffix, which then overrides it.
		masterPort.setText("1433");

		masterInstanceNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		masterInstanceNameLabel.setText("Instance Name");
		masterInstanceNameLabel.setMinimumSize(new java.awt.Dimension(100, 15));
		masterInstanceNameLabel.setPreferredSize(new java.awt.Dimension(165, 15));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 0);
		dataPanel.add(masterInstanceNameLabel, gridBagConstraints);

		masterInstanceNameText.setColumns(25);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 0);
		dataPanel.add(masterInstanceNameText, gridBagConstraints);

		masterLoginText.setColumns(25);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 0);
		dataPanel.add(masterLoginText, gridBagConstraints);

		masterPasswordLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		masterPasswordLabel.setText("Password");
		masterPasswordLabel.setMinimumSize(new java.awt.Dimension(100, 15));
		masterPasswordLabel.setPreferredSize(new java.awt.Dimension(165, 15));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 10);
		dataPanel.add(masterPasswordLabel, gridBagConstraints);

		masterDBLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		masterDBLabel.setText("Master Database");
		masterDBLabel.setMinimumSize(new java.awt.Dimension(100, 15));
		masterDBLabel.setPreferredSize(new java.awt.Dimension(165, 15));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 10);
		dataPanel.add(masterDBLabel, gridBagConstraints);

		masterDBText.setColumns(25);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 0);
		dataPanel.add(masterDBText, gridBagConstraints);

		slaveHostLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		slaveHostLabel.setText("Slave Host Name");
		slaveHostLabel.setMinimumSize(new java.awt.Dimension(100, 15));
		slaveHostLabel.setPreferredSize(new java.awt.Dimension(165, 15));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 10);
		dataPanel.add(slaveHostLabel, gridBagConstraints);

		slaveHostText.setColumns(25);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 0);
		dataPanel.add(slaveHostText, gridBagConstraints);

		// Same default for the slave port, again replaced by any ":port" suffix typed into the
		// slave host field.
		slavePortTxt.setText("1433");

		slaveInstanceNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		slaveInstanceNameLabel.setText("Instance Name");
		slaveInstanceNameLabel.setMinimumSize(new java.awt.Dimension(100, 15));
		slaveInstanceNameLabel.setPreferredSize(new java.awt.Dimension(165, 15));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 10);
		dataPanel.add(slaveInstanceNameLabel, gridBagConstraints);

		slaveInstanceNameText.setColumns(25);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 0);
		dataPanel.add(slaveInstanceNameText, gridBagConstraints);

		slaveLoginLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		slaveLoginLabel.setText("Slave Login Name");
		slaveLoginLabel.setMinimumSize(new java.awt.Dimension(100, 15));
		slaveLoginLabel.setPreferredSize(new java.awt.Dimension(165, 15));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 10);
		dataPanel.add(slaveLoginLabel, gridBagConstraints);

		slaveLoginText.setColumns(25);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 0);
		dataPanel.add(slaveLoginText, gridBagConstraints);

		slavePasswordLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		slavePasswordLabel.setText("Slave Password");
		slavePasswordLabel.setMinimumSize(new java.awt.Dimension(100, 15));
		slavePasswordLabel.setPreferredSize(new java.awt.Dimension(165, 15));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 10);
		dataPanel.add(slavePasswordLabel, gridBagConstraints);

		slaveDBLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		slaveDBLabel.setText("Slave Database");
		slaveDBLabel.setMinimumSize(new java.awt.Dimension(100, 15));
		slaveDBLabel.setPreferredSize(new java.awt.Dimension(165, 15));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 10);
		dataPanel.add(slaveDBLabel, gridBagConstraints);

		slaveDBText.setColumns(25);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 0);
		// The default standby database name depends on the edition check; the user may overwrite
		// it, and validateTextFields rejects it only when it is left empty.
		if (FeatureEditionMapper.isPAM()) {
			slaveDBText.setText("pam360standby");
		} else {
			slaveDBText.setText("pmpstandby");
		}
		dataPanel.add(slaveDBText, gridBagConstraints);

		slaveDetails.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
		slaveDetails.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		slaveDetails.setText("Slave Details");
		slaveDetails.setPreferredSize(new java.awt.Dimension(150, 15));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.ipadx = 10;
		// The larger top inset visually separates the slave section from the master fields above
		// it.
		gridBagConstraints.insets = new java.awt.Insets(26, 1, 14, 1);
		dataPanel.add(slaveDetails, gridBagConstraints);

		masterDetails.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
		masterDetails.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		masterDetails.setText("Master Details");
		masterDetails.setPreferredSize(new java.awt.Dimension(150, 15));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 15, 0);
		dataPanel.add(masterDetails, gridBagConstraints);

		loginNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		loginNameLabel.setText("Login Name");
		loginNameLabel.setMinimumSize(new java.awt.Dimension(100, 15));
		loginNameLabel.setPreferredSize(new java.awt.Dimension(165, 15));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 10);
		dataPanel.add(loginNameLabel, gridBagConstraints);

		masterPassword.setColumns(25);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 0);
		dataPanel.add(masterPassword, gridBagConstraints);

		slavePassword.setColumns(25);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 0);
		dataPanel.add(slavePassword, gridBagConstraints);

		statusLabel.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
		statusLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		statusLabel.setText("Replication Status");
		statusLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		statusLabel.setPreferredSize(new java.awt.Dimension(165, 15));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.ipady = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		// The NORTHEAST anchor and top inset line the heading up with the top of the multi-row
		// status area beside it rather than its vertical centre.
		gridBagConstraints.insets = new java.awt.Insets(18, 0, 0, 10);
		dataPanel.add(statusLabel, gridBagConstraints);

		masterKeyTxt.setColumns(25);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		dataPanel.add(masterKeyTxt, gridBagConstraints);

		masterKey.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		masterKey.setText("Master Key");
		masterKey.setMinimumSize(new java.awt.Dimension(100, 15));
		masterKey.setPreferredSize(new java.awt.Dimension(165, 15));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 10);
		dataPanel.add(masterKey, gridBagConstraints);

		// GroupLayout with one parallel group in each direction just stretches dataPanel to fill
		// mainPanel horizontally and vertically.
		GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
		mainPanel.setLayout(mainPanelLayout);
		mainPanelLayout.setHorizontalGroup(
				mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(dataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				);
		mainPanelLayout.setVerticalGroup(
				mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(dataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				);

		// Default constraints place mainPanel in the first row of the content pane; the button
		// panel is put in row 1 below it.
		getContentPane().add(mainPanel, new java.awt.GridBagConstraints());

		buttonPanel.setLayout(new java.awt.GridBagLayout());

		configureButton.setText("Configure");
		configureButton.setPreferredSize(new java.awt.Dimension(100, 27));
		// Each anonymous listener only forwards to a private handler, keeping the handler logic
		// out of the layout code.
		configureButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				configureButtonActionPerformed(evt);
			}
		});
		// Buttons are added with relative default constraints, so they line up left to right in
		// add order (Configure, Test, Close); Test's side insets provide the gap between them.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 8, 0);
		buttonPanel.add(configureButton, gridBagConstraints);

		testButton.setText("Test");
		testButton.setPreferredSize(new java.awt.Dimension(100, 27));
		testButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				testButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 8, 10);
		buttonPanel.add(testButton, gridBagConstraints);

		closeButton.setText("Close");
		closeButton.setPreferredSize(new java.awt.Dimension(100, 27));
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 8, 0);
		buttonPanel.add(closeButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		getContentPane().add(buttonPanel, gridBagConstraints);

		// pack() sizes the frame from the preferred sizes set above, bounded by the minimum size.
		pack();
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent winEvt) {
				// configureButton is enabled unless a Configure run has disabled the buttons, so
				// an enabled button means no replication poll is active and closing ends the JVM;
				// otherwise the close request only shows a message and the window stays open.
				if(configureButton.isEnabled()) {
					System.exit(0);
				}
				else {
					showReplicationStatus();
				}

			}
		});
	}

	/**
	 * Modal information dialog shown in place of closing; the frame itself is left untouched.
	 */
	protected void showReplicationStatus() {
		javax.swing.JOptionPane.showMessageDialog( this, "Replication is in progress. Please wait.", "Replication Status", 
				javax.swing.JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Ends the whole JVM, not just this frame; the button is clickable only while the buttons are
	 * enabled, which excludes the time a replication poll is running.
	 */
	private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {                                            
		System.exit(0);
	}                                           

	/**
	 * Runs the shared preparation steps and then only checks that both servers accept a
	 * connection; no job is posted, and the outcome is shown in a dialog.
	 */
	private void testButtonActionPerformed(java.awt.event.ActionEvent evt) {                                           
		try {
			boolean isValidated = validateTextFields();
			if(isValidated) {
				String masterInstance = null;
				String slaveInstance = null;
				String masterHostName = masterHostText.getText().trim();
				String masterInstanceName = masterInstanceNameText.getText().trim();
				// Port fields are read untrimmed; trimming is applied only to a port taken from a
				// host:port entry.
				String masterPortNo = masterPort.getText();
				String slaveHostName = slaveHostText.getText().trim();
				String slaveInstanceName = slaveInstanceNameText.getText().trim();
				String slavePortNo = slavePortTxt.getText();
				// The host is split at its first colon: "db1:1533" gives host db1 and port 1533;
				// "db1:" or ":1533" leaves an empty part, shows an error and throws, so nothing is
				// stored; "a:b:c" yields port "b:c", which fails the parse below.
				if(masterHostName.indexOf(":") != -1){
					String temp = masterHostName;
					masterHostName = temp.substring(0,temp.indexOf(":"));
					masterPortNo = temp.substring(temp.indexOf(":")+1);
					if(masterHostName.equals("") || masterPortNo.equals("")){
						JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Please enter a valid master hostname", "Error", JOptionPane.ERROR_MESSAGE);
						throw new Exception("Master - Server Name given not correctly matching the pattern <Server-Name>:<Port-Number>");
					}
					masterHostName = masterHostName.trim();
					masterPortNo = masterPortNo.trim();
					try{
						// The parse only checks that the text is an integer; its value is
						// discarded, so a port such as 99999 or -1 still passes.
						Integer.parseInt(masterPortNo);
					}catch(Exception e){
						JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Please enter a valid master port", "Error", JOptionPane.ERROR_MESSAGE);
						throw new Exception("Master - Server Name given not correctly matching the pattern <Server-Name>:<Port-Number>");
					}
				}
				if(slaveHostName.indexOf(":") != -1){
					String temp = slaveHostName;
					slaveHostName = temp.substring(0,temp.indexOf(":"));
					slavePortNo = temp.substring(temp.indexOf(":")+1);
					if(slaveHostName.equals("") || slavePortNo.equals("")){
						JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Please enter a valid slave hostname", "Error", JOptionPane.ERROR_MESSAGE);
						throw new Exception("Slave - Server Name given not correctly matching the pattern <Server-Name>:<Port-Number>");
					}
					slaveHostName = slaveHostName.trim();
					slavePortNo = slavePortNo.trim();	
					try{
						Integer.parseInt(slavePortNo);
					}catch(Exception e){
						JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Please enter a valid slave port", "Error", JOptionPane.ERROR_MESSAGE);
						throw new Exception("Slave - Server Name given not correctly matching the pattern <Server-Name>:<Port-Number>");
					}				
				}
				// An empty instance name means the host alone is used; otherwise host and instance
				// are joined with one backslash, e.g. db1 and SQLEXPRESS become db1\SQLEXPRESS.
				if (masterInstanceName.equals("")) {
					masterInstance = masterHostName;
				} else {
					masterInstance = masterHostName + "\\" + masterInstanceName;
				}
				if (slaveInstanceName.equals("")) {
					slaveInstance = slaveHostName;
				} else {
					slaveInstance = slaveHostName + "\\" + slaveInstanceName;
				}
				// These are static fields, so the values persist after this handler returns and
				// are what the connect calls below read.
				SQLServerReplication.masterinstance = masterInstance;
				SQLServerReplication.hostname = masterHostName;
				SQLServerReplication.masterInstanceName = masterInstanceName;
				SQLServerReplication.port = masterPortNo;
				SQLServerReplication.orgusername = masterLoginText.getText();
				SQLServerReplication.username = masterLoginText.getText();
				SQLServerReplication.username = SQLServerReplication.username.replaceAll("\\\\","\\\\\\\\");
				// JPasswordField.getText returns the password as a plain String.
				SQLServerReplication.password = masterPassword.getText();
				SQLServerReplication.database = masterDBText.getText();
				// In this handler the master key also has each backslash doubled, in the same way
				// as the login names.
				SQLServerReplication.masterKey = masterKeyTxt.getText().replaceAll("\\\\","\\\\\\\\");
				SQLServerReplication.slaveinstance = slaveInstance;
				SQLServerReplication.slavehost = slaveHostName;
				SQLServerReplication.slaveInstanceName = slaveInstanceName;
				SQLServerReplication.slaveport = slavePortNo;
				SQLServerReplication.orgslaveusername = slaveLoginText.getText();
				SQLServerReplication.slaveusername = slaveLoginText.getText();
				SQLServerReplication.slaveusername = SQLServerReplication.slaveusername.replaceAll("\\\\","\\\\\\\\");
				SQLServerReplication.slavepassword = slavePassword.getText();
				SQLServerReplication.slavedatabase = slaveDBText.getText();
				// The slave is contacted only after the master connection succeeds; either failure
				// shows whatever SQLServerReplication.errorMessage holds at that point.
				boolean isMasterConnected = SQLServerReplication.connectMasterDBServer();
				if(isMasterConnected) {
					isMasterConnected = SQLServerReplication.connectSlaveDBServer();
					if(isMasterConnected) {
						JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Configuration Success");
					} 
					else {
						JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, SQLServerReplication.errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
					}				
				}
				else {
					JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, SQLServerReplication.errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		catch(Exception ex) {
			// Reached by the host:port format exceptions thrown above, after their dialog has
			// already been shown, and by anything the connect calls throw; here it is only
			// printed.
			ex.printStackTrace();
		}
	}                                          

	/**
	 * Shares the test handler's preparation, then, once both connections succeed, starts the
	 * replication job and watches its progress until it ends.
	 */
	private void configureButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                
		try {
			boolean isValidated = validateTextFields();
			if(isValidated) {
				String masterInstance = null;
				String slaveInstance = null;
				String masterHostName = masterHostText.getText().trim();
				String masterInstanceName = masterInstanceNameText.getText().trim();
				String masterPortNo = masterPort.getText();
				String slaveHostName = slaveHostText.getText().trim();
				String slaveInstanceName = slaveInstanceNameText.getText().trim();
				String slavePortNo = slavePortTxt.getText();
				if(masterHostName.indexOf(":") != -1){
					String temp = masterHostName;
					masterHostName = temp.substring(0,temp.indexOf(":"));
					masterPortNo = temp.substring(temp.indexOf(":")+1);
					if(masterHostName.equals("") || masterPortNo.equals("")){
						JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Please enter a valid master hostname", "Error", JOptionPane.ERROR_MESSAGE);
						throw new Exception("Master - Server Name given not correctly matching the pattern <Server-Name>:<Port-Number>");
					}
					masterHostName = masterHostName.trim();
					masterPortNo = masterPortNo.trim();
					try{
						Integer.parseInt(masterPortNo);
					}catch(Exception e){
						JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Please enter a valid master port", "Error", JOptionPane.ERROR_MESSAGE);
						throw new Exception("Master - Server Name given not correctly matching the pattern <Server-Name>:<Port-Number>");
					}
				}
				if(slaveHostName.indexOf(":") != -1){
					String temp = slaveHostName;
					slaveHostName = temp.substring(0,temp.indexOf(":"));
					slavePortNo = temp.substring(temp.indexOf(":")+1);
					if(slaveHostName.equals("") || slavePortNo.equals("")){
						JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Please enter a valid slave hostname", "Error", JOptionPane.ERROR_MESSAGE);
						throw new Exception("Slave - Server Name given not correctly matching the pattern <Server-Name>:<Port-Number>");
					}
					slaveHostName = slaveHostName.trim();
					slavePortNo = slavePortNo.trim();	
					try{
						Integer.parseInt(slavePortNo);
					}catch(Exception e){
						JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Please enter a valid slave port", "Error", JOptionPane.ERROR_MESSAGE);
						throw new Exception("Slave - Server Name given not correctly matching the pattern <Server-Name>:<Port-Number>");
					}				
				}
				if (masterInstanceName.equals("")) {
					masterInstance = masterHostName;
				} else {
					// Here host and instance are joined with two backslash characters (the source
					// literal is four), e.g. db1 and SQLEXPRESS become db1\\SQLEXPRESS, unlike the
					// single backslash used by the test handler.
					masterInstance = masterHostName + "\\\\" + masterInstanceName;
				}
				if (slaveInstanceName.equals("")) {
					slaveInstance = slaveHostName;
				} else {
					slaveInstance = slaveHostName + "\\\\" + slaveInstanceName;
				}
				SQLServerReplication.masterinstance = masterInstance;
				SQLServerReplication.hostname = masterHostName;
				SQLServerReplication.masterInstanceName = masterInstanceName;
				SQLServerReplication.port = masterPortNo;
				SQLServerReplication.orgusername = masterLoginText.getText();
				SQLServerReplication.username = masterLoginText.getText();
				SQLServerReplication.username = SQLServerReplication.username.replaceAll("\\\\","\\\\\\\\");
				SQLServerReplication.password = masterPassword.getText();
				SQLServerReplication.database = masterDBText.getText();
				// The master key is stored as typed here, with no backslash doubling.
				SQLServerReplication.masterKey = masterKeyTxt.getText();
				SQLServerReplication.slaveinstance = slaveInstance;
				SQLServerReplication.slavehost = slaveHostName;
				SQLServerReplication.slaveInstanceName = slaveInstanceName;
				SQLServerReplication.slaveport = slavePortNo;
				SQLServerReplication.orgslaveusername = slaveLoginText.getText();
				SQLServerReplication.slaveusername = slaveLoginText.getText();
				SQLServerReplication.slaveusername = SQLServerReplication.slaveusername.replaceAll("\\\\","\\\\\\\\");
				SQLServerReplication.slavepassword = slavePassword.getText();
				SQLServerReplication.slavedatabase = slaveDBText.getText();
				boolean isMasterConnected = SQLServerReplication.connectMasterDBServer();
				if(isMasterConnected) {
					isMasterConnected = SQLServerReplication.connectSlaveDBServer();
					if(isMasterConnected) {

						// The job is posted only after both connections succeed; it runs at
						// anonymous priority through the framework's thread API.
						SQLPublicationCreateJob job = new SQLPublicationCreateJob();
						job.setPriority(PMPRunnablePriority.ANONYMOUS);
						PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
						// Disabling the buttons both blocks a second run and makes the
						// window-close handler refuse to close.
						enableTextFields(false);

						// Polls the replication status until it succeeds or fails
						Thread t1 = new Thread() {
							@Override
							public void run() {
								try {
									statusTextArea.setForeground(new java.awt.Color(0,100,0));
									// The loop ends once replicationStatus contains either the
									// success text or "ERROR OCCURRED"; there is no timeout, so
									// until one of them appears polling continues and the buttons
									// stay disabled.
									while(SQLServerReplication.replicationStatus.indexOf("Replication configured successfully.") == -1 && SQLServerReplication.replicationStatus.indexOf("ERROR OCCURRED") == -1) {
										String trimMsg = SQLServerReplication.replicationStatus;
										// Long status text is cut for display: a 300-character
										// status shows its first 255 characters plus "...", 258
										// characters in all.
										if(trimMsg.length() > 255) {
											trimMsg = trimMsg.substring(0, 255) + "...";
										}
										statusTextArea.setText(trimMsg);
										// Two-second pause between reads of the shared status
										// string.
										Thread.sleep(2000L);
									}
									// The error marker is tested first, so a status holding both
									// markers is treated as a failure.
									if(SQLServerReplication.replicationStatus.indexOf("ERROR OCCURRED") != -1) {
										String trimMsg = SQLServerReplication.replicationStatus;
										if(trimMsg.length() > 255) {
											trimMsg = trimMsg.substring(0, 255) + "...";
										}
										// Red replaces the dark green set before the loop, and the
										// last status stays visible after the error dialog closes.
										statusTextArea.setForeground(new java.awt.Color(255,0,0));
										statusTextArea.setText(trimMsg);
										showErrorMessage();
									} else {
										// Any exit from the loop without the error marker means
										// the success text was found.
										showSuccessMessage();
									}
								}
								catch(Exception ex) {
									ex.printStackTrace();
								}
							}

						};
						t1.start();
					}
					else {
						JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Error message : " + SQLServerReplication.errorMessage, 
								"Error", JOptionPane.ERROR_MESSAGE);
					}			
				}
				else {
					JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Error message : " + SQLServerReplication.errorMessage, 
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}                                               

	/**
	 * Shows a modal success dialog and then ends the JVM once the user dismisses it.
	 */
	protected void showSuccessMessage() throws Exception{
		JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Replication configured successfully.");
		System.exit(0);
	}

	/**
	 * Leaves the frame open and turns the buttons back on, so the user can change the fields and
	 * retry.
	 */
	protected void showErrorMessage() throws Exception{		
			JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Error configuring replication. Check the logs and continue.", 
					"Error", JOptionPane.ERROR_MESSAGE);
			enableTextFields(true);
	}

	/**
	 * Despite the name, only the three buttons change state; the text fields remain editable
	 * throughout.
	 */
	private void enableTextFields(boolean enable) throws Exception {
		configureButton.setEnabled(enable);
		testButton.setEnabled(enable);
		closeButton.setEnabled(enable);
	}

	/**
	 * Fields are checked in a fixed order and only the first empty one is reported, one dialog per
	 * click; whitespace-only input counts as empty. Instance names and port fields are not checked
	 * here.
	 */
	private boolean validateTextFields() throws Exception {
		boolean toRet = false;
		if(masterHostText.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Please enter a valid master hostname", "Error", JOptionPane.ERROR_MESSAGE);
		}
		else if(masterLoginText.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Please enter a valid master db login name", "Error", JOptionPane.ERROR_MESSAGE);
		}
		else if(masterPassword.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Database Password should not be empty", "Error", JOptionPane.ERROR_MESSAGE);
		}
		else if(masterDBText.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Please enter a valid master database name", "Error", JOptionPane.ERROR_MESSAGE);
		}
		else if(masterKeyTxt.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Please enter a valid master key", "Error", JOptionPane.ERROR_MESSAGE);
		}
		else if(slaveHostText.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Please enter a valid slave hostname", "Error", JOptionPane.ERROR_MESSAGE);
		}
		else if(slaveLoginText.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Please enter a valid slave database login name", "Error", JOptionPane.ERROR_MESSAGE);
		}
		else if(slavePassword.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Database Password should not be empty", "Error", JOptionPane.ERROR_MESSAGE);
		}
		else if(slaveDBText.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(SQLServerReplicationGUI.this, "Please enter a valid slave database name", "Error", JOptionPane.ERROR_MESSAGE);
		}
		else {
			toRet = true;
		}
		return toRet;
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		/* Create and display the form */
		java.awt.EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The cross-platform look and feel is applied before the frame is built; if that
				// fails, the error is logged and startup continues.
				try {
					UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				} catch (Exception e) {
					SQLServerReplication.LOGGER.log(Level.SEVERE, e.getMessage(), e);
				}
				// The validation directory is the parent of the current working directory, written
				// relatively.
				String dir = "." + File.separator + "..";
				PMPLicenseUtil.invokeWieldValidation(dir);
				// A slave installation stops here with a console message, before the edition check
				// or any window.
				if (SQLServerReplication.isSlave) {
					ConsoleOut.print("Configure Replication should be invoked only from the primary server.");
					System.exit(0);
				}

				// Only when the MssqlDB feature role supports the current edition is either mode
				// allowed; otherwise a console message is printed and the JVM exits.
				if (Roles.FeatureRole.get("MssqlDB").isEditionSupported()) {
					// Files-only mode builds the replication zip without showing any window; a
					// failure is only logged.
					if (isFilesOnlyMode(args)) {
						try {
							SQLServerReplication.CreateHAReplicationZip();
						} catch (Exception exception) {
							SQLServerReplication.LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
						}
					} else {
						new SQLServerReplicationGUI().setVisible(true);
					}
				} else {
					ConsoleOut.print("SQL Server Replication is supported only in premium edition. Contact sales@vendor.example to upgrade.");
					System.exit(0);
				}
			}
		});
	}

	/**
	 * True only when some argument equals "--files-only" after trimming, so " --files-only "
	 * counts but "--files-only=1" does not; null or empty arrays give false.
	 */
	private static boolean isFilesOnlyMode(String[] args) {
		return args != null && args.length > 0
				&& Arrays.stream(args).map(String::trim)
						.anyMatch(arg -> "--files-only".equals(arg));
	}
	// Variables declaration
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JButton closeButton;
	/**
	 * Its enabled state doubles as the flag telling the window-close handler whether a replication
	 * run is active.
	 */
	private javax.swing.JButton configureButton;
	private javax.swing.JPanel dataPanel;
	private javax.swing.JLabel loginNameLabel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JLabel masterDBLabel;
	private javax.swing.JTextField masterDBText;
	private javax.swing.JLabel masterDetails;
	private javax.swing.JLabel masterHostLabel;
	private javax.swing.JTextField masterHostText;
	private javax.swing.JLabel masterInstanceNameLabel;
	private javax.swing.JTextField masterInstanceNameText;
	private javax.swing.JLabel masterKey;
	private javax.swing.JPasswordField masterKeyTxt;
	private javax.swing.JTextField masterLoginText;
	private javax.swing.JPasswordField masterPassword;
	private javax.swing.JLabel masterPasswordLabel;
	private javax.swing.JLabel masterPortLabel;
	/**
	 * Carries the default master port read by both handlers when the host has no ":port" suffix.
	 */
	private javax.swing.JTextField masterPort;
	private javax.swing.JLabel slaveDBLabel;
	private javax.swing.JTextField slaveDBText;
	private javax.swing.JLabel slaveDetails;
	private javax.swing.JLabel slaveHostLabel;
	private javax.swing.JTextField slaveHostText;
	private javax.swing.JLabel slaveInstanceNameLabel;
	private javax.swing.JTextField slaveInstanceNameText;
	private javax.swing.JLabel slaveLoginLabel;
	private javax.swing.JTextField slaveLoginText;
	private javax.swing.JPasswordField slavePassword;
	private javax.swing.JLabel slavePasswordLabel;
	private javax.swing.JLabel slavePortLabel;
	/**
	 * Carries the default slave port, overridden in the same way by a ":port" suffix on the slave
	 * host.
	 */
	private javax.swing.JTextField slavePortTxt;
	private javax.swing.JLabel statusLabel;
	/**
	 * Written only by the Configure polling thread, which shows progress in green and failure in
	 * red.
	 */
	private javax.swing.JTextArea statusTextArea;
	private javax.swing.JButton testButton;

}
