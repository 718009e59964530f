/*
 * Opens a Swing window that sends typed command strings to a remote object and shows the replies.
 * The constructor keeps the remote reference, and then jbInit builds the frame and wires the
 * listeners. Pressing the send button, or pressing Enter in the command box, reads the command
 * text and passes it to sendCommand together with the current cluster address held in ip. The
 * result goes to printVector, which puts it at the top of the shared output area, and the command
 * is added to the history list unless it is already there. main looks up the remote object by name
 * and shows the frame.
 */
package com.ibm.SvcCliSimulator.RMI;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.UIManager;

/**
 * RMI Client side user interface
 */
public class RMIUI extends JFrame {
	JPanel contentPane;
	JPanel jPanel1 = new JPanel();
	JLabel inputLabel = new JLabel();
	/**
	 * Editable command box whose list doubles as the command history; new commands go in at index
	 * 0.
	 */
	JComboBox inputArea;
	Vector  aReturnVec = new Vector();
	JScrollPane jScrollPane1 = new JScrollPane();
	/**
	 * Static so that the static printVector can write to it.
	 */
	static JTextArea returnInfo = new JTextArea();
	RMIInterface cmdSender;
	JLabel clusterLabel = new JLabel();
	JComboBox clusterIPBox;
	JTextPane jTextPane1 = new JTextPane();
	/**
	 * Target address sent with every command: it starts as the first cluster entry and is replaced
	 * whenever the cluster box fires an action.
	 */
	String ip;
	JButton sendButton = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	/**
	 * Constructor
	 * @param theRMI RMI interface
	 */
	public RMIUI(RMIInterface theRMI) {
		// Lets processWindowEvent receive window events without a registered listener.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			// Must be set before jbInit, because the listeners created there call cmdSender.
			cmdSender = theRMI;
			jbInit();
		} catch (Exception e) {
			// Build errors are only printed, so the frame may show up partly built.
			e.printStackTrace();
		}
	}
	/**
	 * Component initialization.
	 */
	private void jbInit() throws Exception {
		String [] command = new String [] {"svinfo -x list -o cluster", 
			"svinfo -x list -o node", 
			"svinfo -x list -o mdisk", 
			"svinfo -x list -o vdisk", 
			"svinfo -x list -o io_grp", 
			"svinfo -x list -o host", 
			"svinfo -x list -o mdisk_grp", 
			"svinfo -x list -o flash", 
			"svinfo -x list -o fc_const_grp", 
			"svinfo -x list -o controller"};
		String [] clusterIps =  new String [] {"203.0.113.1", "203.0.113.2"};
		inputArea = new JComboBox(command);
		clusterIPBox = new JComboBox(clusterIps);
		ip = clusterIPBox.getItemAt(0)+"";
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(gridBagLayout2);
		this.setSize(new Dimension(600, 600));
		this.setTitle("Frame Title");
		jPanel1.setOpaque(false);
		jPanel1.setLayout(gridBagLayout1);
		inputLabel.setOpaque(true);
		inputLabel.setText("Enter Command:");
		inputArea.setEditable(true);
		clusterIPBox.setEditable(true);
		returnInfo.setBackground(new Color(224, 208, 204));
		returnInfo.setEditable(false);
		sendButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads the editor text rather than the selected item, so typed text that is not
				// in the list is still sent.
				String theCommand = inputArea.getEditor().getItem()+"";
				try {
					Vector aReturnVec = new Vector(); 
					aReturnVec = cmdSender.sendCommand(ip, theCommand);
					RMIUI.printVector(aReturnVec, theCommand);
					// printVector puts the newest output first, so moving the caret to 0 scrolls
					// it into view.
					returnInfo.setCaretPosition(0);
					if(newCommand(theCommand) == true)
						inputArea.insertItemAt(theCommand,0);
				} catch (Exception ex) {
					// Remote or conversion failures go to standard output, not to the window.
					System.out.println(ex);
				}
			}
		} )	;	
		inputArea.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only Enter in the editor sends the command; picking an item from the list gives
				// a different action command, which is ignored.
				if (e.getActionCommand().equalsIgnoreCase("comboboxedited")) {
					String theCommand = inputArea.getEditor().getItem()+"";
					try {
						aReturnVec = cmdSender.sendCommand(ip, theCommand);
						RMIUI.printVector(aReturnVec, theCommand);
						returnInfo.setCaretPosition(0);
						if(newCommand(theCommand) == true)
							inputArea.insertItemAt(theCommand, 0);
					} catch (Exception ex) {
						System.out.println(ex);
					}
				}
			}
		} )	;	
		clusterIPBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Taken from the editor so that a typed address is used, not only a listed one.
				ip = clusterIPBox.getEditor().getItem()+"";
			}
		} )	;		
		clusterLabel.setText("SelectCluster:");
		jTextPane1.setBackground(SystemColor.activeCaptionBorder);
		jTextPane1.setFont(new java.awt.Font("Monospaced", 1, 20));
		jTextPane1.setForeground(UIManager.getColor("TextField.selectionBackground"));
		jTextPane1.setCaretColor(Color.red);
		jTextPane1.setEditable(false);
		jTextPane1.setText("RMI Client -- Send Remote Commands to Simulator");
		sendButton.setText("Send Command");
		// Rows in jPanel1: 0 is the banner, 1 holds the cluster label, box and send button, 2
		// holds the command label and box, and 3 is the output area spanning three columns.
		jPanel1.add(jScrollPane1, new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(18, 6, 5, 7), 578, 377));
		jPanel1.add(inputLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 7, 0, 0), 6, 9));
		jScrollPane1.getViewport().add(returnInfo, null);
		contentPane.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 2, 3, 3), 0, -1));
		jPanel1.add(inputArea, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 144, 7));
		jPanel1.add(clusterIPBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(14, 0, 25, 0), 196, 8));
		jPanel1.add(jTextPane1, new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15, 0, 0, 0), 25, 26));
		jPanel1.add(clusterLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 26, 0), 11, 15));
		jPanel1.add(sendButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(35, 14, 0, 12), 15, 6));
	}
	/**
	 * Handles window events.
	 */
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			// Closing the window ends the whole JVM.
			System.exit(0);
		}
	}
	/**
	 * Prints vector of strings to the information section of the frame.
	 * @param theVec Vector of strings
	 * @param command Command string corresponding to this information
	 */
	public static void printVector(Vector theVec, String command) {
		String currentText = returnInfo.getText();
		// Example: with current text "A", command "c" and elements "x" and "y", the result is
		// "c\nx\ny\n\n\nA", so the newest block sits on top. Each element is joined by string
		// concatenation, so it goes through toString.
		String returningText = command+"\n";
		for (int i = 0; i < theVec.size(); i++) {
			returningText = returningText + theVec.elementAt(i)+"\n";
		}
		returningText = returningText + "\n\n"+currentText;
		returnInfo.setText(returningText);
	}
	/**
	 * Determines if the command is not yet in the command list (case-insensitive).
	 * @param theCMD command entered
	 * @return True if the entry is new and False if not
	 */
	private boolean newCommand(String theCMD) {
		// Checks every item without stopping early; any case-insensitive match makes the result
		// false.
		boolean newCMD = true;
		for (int i = 0; i < inputArea.getItemCount(); i++) {
		String commandItem = inputArea.getItemAt(i)+"";
			if (commandItem.equalsIgnoreCase(theCMD)) {
				newCMD = false;
		   }
		}
		return newCMD;
	}	
	/**
	 * Starts the console on the remote CLI server that the SVC provider binds.
	 * @param args optional: the RMI name of the server (default //localhost/SVCCLIServer)
	 */
	public static void main(String[] args) throws Exception {
		// Naming.lookup throws if nothing is bound under that name, so main then ends before any
		// window is shown.
		RMIInterface server = (RMIInterface) java.rmi.Naming.lookup(args.length > 0 ? args[0] : "//localhost/SVCCLIServer");
		new RMIUI(server).setVisible(true);
	}
}
