/*
 * A Swing dialog lets an operator choose which row in ptrx_serverinfo is marked as the primary
 * server, while every other row is marked secondary. The constructor starts the static standalone
 * persistence database and only then builds the window, because building it queries the table.
 * getSDMSServers fills the drop-down and also sets currentPrimaryServer, which the window then
 * shows as the current primary. Save runs updateServer, stops the database and exits with status 1
 * if updateServer set saveFailed, otherwise 0. Cancel and closing the window stop the database and
 * exit with status 0 without writing anything.
 */
package com.adventnet.passtrix.gui;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.utils.PMPApplicationResourcesUtil;
import com.adventnet.persistence.StandAlonePersistence;

import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MakePrimaryInSDMSGUI extends javax.swing.JFrame {
    private static Logger log = Logger.getLogger(MakePrimaryInSDMSGUI.class.getName());
    private JPanel mainPanel;
    private JLabel keystoreTypeLabel;
    private JComboBox keystoreTypeTextField;
    private JLabel keystoreFileLabel;
    private JLabel keystoreFileTextField;
    private JButton saveButton;
    private JButton cancelButon;
    private JPanel btnPanel;
    /**
     * Stays empty when no row has type primary-sdms; if several rows do, the last one read wins.
     * It is filled by getSDMSServers and must be set before initComponents copies it into the
     * label.
     */
    private String currentPrimaryServer = "";
    /**
     * Set only by updateServer when its transaction fails, and turned into the process exit status
     * by saveBtnActionPerformed.
     */
    private boolean saveFailed = false;
    /**
     * Shared by every instance and static handler: the constructor starts it, and each exit path
     * stops it before System.exit.
     */
    static StandAlonePersistence alone = new StandAlonePersistence();

    public MakePrimaryInSDMSGUI() {
        try {
            // A startup failure is only printed; construction goes on and the window is still
            // built.
            alone.startDB();
        }catch (Exception e){
            e.printStackTrace();
        }
        initComponents();
    }

    // Demotes every server to secondary, then promotes the selected one to primary.
    private void updateServer(String server)
    {
        // Order matters here. Demoting all rows first and then promoting one leaves at most one
        // row marked as primary, provided server_dns is unique. If the selection is null or
        // matches no row, the second update changes nothing and every server ends up secondary. Both
        // updates run in one transaction; on an SQLException it is rolled back, an error is shown,
        // and the caller exits with a failure status.
        try (Connection conn = RelationalAPI.getInstance().getConnection()){
            conn.setAutoCommit(false);
            try {
                String query = "update ptrx_serverinfo set server_type = 'secondary-sdms'";
                PreparedStatement ps = conn.prepareStatement(query);
                ps.executeUpdate();
                ps=conn.prepareStatement("update ptrx_serverinfo set server_type = 'primary-sdms' where server_dns = ?");
                ps.setString(1, server);
                ps.executeUpdate();
                conn.commit();
            }catch (java.sql.SQLException e){
                // Rolling back undoes the blanket demotion if the promotion fails, and rethrowing
                // hands the error to the outer handler, which records the failure.
                conn.rollback();
                throw e;
            }
        }catch (java.sql.SQLException e){
            e.printStackTrace();
            saveFailed = true;
            JOptionPane.showMessageDialog(this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Reads every row and returns their server_dns values in result order, recording the primary
     * row as a side effect. For example, rows (a, secondary-sdms) and (b, primary-sdms) give ["a",
     * "b"], and currentPrimaryServer takes the second column of row b. On an SQLException it
     * returns only the names collected before the error, possibly none.
     */
    private String[] getSDMSServers() {
        // Declared outside the try so the finally block can close it; it stays null when the query
        // never ran.
        ResultSet rs = null;
        List<String> serList = new ArrayList<>();

        try (Connection conn = RelationalAPI.getInstance().getConnection()){
            String query = "select * from ptrx_serverinfo";
            PreparedStatement ps = conn.prepareStatement(query);
            rs = ps.executeQuery();
            while (rs.next()) {
                serList.add(rs.getString("server_dns"));
                String  type = rs.getString("server_type");
                if ("primary-sdms".equals(type))
                    currentPrimaryServer = rs.getString(2);
            }
        }catch (java.sql.SQLException e){
            e.printStackTrace();
        }finally {
            if(rs != null){
                try{
                    rs.close();
                }catch (java.sql.SQLException e){
                    e.printStackTrace();
                }
            }
        }
        // Passing a zero-length array makes toArray allocate one of exactly the list's size.
        return serList.toArray(new String[0]);
    }

    private void initComponents() {

        mainPanel = new JPanel();
        keystoreTypeLabel = new JLabel();
        keystoreTypeTextField = new JComboBox();
        keystoreFileLabel = new JLabel();
        keystoreFileTextField = new JLabel();
        btnPanel = new JPanel();
        saveButton = new JButton();
        cancelButon = new JButton();
        ResourceBundle rb = PMPApplicationResourcesUtil.getDefaultResourceBundle();

        // On close, the window listener added in main stops the database and exits before this
        // default action is reached.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle(PMPApplicationResourcesUtil.getMsg(rb, "jsp.admin.admin.Server_Settings", null));

        setResizable(false);

        keystoreTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        keystoreTypeLabel.setText(PMPApplicationResourcesUtil.getMsg(rb, "java.gui.make_server", null));

        // Calling getSDMSServers here, ahead of the label text below, is what makes
        // currentPrimaryServer available when that label is filled.
        keystoreTypeTextField.setModel(new DefaultComboBoxModel(getSDMSServers()));

        keystoreFileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        keystoreFileLabel.setText(PMPApplicationResourcesUtil.getMsg(rb, "java.gui.primary_server", null));

        keystoreFileTextField.setText(currentPrimaryServer);

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        // Two rows, each a right-aligned label and a field, both fixed at 172 pixels wide with a
        // 25-pixel gap between them.
        mainPanelLayout.setHorizontalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(mainPanelLayout.createSequentialGroup()
                                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(mainPanelLayout.createSequentialGroup()
                                                .addComponent(keystoreFileLabel, GroupLayout.PREFERRED_SIZE, 172, GroupLayout.PREFERRED_SIZE)
                                                .addGap(25, 25, 25)
                                                .addComponent(keystoreFileTextField, GroupLayout.PREFERRED_SIZE, 172, GroupLayout.PREFERRED_SIZE))
                                            .addGroup(mainPanelLayout.createSequentialGroup()
                                                .addComponent(keystoreTypeLabel, GroupLayout.PREFERRED_SIZE, 172, GroupLayout.PREFERRED_SIZE)
                                                .addGap(25, 25, 25)
                                                .addComponent(keystoreTypeTextField, GroupLayout.PREFERRED_SIZE, 172, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap(25, Short.MAX_VALUE))
        );
        mainPanelLayout.setVerticalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(mainPanelLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(keystoreFileLabel, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(keystoreFileTextField))
                                .addGap(10, 10, 10)
                                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(keystoreTypeLabel, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(keystoreTypeTextField))
                                .addGap(30, 30, 30))
        );

        // Zero columns with one row puts every added button in a single row, each given equal
        // width.
        btnPanel.setLayout(new GridLayout(1, 0, 15, 15));

        saveButton.setText(PMPApplicationResourcesUtil.getMsg(rb, "pmp.mid.save", null));
        saveButton.addActionListener(evt -> saveBtnActionPerformed(evt));
        btnPanel.add(saveButton);


        cancelButon.setText(PMPApplicationResourcesUtil.getMsg(rb, "mc.components.proxysettings.Cancel", null));
        cancelButon.addActionListener(evt -> closeBtnActionPerformed(evt));
        btnPanel.add(cancelButon);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                .addGap(93, 93, 93)
                                                .addComponent(btnPanel, GroupLayout.PREFERRED_SIZE, 340, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                .addContainerGap()
                                                .addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap(72, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(btnPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18))
        );

        pack();
    }


    /**
     * Runs one save and then ends the process, so the window is never reused after a save.
     */
    protected void saveBtnActionPerformed(ActionEvent evt) {

        // Disabled at once so a second click cannot start another update before the process exits.
        saveButton.setEnabled(false);
        // getSelectedItem returns null when the list is empty, and that null is passed straight to
        // updateServer.
        String server = (String) keystoreTypeTextField.getSelectedItem();
        log.info("--------------------"+server);
        updateServer(server);
        try {
            // The database is stopped whether or not the update succeeded, so that it is shut down
            // before the exit.
            alone.stopDB();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Exit status 1 tells the calling process that the update failed and was rolled back.
        System.exit(saveFailed ? 1 : 0);
    }

    /**
     * Leaves the table untouched and always reports success through exit status 0.
     */
    protected void closeBtnActionPerformed(ActionEvent evt) {
        try {
            alone.stopDB();
        }catch (Exception e){
            e.printStackTrace();
        }
        System.exit(0);
    }



    public static void main(String args[]) {
        /* Create and display the form */
        EventQueue.invokeLater(() ->{
            MakePrimaryInSDMSGUI obj = new MakePrimaryInSDMSGUI();
            obj.setVisible(true);
            // Called with null, this centers the frame on the screen.
            obj.setLocationRelativeTo(null);
            // Closing the window by its frame button takes this path, which stops the database
            // before exiting with status 0.
            obj.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent windowEvent) {
                    try {
                        alone.stopDB();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    System.exit(0);
                }
            });
        });
    }
}
