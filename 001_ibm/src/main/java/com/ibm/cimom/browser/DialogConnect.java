/*
 * Modal dialog that collects connection settings in three tabs. Connection holds user, password,
 * host and namespace. Advanced holds port and a Secure checkbox. Classes holds the start class.
 * The constructor builds and centres everything and sizes fonts to the screen width. The caller
 * then calls show, which blocks until Connect hides and disposes the dialog or the window is
 * closed. Closing the window sets windowClosed, and the caller checks this through forcedClose.
 * The getters read the widgets' current text, so they are meant to be called after show returns.
 */
package com.ibm.cimom.browser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

////////////////////////////////////////////////////////////////////////////////
//      DESCRIPTION
//
// Modal dialog that lets the user enter the connection details
// (user, password, host, namespace, port, security and start class)
// for the cim browser.
//

class DialogConnect extends JDialog {

    /**
     * Index of "XML" in the connection-type list and the protocol value DialogBrowser passes in
     * and compares against.
     */
    static int XML = 0;

    /**
     * Vertical gap in pixels between rows; XSPACING below is the horizontal gap around the logo
     * and panel.
     */
    private static int YSPACING = 14;
    private static String FONT_NAME = "Dialog";
    private static int FONT_TYPE = Font.BOLD;
    private static String FIXED_FONT_NAME = "Serif";
    private static int FIXED_FONT_TYPE = Font.BOLD;
    private static int FONT_SIZE = 14;
    
    private static int XSPACING = 20;
    
    /**
     * Input widgets; the getters read them after the dialog closes, so they must outlive dispose.
     */
    JTextField userName, hostName, portNo, nameSpace, classText;
    JPasswordField passWord;
    JCheckBox secure;
    JButton connectButton;
    JComboBox connectList;
    
    /**
     * True only when the window is closed from its frame; pressing Connect leaves it false.
     */
    boolean windowClosed = false;

    boolean localOnly=false;
    boolean useRMI=true;

    public boolean forcedClose() {
        return windowClosed;
    }

    public String getHostName() {
        return hostName.getText();
    }

    /**
     * Parses the port text; empty or non-numeric text throws NumberFormatException to the caller.
     */
    public int getPortNo() {
        return new Integer(portNo.getText()).intValue();
    }

    /**
     * Returns XML whatever item is selected in connectList.
     */
    public int getProtocol() {
        String protocol = (String) connectList.getSelectedItem();
        return XML;
    }

    public boolean getSecure() {
        return secure.isSelected();
    }

    public String getNameSpace() {
        return nameSpace.getText();
    }

    public String getClassText() {
        return classText.getText();
    }
    public String getUserName() {
        return userName.getText();
    }

    /**
     * Builds a String from the password field's character array.
     */
    public String getPassWord() {
        return new String(passWord.getPassword());
    }

    public DialogConnect(Frame frame,  
                         String user, String password,
                         String machineName, String namespace, 
                         int port, int protocol, String cimom,
                         String class_name) {


        // The true argument makes the dialog modal, which is what makes the caller's show block.
        super(frame,"CIMOM Browser", true);

	String port_no = new Integer(port).toString();
	
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

	int fontsize = FONT_SIZE;
	
	// Font size by screen width: 800 or less gives 10, 801 to 1024 gives 12, wider keeps 14; e.g.
	// 1280 gives 14.
	if (d.width <= 800 ) {
	  fontsize =  10;
	} else if (d.width <= 1024 ) {
	  fontsize = 12;		
	}

	// Only null is replaced; null becomes the local host name, or an empty string if the lookup
	// throws, and an empty string passes through unchanged.
	if (machineName == null) {
          try {
	     InetAddress ia = InetAddress.getLocalHost();
	     machineName=ia.getHostName();		
          } catch(Exception e) {
	     machineName="";
	  }
	}

	// A null namespace shows as an empty field.
	if (namespace == null) {
		namespace="";
        }
      
	int default_protocol = DialogConnect.XML;

        JPanel cp = new JPanel();
        cp.setLayout(new BoxLayout(cp,BoxLayout.X_AXIS));

	ImageIcon icon = null;
	// If the class-path lookup or the icon construction throws, icon stays null and the relative
	// file paths below are tried.
	try {
		icon = new ImageIcon (
                                 ClassLoader.getSystemResource("com/ibm/cimom/browser/icons/wbemlogo.jpg")
                                 );
	} catch (Exception e) {
	}	        
	if (icon == null) {
             icon = new ImageIcon ("icons/wbemlogo.jpg");
	}	
	if (icon == null) {
             icon = new ImageIcon ("com/ibm/cimom/browser/icons/wbemlogo.jpg");
	}	
        if (icon != null) {
	     cp.add (new JLabel(icon));
	     cp.add(Box.createRigidArea(new Dimension(XSPACING,0)));
        }
	
	JPanel panel = new JPanel();
	panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
	panel.add(Box.createRigidArea(new Dimension(0,YSPACING)));
	panel.setAlignmentX(0.0f);
        JTabbedPane tabbedPane = new JTabbedPane();
	
        JPanel panel2 = new JPanel();
        panel2.setLayout(new BoxLayout(panel2,BoxLayout.Y_AXIS));
        panel2.setAlignmentX(0.0f);
        JLabel lbl2 = new JLabel("Connection type:");
        lbl2.setFont(new Font(FONT_NAME, FONT_TYPE, fontsize));
	// Preferred width of the "Connection type:" label, used as the fixed size of every row label
	// so the fields line up in one column.
	Dimension lblSize = lbl2.getPreferredSize();
        panel2.add(Box.createRigidArea(new Dimension(0,YSPACING)));

	JPanel panel3 = new JPanel();
	panel3.setLayout(new BoxLayout(panel3,BoxLayout.X_AXIS));
	userName = new JTextField (15);
	userName.setText(user);
	userName.getFont();
	userName.setFont(new Font(FIXED_FONT_NAME, FIXED_FONT_TYPE, fontsize));
	userName.setEditable(true);
	JLabel lbl3 = new JLabel("User Name:");
        lbl3.setFont(new Font(FONT_NAME, FONT_TYPE, fontsize));
	lbl3.setAlignmentX(0.0f);
	panel3.add(lbl3);
	panel3.add(userName);
	// Pinning maximum to preferred size stops BoxLayout from stretching the field across the row.
	userName.setMaximumSize(userName.getPreferredSize());
	userName.setMinimumSize(userName.getPreferredSize());
	lbl3.setMaximumSize(lblSize);
	lbl3.setMinimumSize(lblSize);
	
    	panel3.setAlignmentX(0.0f);        
	panel2.add(panel3);

        panel2.add(Box.createRigidArea(new Dimension(0,YSPACING)));
	
	JPanel panel4 = new JPanel();
	panel4.setLayout(new BoxLayout(panel4,BoxLayout.X_AXIS));
	passWord = new JPasswordField(15);
	passWord.setText(password);
	passWord.getFont();
	passWord.setFont(new Font(FIXED_FONT_NAME, FIXED_FONT_TYPE, fontsize));
	passWord.setEditable(true);
	// Typed password characters display as '*'.
	passWord.setEchoChar('*');
	JLabel lbl = new JLabel("Password:");
        lbl.setFont(new Font(FONT_NAME, FONT_TYPE, fontsize));
	lbl.setAlignmentX(0.0f);
	panel4.add(lbl);
	panel4.add(passWord);
	passWord.setMaximumSize(passWord.getPreferredSize());
	passWord.setMinimumSize(passWord.getPreferredSize());
	lbl.setMaximumSize(lblSize);
	lbl.setMinimumSize(lblSize);
	
    	panel4.setAlignmentX(0.0f);        
	panel2.add(panel4);

        panel2.add(Box.createRigidArea(new Dimension(0,YSPACING)));

        JPanel panel5 = new JPanel();
        panel5.setLayout(new BoxLayout(panel5,BoxLayout.X_AXIS));
        hostName = new JTextField (15);
        hostName.setText(machineName);
	hostName.getFont();
        hostName.setFont(new Font(FIXED_FONT_NAME, FIXED_FONT_TYPE, fontsize));
        hostName.setEditable(true);
        lbl3 = new JLabel("Host Name:");
        lbl3.setFont(new Font(FONT_NAME, FONT_TYPE, fontsize));
        lbl3.setAlignmentX(0.0f);
        panel5.add(lbl3);
        panel5.add(hostName);
        hostName.setMaximumSize(hostName.getPreferredSize());
        hostName.setMinimumSize(hostName.getPreferredSize());
        lbl3.setMaximumSize(lblSize);
        lbl3.setMinimumSize(lblSize);

        panel5.setAlignmentX(0.0f);
        panel2.add(panel5);

        panel2.add(Box.createRigidArea(new Dimension(0,YSPACING)));

	JPanel panel6 = new JPanel();
	panel6.setLayout(new BoxLayout(panel6,BoxLayout.X_AXIS));
	nameSpace = new JTextField (15);
	nameSpace.setText(namespace);
        nameSpace.setFont(new Font(FIXED_FONT_NAME, FIXED_FONT_TYPE, fontsize));
	lbl3 = new JLabel("Name Space:");
        lbl3.setFont(new Font(FONT_NAME, FONT_TYPE, fontsize));
	panel6.add(lbl3);
	panel6.add(nameSpace);
	// Sized from the host field, which has the same 15 columns and font, so both fields match in
	// width.
	nameSpace.setMaximumSize(hostName.getPreferredSize());
	nameSpace.setMinimumSize(hostName.getPreferredSize());
	lbl3.setMaximumSize(lblSize);
	lbl3.setMinimumSize(lblSize);
	
    	panel6.setAlignmentX(0.0f);        
	panel2.add(panel6);

	panel2.add(Box.createRigidArea(new Dimension(0,YSPACING)));
	
	JPanel panel7 = new JPanel();
	// Grid layout for the Advanced tab: row 0 holds the port label and field, row 1 the Secure
	// label and checkbox.
	panel7.setLayout(new GridBagLayout());
	
	tabbedPane.addTab("Connection",null,panel2);

	panel.add(tabbedPane);
	
        panel.add(Box.createRigidArea(new Dimension(0,YSPACING)));
	
	portNo = new JTextField(15);
        portNo.setText(port_no);
	portNo.setFont(new Font(FIXED_FONT_NAME, FIXED_FONT_TYPE, fontsize));
	portNo.setEditable(true);
	JLabel lbl4 = new JLabel("Port :");
        lbl4.setFont(new Font(FONT_NAME, FONT_TYPE, fontsize));
	lbl4.setAlignmentX(0.0f);
	
	// 10 pixels of space on the left and bottom of each grid cell.
	Insets insets = new Insets(0,10,10,0);
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.insets=insets;
	panel7.add(lbl4,gbc);
	
	GridBagConstraints gbc2 = new GridBagConstraints();
	gbc2.gridx = 1;
	gbc2.gridy = 0;
	gbc2.anchor = GridBagConstraints.WEST;
	gbc2.insets=insets;
	panel7.add(portNo,gbc2);
	
	portNo.setMaximumSize(portNo.getPreferredSize());
	portNo.setMinimumSize(portNo.getPreferredSize());
	lbl4.setMaximumSize(lblSize);
	lbl4.setMinimumSize(lblSize);
	
	secure = new JCheckBox();
	// Ticked by default, so DialogBrowser calls setSSL unless the user clears it.
	secure.setSelected(true);
	secure.setEnabled(true);
	JLabel lbl5 = new JLabel("Secure :");
        lbl5.setFont(new Font(FONT_NAME, FONT_TYPE, fontsize));	

	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.insets=insets;
	panel7.add(lbl5,gbc);
	
	gbc2 = new GridBagConstraints();
	gbc2.gridx = 1;
	gbc2.gridy = 1;
	gbc2.insets=insets;
	panel7.add(secure,gbc2);
	
	JPanel panel8 = new JPanel();
	panel8.setLayout(new BoxLayout(panel8,BoxLayout.X_AXIS));
	 // Item order must match the index XML, which selects the default entry below.
	 String items[] = { "XML", "RMI", "LOCAL" };
	connectList = 
             new JComboBox(items);
	connectList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
                String prot = (String)cb.getSelectedItem();

				
			}
	});
	connectList.setFont(new Font(FIXED_FONT_NAME, FIXED_FONT_TYPE, fontsize));
	// Selects items[0], "XML".
	connectList.setSelectedItem(items[default_protocol]);
        connectList.setMaximumSize(connectList.getPreferredSize());
        connectList.setMinimumSize(connectList.getPreferredSize());
	
	lbl2.setMaximumSize(lblSize);
        lbl2.setMinimumSize(lblSize);	
	
	panel7.add(panel8);
	panel7.add(Box.createRigidArea(new Dimension(0,YSPACING)));
	tabbedPane.addTab("Advanced",null,panel7);
	
	JPanel panel9 = new JPanel();
	panel9.setLayout(new BoxLayout(panel9,BoxLayout.Y_AXIS));
	panel9.setAlignmentX(0.0f);

	panel9.add(Box.createRigidArea(new Dimension(0,YSPACING)));
	
	JPanel panel10 = new JPanel();
	panel10.setLayout(new BoxLayout(panel10,BoxLayout.X_AXIS));
	classText = new JTextField(15);
  if (class_name == null) {
       	classText.setText("<none>");
  } else {
       classText.setText(class_name);
  }
	classText.setFont(new Font(FIXED_FONT_NAME, FIXED_FONT_TYPE, fontsize));
	classText.setEditable(true);
	lbl4 = new JLabel("Class :");
      lbl4.setFont(new Font(FONT_NAME, FONT_TYPE, fontsize));
	lbl4.setAlignmentX(0.0f);
	panel10.add(lbl4);
	panel10.add(classText);
	classText.setMaximumSize(portNo.getPreferredSize());
	classText.setMinimumSize(portNo.getPreferredSize());
	lbl4.setMaximumSize(lblSize);
	lbl4.setMinimumSize(lblSize);
	lbl4.setAlignmentX(0.0f);
	panel9.add(panel10);
	panel9.add(Box.createRigidArea(new Dimension(0,YSPACING)));
	tabbedPane.addTab("Classes",null,panel9);
	
        connectButton = new JButton("Connect");
        // Connect hides and disposes the dialog, returning control from show without setting
        // windowClosed; the widgets keep their text for the getters.
        connectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible( false );
                dispose();
            }
        });
	connectButton.setFont(new Font(FONT_NAME, FONT_TYPE, fontsize));

        panel.add(connectButton);
        panel.add(Box.createRigidArea(new Dimension(0,YSPACING)));

	cp.add(panel);
	cp.add(Box.createRigidArea(new Dimension(XSPACING,0)));

        // The logo and form panel sit on the west side of the content pane.
        getContentPane().add(cp,BorderLayout.WEST);
	
	panel2.setMaximumSize(panel2.getPreferredSize());
	panel2.setMinimumSize(panel2.getPreferredSize());

        // pack fixes the size before centring; e.g. a 1024x768 screen and a 400x300 dialog give
        // location (312, 234).
        pack();
        setTitle("Connect to CIMOM");
        Dimension sd = getSize();
        setLocation((d.width - sd.width) / 2, (d.height - sd.height) / 2);

        addWindowListener(new WindowAdapter() {
            // Also ends the modal show, because a JDialog's default close action hides it.
            public void windowClosing(WindowEvent e) {
                windowClosed = true;
            }
        });

        // The size computed by pack is kept fixed.
        setResizable(false);
    }
}
