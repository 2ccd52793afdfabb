/*
 * Shows a setup window that recommends reading a best-practices document before continuing to the
 * database-server change screen. The constructor builds every component and lays them out; the two
 * button listeners drive the only actions. The launch button opens an edition-specific document
 * URL, using the Desktop API on Windows and otherwise the first browser found by probing a fixed
 * list with `which`. The continue button hides this frame and opens PMPChangeDBServerGUI on the
 * event thread. main creates and centres the window on the event dispatch thread.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.LayoutStyle;

public class LaunchBestPractices extends javax.swing.JFrame {

	private static Logger log=Logger.getLogger(LaunchBestPractices.class.getName());

	/** Creates new form LaunchBestPractices */
	public LaunchBestPractices() {
		// Builds, lays out and packs the components, so the frame is sized before anyone shows it.
		initComponents();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		// Components are created first because the listeners and both layouts refer to these
		// fields.
		mainPanel = new javax.swing.JPanel();
		warningMsgLabel = new javax.swing.JLabel();
		launchBtn = new javax.swing.JButton();
		continueBtn = new javax.swing.JButton();
		warningMsg1Label = new javax.swing.JLabel();
		// All visible text comes from this default bundle through getMsg with no arguments.
		ResourceBundle rb=PMPApplicationResourcesUtil.getDefaultResourceBundle();

		// Closing this window exits the whole JVM, not just the frame.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle( PMPApplicationResourcesUtil.getMsg(rb,"java.LaunchBestPractices.Configure_PMP_to_use_MSSQL",null));
		// Kept above other windows and fixed in size.
		setAlwaysOnTop(true);
		setResizable(false);
		warningMsgLabel.setFont(new java.awt.Font("Times New Roman", 0, 12)); // NOI18N
		warningMsgLabel.setText( PMPApplicationResourcesUtil.getMsg(rb,"java.LaunchBestPractices.best_practices_document_help",null));

		launchBtn.setText(PMPApplicationResourcesUtil.getMsg(rb,"java.LaunchBestPractices.Open_the_best_practices_document",null));
		launchBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				launchBtlAction(evt);
			}
		});

		continueBtn.setText(PMPApplicationResourcesUtil.getMsg(rb,"java.LaunchBestPractices.Continue_with_setup",null));
		continueBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				continueBtnAction(evt);
			}
		});

		warningMsg1Label.setFont(new java.awt.Font("Times New Roman", 0, 14)); // NOI18N
		// The icon path is relative to the working directory and built from the product home
		// directory; if the file cannot be read, the label shows no icon.
		String fileName=".."+File.separator+"webapps"+File.separator+ProductUtil.getHomeDirectory()+File.separator+"themes"+File.separator+"passtrix"+File.separator+"images"+File.separator+"warning_personal.gif";
		warningMsg1Label.setIcon(new ImageIcon(fileName));
		// Wrapping the text in html makes the label render it as HTML, so the long message can
		// wrap.
		warningMsg1Label.setText("<html>"+PMPApplicationResourcesUtil.getMsg(rb,"java.LaunchBestPractices.We_Strongly_recommend",null)+"</html>");

		GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
		mainPanel.setLayout(mainPanelLayout);
		// Horizontal: the icon label spans the width (preferred 835, can grow); the buttons sit
		// trailing with an 18-pixel gap; the message label is indented 57 pixels.
		mainPanelLayout.setHorizontalGroup(
				mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(mainPanelLayout.createSequentialGroup()
						.addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(mainPanelLayout.createSequentialGroup()
										.addContainerGap()
										.addComponent(warningMsg1Label, GroupLayout.DEFAULT_SIZE, 835, Short.MAX_VALUE))
										.addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
												.addGroup(mainPanelLayout.createSequentialGroup()
														.addContainerGap()
														.addComponent(launchBtn)
														.addGap(18, 18, 18)
														.addComponent(continueBtn))
														.addGroup(GroupLayout.Alignment.LEADING, mainPanelLayout.createSequentialGroup()
																.addGap(57, 57, 57)
																.addComponent(warningMsgLabel))))
																.addContainerGap())
				);
		// Vertical: the icon label is 36 high, then a 13 gap, the 27-high message, an unrelated
		// gap and both buttons on a shared baseline.
		mainPanelLayout.setVerticalGroup(
				mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(mainPanelLayout.createSequentialGroup()
						.addGap(7, 7, 7)
						.addComponent(warningMsg1Label, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)
						.addGap(13, 13, 13)
						.addComponent(warningMsgLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(continueBtn)
								.addComponent(launchBtn))
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);

		// The content pane holds the panel at its preferred size, with growable trailing gaps.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);

		// Sizes the frame to the preferred sizes; it must come after both layouts are set.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void launchBtlAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_launchBtlAction
		try{
			// The name is lowercased so the "windows" test ignores case; a missing property fails
			// here and is caught below.
			String osName = PasstrixliteUtil.getSystemProperty("os.name");  // No I18N
			osName = osName.toLowerCase();
			String url="";        
			// The edition decides which document is opened.
			if (FeatureEditionMapper.isRAMOnly())
	        	url="https://download.vendor.example/privileged-session-management/images/amp-best-practices-guide.pdf";
			else
	        	url="http://www.vendor.example/products/passwordmanagerpro/password-management-best-practices.pdf";
			// Any OS name containing "windows" uses Desktop.browse; every other OS goes through
			// openURL.
			if (osName.indexOf("windows") != -1 ) {  // No I18N
		        Desktop desktop = java.awt.Desktop.getDesktop();
		        URI uri = new java.net.URI(url);
		        desktop.browse(uri);
			}else {    	    	
				openURL(url);		  
			}		
		}
		catch (Exception ex) {
			// Errors are only printed; the window stays open so the user can still continue.
			ex.printStackTrace();          
		}

	}//GEN-LAST:event_launchBtlAction

	private void continueBtnAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_continueBtnAction

		// The frame is hidden rather than closed, so EXIT_ON_CLOSE does not end the application.
		setVisible(false);
		// The next screen is built on the event dispatch thread after this handler returns.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				PMPChangeDBServerGUI obj=new PMPChangeDBServerGUI();
				obj.setLocationRelativeTo(null);
				obj.setVisible(true);

			}
		});

	}//GEN-LAST:event_continueBtnAction

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		// The window is created on the event dispatch thread, as Swing needs.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				LaunchBestPractices lbp=new LaunchBestPractices();
				lbp.setLocationRelativeTo(null);
				lbp.setVisible(true);
			}
		});
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton continueBtn;
	private javax.swing.JButton launchBtn;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JLabel warningMsgLabel;
	private javax.swing.JLabel warningMsg1Label;
	// End of variables declaration//GEN-END:variables
	
    //This method will open the PDF in linux-GUI
	private static void openURL(String url) {
        // Example: if `which firefox` exits non-zero and `which google-chrome` exits 0, chrome is
        // launched with the URL; if no name resolves, nothing opens and no error is shown.
        try {
			String[] browsers = {"firefox", "google-chrome", "opera", "konqueror", "epiphany", "mozilla", "netscape" };  // No I18N
			String browser = null;
			// The loop stops as soon as a browser is found, so earlier names in the list win.
			for (int count = 0; count < browsers.length && browser == null; count++)
			    if (Runtime.getRuntime().exec(new String[] {"which", browsers[count]}).waitFor() == 0)  // No I18N
			        browser = browsers[count];
			if (browser != null)
				Runtime.getRuntime().exec(new String[] {browser, url});

		}
		catch (Exception e) {
			e.printStackTrace();
		}
    }
}
