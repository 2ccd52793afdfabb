/*
 * Builds a Swing window that collects connection inputs for one of three HSM types and passes them
 * to a static migration routine. When started with a -c argument, it hands the arguments to a
 * console migration tool instead. main picks the mode, and the constructor builds every control
 * through initComponents, then hides all but the SAFENET rows to match the combo's first item.
 * Changing the combo toggles which of the three control groups is visible, and the two protection
 * radio buttons toggle whether the softcard inputs can be edited. The migrate button reads and
 * validates the fields of the selected group, runs the matching migration on the event thread, and
 * then exits the JVM whatever the outcome.
 */
package com.adventnet.passtrix;

import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.hsm.HSMCryptographyMigrationCLI;
import com.adventnet.passtrix.hsm.MigratePMPEncryptionToEntrustHSMEncryption;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.MigratePMPEncryptionToSafeNetHSMEncryption;
import com.adventnet.passtrix.utils.PMPApplicationResourcesUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.Arrays;

import javax.swing.JOptionPane;

public class MigratePMPEncryptionToSafeNetHSMEncryptionGUI extends javax.swing.JFrame {
    
    /**
     * Inputs for the SAFENET type. saveBtnActionPerformed reads the slot number and password as
     * plain strings, and both must be non-empty.
     */
    private javax.swing.JPanel mainPanel;
    private javax.swing.JLabel slotNumberLabel;
    private javax.swing.JTextField slotNumberTextField;
    private javax.swing.JLabel passwordLabel;
    private javax.swing.JPasswordField passwordField;
    
    // Entrust
     private javax.swing.JLabel protectionLabel;
    /**
     * Inputs for the ENTRUST type. The two radio buttons are not placed in a ButtonGroup, so their
     * handlers deselect each other by hand. The softcard name and passphrase fields are editable
     * only while the softcard radio is selected.
     */
    private javax.swing.JPanel protectionRadioPanel;
    private javax.swing.JRadioButton moduleEncRadio;
    private javax.swing.JRadioButton softcardEncRadio;
    
    private javax.swing.JLabel softcardNameLabel;
    private javax.swing.JTextField softcardTextField;
    private javax.swing.JLabel passphraseLabel;
    /**
     * Declared as a JTextField but built as a JPasswordField in initComponents, so typed input is
     * masked while getText still returns it as a string.
     */
    private javax.swing.JTextField passpharseTextField;

   
    
    // Entrust

    private javax.swing.JButton saveButton;
    /**
     * Cancel ends the process through closeBtnActionPerformed, the same as closing the window.
     */
    private javax.swing.JButton cancelButon;
    private javax.swing.JPanel btnPanel;
    
    private javax.swing.JLabel hsmSelectLabel;
    /**
     * Holds the three type constants. Its selection decides both which rows are visible and which
     * migration branch runs on save.
     */
    private javax.swing.JComboBox hsmSelectCombo;

   // Trident
   
    private javax.swing.JLabel cmapiURLLabel;
    /**
     * Inputs for the TRIDENT type. They are checked for emptiness one at a time in the order URL,
     * user ID, user password, key password, and only the first empty one is reported.
     */
    private javax.swing.JTextField cmapiURLField;
    private javax.swing.JLabel userNameLabel;
    private javax.swing.JTextField userIDField;
    private javax.swing.JLabel userPasswordLabel;
    private javax.swing.JPasswordField userPasswordField;
    private javax.swing.JLabel keyPasswordLabel;
    private javax.swing.JPasswordField keyPasswordField;
    // Trident

    public static final String SAFENET="SafeNet Luna";
    /**
     * These strings, together with SAFENET above, are both the combo items and the values compared
     * in the save and combo handlers. Changing a display text therefore also changes what those
     * handlers match against.
     */
    public static final String ENTRUST="Entrust nShield";
    public static final String TRIDENT="Trident";

    /**
     * Starts with only the SAFENET rows shown, matching the combo's initial first item. The
     * softcard inputs start read-only because initComponents preselects the module radio.
     */
    public MigratePMPEncryptionToSafeNetHSMEncryptionGUI() 
    {
        initComponents();	
	softcardTextField.setEditable(false);
        passpharseTextField.setEditable(false);
	protectionLabel.setVisible(false);
        protectionRadioPanel.setVisible(false);
	softcardNameLabel.setVisible(false);
	softcardTextField.setVisible(false);
	passphraseLabel.setVisible(false);
	passpharseTextField.setVisible(false);


        // Trident

                cmapiURLLabel.setVisible(false);
		// These eight controls are hidden here directly rather than through
		// enableTridentComponent(false). The same list appears in that method, so a new TRIDENT
		// control has to be added in both places.
		cmapiURLField.setVisible(false);
		userNameLabel.setVisible(false);
		userIDField.setVisible(false);
		userPasswordLabel.setVisible(false);
		userPasswordField.setVisible(false);
		keyPasswordLabel.setVisible(false);
		keyPasswordField.setVisible(false);
	// Trident

    }
    
    /**
     * Creates every control, wires the listeners and lays everything out in one GroupLayout. Rows
     * for all three types always exist; only their visibility decides which appear. This must run
     * before anything else touches the fields, because the constructor and every handler
     * dereference them.
     */
    private void initComponents() {      
        mainPanel = new javax.swing.JPanel();
	
	hsmSelectLabel=  new javax.swing.JLabel();
        hsmSelectCombo = new javax.swing.JComboBox();
	
	slotNumberLabel = new javax.swing.JLabel();
        slotNumberTextField = new javax.swing.JTextField();
        passwordLabel = new javax.swing.JLabel();
        passwordField = new javax.swing.JPasswordField();
	
	// Entrust
        protectionLabel = new javax.swing.JLabel();
        protectionRadioPanel = new javax.swing.JPanel();
        moduleEncRadio = new javax.swing.JRadioButton();
        softcardEncRadio = new javax.swing.JRadioButton();
	softcardNameLabel = new javax.swing.JLabel();
        softcardTextField = new javax.swing.JTextField();
        passphraseLabel = new javax.swing.JLabel();
        passpharseTextField = new javax.swing.JPasswordField();
	// Entrust
	
	// Trident
		
	cmapiURLLabel = new javax.swing.JLabel();
        cmapiURLField = new javax.swing.JTextField();
        userNameLabel = new javax.swing.JLabel();
        userIDField = new javax.swing.JTextField();
        userPasswordLabel = new javax.swing.JLabel();
        userPasswordField = new javax.swing.JPasswordField();
        keyPasswordLabel = new javax.swing.JLabel();
        keyPasswordField = new javax.swing.JPasswordField();

	// Trident
	
        
        btnPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        cancelButon = new javax.swing.JButton();

       // Every visible text comes from this resource bundle by key, so labels change with the
       // bundle rather than with this code.
       java.util.ResourceBundle rb = PMPApplicationResourcesUtil.getDefaultResourceBundle();
       // Closing the window ends the whole JVM, the same as the cancel button.
       setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
       setTitle(PMPApplicationResourcesUtil.getMsg(rb, "jsp.admin.admin.HSM_Settings", null));
       setResizable(false);
       java.awt.Toolkit kit = java.awt.Toolkit.getDefaultToolkit();
       String favIcon = (FeatureEditionMapper.isPAM()) ? "pam360-favicon.png" : "pmp-favicon.png";
       java.awt.Image image = kit.getImage(PasstrixliteUtil.getSystemProperty("user.dir") + File.separator + ".." + File.separator + "webapps" + File.separator + ProductUtil.getHomeDirectory() + File.separator + "themes" + File.separator + "passtrix" + File.separator + "images"+File.separator + favIcon);
       setIconImage(image); 
         
	hsmSelectLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        hsmSelectLabel.setText(com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb, "java.ConfigureHSM.Type", null));
	
	 // The first entry, SAFENET, is the initial selection. The listener is attached only after the
	 // model is set, so the constructor sets the matching initial visibility itself.
	 hsmSelectCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] {SAFENET, ENTRUST, TRIDENT }));
	 hsmSelectCombo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hsmTypeComboActionPerformed(evt);
            }
        });
	 
	slotNumberLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        slotNumberLabel.setText(com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb, "java.ChangeEncryptionMechanismGUI.Slot_Number", null));
       slotNumberTextField.setEditable(true);
        passwordLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        passwordLabel.setText(com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb,"java.role.language.category.Password",null));
       passwordField.setEditable(true);
	
	// entrust
        protectionLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        protectionLabel.setText(com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb,"java.configreHSM.Protection",null));
	
	 // One row with any number of columns and 15 px gaps, so the two radio buttons split the 272
	 // px row width between them.
	 protectionRadioPanel.setLayout(new java.awt.GridLayout(1, 0, 15, 15));

        // Module protection is preselected, which is why the constructor makes the softcard name
        // and passphrase fields read-only.
        moduleEncRadio.setSelected(true);
        moduleEncRadio.setText(com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb, "java.EntrustHSM.Module", null));
        moduleEncRadio.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                moduleOnlyKeyRadioActionPerformed(evt);
            }
        });
        protectionRadioPanel.add(moduleEncRadio);

        softcardEncRadio.setText(com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb, "java.EntrustHSM.SoftCard", null));
        softcardEncRadio.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                softcardRadioActionPerformed(evt);
            }
        });
        protectionRadioPanel.add(softcardEncRadio);

        softcardNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        softcardNameLabel.setText(com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb, "java.EntrustHSM.SoftCardName", null));

        passphraseLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        passphraseLabel.setText(com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb, "java.EntrustHSM.PassPharse", null));
	
	//entrust
	
	
	// Trident
	cmapiURLLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        cmapiURLLabel.setText(com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb,"java.Trident.CMAPI_URL",null));
	cmapiURLField.setEditable(true); 
	
        userNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        userNameLabel.setText(com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb,"java.Trident.userID",null));
	userIDField.setEditable(true);
	
	userPasswordLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        userPasswordLabel.setText(com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb,"mc.components.Password",null));
	userPasswordField.setEditable(true);
	
	keyPasswordLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        keyPasswordLabel.setText(com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb,"java.Trident.KeyPassword",null));
	 keyPasswordField.setEditable(true);
      
	//Trident
        javax.swing.GroupLayout mainPanelLayout = new javax.swing.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(hsmSelectLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 172, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(25, 25, 25)
                        .addComponent(hsmSelectCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE))
			.addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(passwordLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 172, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(25, 25, 25)
                        .addComponent(passwordField, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE))
			 .addGroup(mainPanelLayout.createSequentialGroup()
                    	.addComponent(slotNumberLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 172, javax.swing.GroupLayout.PREFERRED_SIZE)
                    	.addGap(25, 25, 25)
                    	.addComponent(slotNumberTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE))
			
			.addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(protectionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 172, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(25, 25, 25)
                        .addComponent(protectionRadioPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 272, javax.swing.GroupLayout.PREFERRED_SIZE))
			
			.addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(softcardNameLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 172, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(25, 25, 25)
                        .addComponent(softcardTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE))
			
			.addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(passphraseLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 172, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(25, 25, 25)
                        .addComponent(passpharseTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE))
			
			.addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(cmapiURLLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 172, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(25, 25, 25)
                        .addComponent(cmapiURLField, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE))
			
			.addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(userNameLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 172, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(25, 25, 25)
                        .addComponent(userIDField, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE))
			
			.addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(userPasswordLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 172, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(25, 25, 25)
                        .addComponent(userPasswordField, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE))
			
			.addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(keyPasswordLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 172, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(25, 25, 25)
                        .addComponent(keyPasswordField, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE))

                )
                .addContainerGap(25, Short.MAX_VALUE))
        );
        // UNRELATED gaps separate the combo, the SAFENET password row and the slot row from what
        // follows. The ENTRUST rows are joined by RELATED gaps, and the TRIDENT rows sit directly
        // on top of one another.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(hsmSelectLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(hsmSelectCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
		.addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(passwordLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(passwordField, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
		 .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		 .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(slotNumberLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(slotNumberTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
		  
		 // entrust	
		 .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(protectionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(protectionRadioPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		   
		  
		 .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(softcardNameLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(softcardTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		
		.addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(passphraseLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(passpharseTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
		//entrust    
		 
		 
		  // Trident
		 .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(cmapiURLLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmapiURLField, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
		 
		  
		.addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(userNameLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(userIDField, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
		
		 .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(userPasswordLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(userPasswordField, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
		 
		 
	   .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(keyPasswordLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(keyPasswordField, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
		 
		// Trident  
                .addContainerGap(10, Short.MAX_VALUE))
        );

        // One row of equal-width cells with 15 px gaps for the migrate and cancel buttons.
        btnPanel.setLayout(new java.awt.GridLayout(1, 0, 15, 15));

        saveButton.setText(com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb,"login.AjaxResponse.Migrate",null));
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveBtnActionPerformed(evt);
            }
        });
        btnPanel.add(saveButton);

        cancelButon.setText(com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb,"mc.components.proxysettings.Cancel",null));
        cancelButon.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeBtnActionPerformed(evt);
            }
        });
        btnPanel.add(cancelButon);

        // In the vertical group mainPanel is fixed at 190 px tall with the button panel beneath
        // it. Horizontally the 340 px button panel is offset 93 px from the left.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGap(93, 93, 93)
                        .addComponent(btnPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 340, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(mainPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(72, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(mainPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(btnPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18))
        );

        // Sizes the frame from the preferred sizes set above. main relies on this having run
        // before it centers the window.
        pack();
    }
    
    /**
     * Dispatches on the combo text to one of three branches. Each branch validates its inputs and
     * shows an error dialog if they fail; otherwise it checks the edition feature before calling
     * the migration. Every path, including a failed validation or a caught exception, reaches
     * System.exit(0), so each launch allows one attempt.
     */
    protected void saveBtnActionPerformed(java.awt.event.ActionEvent evt) {
        java.util.ResourceBundle rb = PMPApplicationResourcesUtil.getDefaultResourceBundle();
        // The button is disabled and relabelled before any work starts. The migration then runs
        // synchronously inside this handler on the event thread, so the window handles no other
        // events until the call returns.
        saveButton.setEnabled(false);
        saveButton.setText(com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb, "java.PMPMigrateDBServerGUI.Migrating", null));
	// Only the SAFENET branch uses this value; the TRIDENT branch overwrites the variable with its
	// own field.
	String password = new String(passwordField.getPassword());
        String slotNumber = slotNumberTextField.getText();
	String hsmtype = hsmSelectCombo.getSelectedItem().toString();
       
        if (SAFENET.equals(hsmtype)){
	    // Empty strings are rejected, but whitespace is not trimmed, so a slot number of a single
	    // space passes this check.
	    if(!"".equals(slotNumber) && !"".equals(password)){
		try {

                    // An unsupported edition is raised as an exception so that it lands in the
                    // same catch and is shown as an error dialog with its message.
                    if (!Roles.FeatureRole.get("Safenet_HSM").isEditionSupported()){
                        throw new Exception("Edition not supported");
                    }
		    MigratePMPEncryptionToSafeNetHSMEncryption.migratePMPEncryptionToSafeNetHSMEncryption(slotNumber,password);
		} catch (Exception e) {
                   // The message is shown with parent null, so the dialog is centered on screen;
                   // control then falls through to the exit below.
                   JOptionPane.showMessageDialog(null,e.getMessage(),"Close",JOptionPane.ERROR_MESSAGE);
		}  
	    }else{		
            JOptionPane.showMessageDialog(null,com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb,"jsp.errorsg.slotnumber_or_password",null),"Close",JOptionPane.ERROR_MESSAGE);	    
	    }
	}else if(ENTRUST.equals(hsmtype)){
	    String softcard = new String(softcardTextField.getText());
	    String passphrase = new String(passpharseTextField.getText());
	    // In module mode the softcard and passphrase are passed as whatever the fields hold. The
	    // radio handlers reset those fields to empty strings, so module mode normally submits two
	    // empty values without any check.
	    boolean isSofcard = softcardEncRadio.isSelected();
	    // For example, with the softcard radio selected, name "x" and an empty passphrase, the
	    // error dialog is shown, no migration runs, and the process then exits.
	    if(isSofcard && ("".equals(softcard) || "".equals(passphrase)) ){
	        JOptionPane.showMessageDialog(null,com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb,"jsp.errorsg.slotnumber_or_password",null),"Close",JOptionPane.ERROR_MESSAGE);
	    }else{
	    
	         try {
                    // Uses the same feature role lookup as the SAFENET branch before migrating.
                    if (!Roles.FeatureRole.get("Safenet_HSM").isEditionSupported()){
                        throw new Exception("Edition not supported");
                    }
	   		 MigratePMPEncryptionToEntrustHSMEncryption.migratePMPEncryptionToEntrustHSMEncryption(isSofcard,softcard,passphrase);
	        } catch (Exception e) {
                   JOptionPane.showMessageDialog(null,e.getMessage(),"Close",JOptionPane.ERROR_MESSAGE);
	                
	        }
	      
	    }
	    
	}else if(TRIDENT.equals(hsmtype)) {
	    
	    String cmapiURL = new String(cmapiURLField.getText());
	    String userID = new String(userIDField.getText());
	    // Reuses the password variable for the TRIDENT user password, replacing the value read
	    // from the SAFENET password field.
	    password = new String(userPasswordField.getText());
	    String keyPassword = new String(keyPasswordField.getText());
	    
	    // The else-if chain stops at the first empty field. For example, a filled URL with an
	    // empty user ID reports only the user ID message, even if both passwords are also empty.
	    if("".equals(cmapiURL)){    
             JOptionPane.showMessageDialog(null,com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb,"java.Trident.valid_CMAPI",null),"Close",JOptionPane.ERROR_MESSAGE);       
	    }else if("".equals(userID)){
                 JOptionPane.showMessageDialog(null,com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb,"java.Trident.valid_userName",null),"Close",JOptionPane.ERROR_MESSAGE);
	    }else if("".equals(password)){
                JOptionPane.showMessageDialog(null,com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb,"java.Trident.valid_password",null),"Close",JOptionPane.ERROR_MESSAGE);
	    }else if("".equals(keyPassword)){
	        JOptionPane.showMessageDialog(null,com.adventnet.passtrix.utils.PMPApplicationResourcesUtil.getMsg(rb,"java.Trident.valid_keyPassword",null),"Close",JOptionPane.ERROR_MESSAGE);
	        
	    }else{
		 try {
                    if (!Roles.FeatureRole.get("Safenet_HSM").isEditionSupported()){
                        throw new Exception("Edition not supported");
                    }
	   		 // The TRIDENT migration is a static method on the same class used for ENTRUST. It
	   		 // takes the URL, user ID, user password and key password in that order.
	   		 MigratePMPEncryptionToEntrustHSMEncryption.migratePMPEncryptionToTridentHSMEncryption(cmapiURL,userID,password,keyPassword);
	        } catch (Exception e) {
                    JOptionPane.showMessageDialog(null,e.getMessage(),"Close",JOptionPane.ERROR_MESSAGE);
	                
	        }
	       
	    }
	   
	}

	// Reached after every branch, including validation errors, and after a combo value matching
	// none of the three constants.
	System.exit(0);
        
    }
    
    /**
     * Ends the process immediately without touching any input.
     */
    protected void closeBtnActionPerformed(java.awt.event.ActionEvent evt) { 
	System.exit(0);
    }
    
    
    /**
     * Any selection other than SAFENET or TRIDENT falls to the else branch and shows the ENTRUST
     * rows, so exactly one group is visible after each call. Hidden fields keep what was typed,
     * but the save handler reads only the group that matches the current selection.
     */
    private void hsmTypeComboActionPerformed(java.awt.event.ActionEvent evt) {
	String hsmtype = hsmSelectCombo.getSelectedItem().toString();
       
        if (SAFENET.equals(hsmtype)){

	    enableSafeNetComponent(true);
	    enableEntrustComponent(false);
	    enableTridentComponent(false);

	}else if(TRIDENT.equals(hsmtype)) {

	    enableSafeNetComponent(false);
	    enableEntrustComponent(false);
	    enableTridentComponent(true);
	    
	} else{
	    enableSafeNetComponent(false);
	    enableEntrustComponent(true);
	    enableTridentComponent(false);
	}
    
    }
    
     /**
      * Forces this button back on because, without a ButtonGroup, clicking an already selected
      * radio button would deselect it. It then locks and clears the softcard inputs, so module
      * mode always submits empty softcard values.
      */
     public void moduleOnlyKeyRadioActionPerformed(java.awt.event.ActionEvent evt) {
    	moduleEncRadio.setSelected(true);
		softcardEncRadio.setSelected(false);
		softcardTextField.setEditable(false);
		passpharseTextField.setEditable(false);
		softcardTextField.setText("");
		passpharseTextField.setText("");
	 }
	 
	/**
	 * Unlocks the softcard inputs and clears them, so every switch between modes starts with empty
	 * fields. Clicking the softcard radio again while it is already selected also wipes what was
	 * typed.
	 */
	public void softcardRadioActionPerformed(java.awt.event.ActionEvent evt) {
	    
		softcardEncRadio.setSelected(true);
		moduleEncRadio.setSelected(false);
		softcardTextField.setEditable(true);
		passpharseTextField.setEditable(true);
		softcardTextField.setText("");
		passpharseTextField.setText("");
	 }
	
	
    /**
     * Shows or hides both SAFENET label and field pairs. hsmTypeComboActionPerformed passes true
     * to exactly one of the three group methods per selection.
     */
    private void enableSafeNetComponent(boolean isSafeNetEnabled){
	 passwordLabel.setVisible(isSafeNetEnabled);
	 passwordField.setVisible(isSafeNetEnabled);
	 slotNumberLabel.setVisible(isSafeNetEnabled);
	 slotNumberTextField.setVisible(isSafeNetEnabled);
  
    }
    
    /**
     * Changes visibility only. The radio selection and field editability set by the radio handlers
     * are kept across hiding and showing.
     */
    private void enableEntrustComponent(boolean isEntrustEnabled){
	
	
	
	protectionLabel.setVisible(isEntrustEnabled);
        protectionRadioPanel.setVisible(isEntrustEnabled);
	softcardNameLabel.setVisible(isEntrustEnabled);
	softcardTextField.setVisible(isEntrustEnabled);
	passphraseLabel.setVisible(isEntrustEnabled);
	passpharseTextField.setVisible(isEntrustEnabled);
    }
    
    /**
     * Shows or hides all eight TRIDENT controls, the same set the constructor hides at startup.
     */
    private void enableTridentComponent(boolean isTridentEnabled){
	
	cmapiURLLabel.setVisible(isTridentEnabled);
	cmapiURLField.setVisible(isTridentEnabled);
        userNameLabel.setVisible(isTridentEnabled);
	userIDField.setVisible(isTridentEnabled);
	userPasswordLabel.setVisible(isTridentEnabled);
	userPasswordField.setVisible(isTridentEnabled);
	keyPasswordLabel.setVisible(isTridentEnabled);
	keyPasswordField.setVisible(isTridentEnabled);
	
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) throws Exception{
        // With a -c argument the whole argument array goes to the console migration tool and no
        // window is created. Otherwise the frame is built and shown on the event dispatch thread,
        // as Swing requires.
        if (isConsoleMode(args)) {
            HSMCryptographyMigrationCLI.start(args);
        } else {
            java.awt.EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    MigratePMPEncryptionToSafeNetHSMEncryptionGUI obj = new MigratePMPEncryptionToSafeNetHSMEncryptionGUI();
                    obj.setVisible(true);
                    // Centering after setVisible works because pack in initComponents has already
                    // fixed the frame size.
                    obj.setLocationRelativeTo(null);
                }
            });
        }
    }
    
    /**
     * Each argument is trimmed before an exact, case-sensitive comparison. For example, {" -c"}
     * gives true, while {"-C"} and {"-cx"} give false. A null or empty array gives false without
     * reaching the stream.
     */
    private static boolean isConsoleMode(String[] args) {
        return (args != null && args.length > 0 && Arrays.stream(args).map(String::trim).anyMatch(given -> "-c".equals(given)));
    }
    
}
