/*
 * Runs the CIM browser's connect loop: it takes optional command-line connection values, shows a
 * modal DialogConnect prefilled with them, and builds a CIMNameSpace and CIMClient from what the
 * user entered. While connecting, a small progress window is shown. Once connected, a background
 * thread animates its bar until keepRunning is cleared. The class passes itself to CBROWTree as
 * the DialogStatus sink, so setStatus writes into that window's third label. If the tree cannot be
 * built, one retry goes over HTTP 1.0 without authentication. If that also fails, the user is
 * prompted again with a fresh owner frame.
 */
package com.ibm.cimom.browser;

import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMNameSpace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.net.InetAddress;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

/**
* Entry point of the CIM browser: asks for the connection details,
* connects to the CIMOM and opens the class tree.
*/
public class DialogBrowser extends Frame implements DialogStatus {

	/**
	 * Progress window; null whenever none is showing, and every disposal resets it to null so
	 * later checks skip it.
	 */
	private JFrame connectFrame = null;
	JLabel lbl1,lbl2,lbl3;
	String hostName;
	int    cPort;
	JProgressBar pbar;
	/**
	 * Loop flag for the progress animation thread; set false to stop it, and the thread sets it
	 * back to true on exit so the next connection's animation runs.
	 */
	boolean keepRunning=true;
		
	/**
	 * Builds and centres the progress window; a null or empty host is replaced by the local host
	 * name, and if that lookup throws the host is left as given; hostName and cPort are kept for
	 * setConnected.
	 */
	private void createConnectFrame(String host,String namespace,int port) {
		connectFrame = new JFrame("Connecting...");
		JPanel p = new JPanel();
		cPort = port;
		if ((host == null)||(host.equals(""))) {
			try {
				InetAddress ia = InetAddress.getLocalHost();
				host=ia.getHostName();
			} catch(Exception e) {
			}			  
		}
		hostName = host;
		p.setLayout(new BoxLayout(p,BoxLayout.Y_AXIS));
		p.add(new JLabel(" "));
		lbl1 = new JLabel("Connecting to host:"+hostName+":"+port);
		lbl1.setFont(new Font("SansSerif", Font.BOLD, 14));
		lbl1.setForeground(Color.black);		
		p.add(lbl1);
		p.add(new JLabel(" "));
		lbl2 = new JLabel("Namespace :"+namespace);
		lbl2.setFont(new Font("SansSerif", Font.BOLD, 14));
		lbl2.setForeground(Color.black);
		p.add(lbl2);
		p.add(new JLabel(" "));
		lbl3 = new JLabel("");		
		lbl3.setFont(new Font("SansSerif", Font.BOLD, 14));
		lbl3.setForeground(Color.black);
		p.add(lbl3);
		// Bar range 0..100, hidden until setConnected shows it.
		pbar = new JProgressBar(0,100);
		pbar.setValue(0);
		pbar.setAlignmentX(0.0f);
		p.add(pbar);
		pbar.setVisible(false);		
		connectFrame.getContentPane().add("Center",p);
		connectFrame.setSize(400,150);
		Dimension d=Toolkit.getDefaultToolkit().getScreenSize();
		Dimension d2 = connectFrame.getSize();
		// Centres the window, e.g. a 1280x1024 screen and a 400x150 frame give location (440,
		// 437).
		connectFrame.setLocation((d.width - d2.width) / 2, (d.height - d2.height) / 2);
		connectFrame.setVisible(true);
	}	

	/**
	 * Needs createConnectFrame to have run first, since it uses lbl1, pbar and connectFrame.
	 */
	private void setConnected() {
		lbl1.setText("Connected to host:"+hostName+":"+cPort);
		connectFrame.setTitle("Connected - downloading");
		pbar.setVisible(true);
		// Counter steps by 2 every 300 ms through 0,2,...,100 and wraps to 0 at 102, so one sweep
		// is 51 updates, about 15 seconds; it shows activity, not real progress.
		Runnable update = new Runnable() {
                           public void run() {				
				int counter = 0;				
				while (keepRunning) {				
					try {				
						Thread.sleep(300);							       
					} catch (Exception e) {
					}	
					pbar.setValue(counter);
					counter+=2;
					if (counter > 100) {
						counter=0;
					} 
				}
			keepRunning = true;
		    }
		};	
		new Thread(update).start();			
	}

	/**
	 * DialogStatus callback; e.g. (40, "classes") shows "40% complete : classes"; lbl3 exists only
	 * after createConnectFrame.
	 */
	public void setStatus(int status,String statusMsg) {
		lbl3.setText(status+"% complete : "+statusMsg);
	}
	
	public void setStatus(String statusMsg) {
		lbl3.setText(statusMsg);
	}

        /**
         * Defaults are port 5989 and namespace \root\ibm; later passes reuse whatever the previous
         * dialog returned.
         */
        void start(String[] argv) {
            String ip_addr    = "";
            int    port       = 5989;
            String namespace  = "\\root\\ibm";
            int    service    = DialogConnect.XML;
            String cimom     = "/cimom";
            String class_name = null;
            String userName   = "";
            String passWord   = "";

	    // Null argv keeps the defaults; exactly five arguments replace them; any other count, or a
	    // non-numeric port, prints usage and carries on, keeping any values assigned before the
	    // failure.
	    if (argv != null) {
	    	boolean error = false;
		if (argv.length == 5) {
		   try {
		      ip_addr    = argv[0];
		      namespace  = argv[1]; 
		      port = Integer.valueOf(argv[2]).intValue(); 
		      userName   = argv[3]; 
		      passWord   = argv[4];
		      
		   } catch (NumberFormatException e) {
		      error = true;
		   }
		} else {
		   error = true;
		} 
		if (error) {
		   System.out.println("Usage: Either don't specify anything");
                   System.out.println("Or specify 5 parameters in this order");
                   System.out.println("IP");
                   System.out.println("Namespace");
                   System.out.println("Port");
                   System.out.println("Username");
                   System.out.println("Password");
		}
	    }
	
            // Outer loop is re-entered only when both connection attempts fail; each pass makes a
            // new owner frame of 405x305 plus its insets.
            while (true) {
	        Frame frame = new Frame("CIM Browser");    
		frame.setSize (
			frame.getInsets().left +
			frame.getInsets().right  +
			400+5, 
			
			frame.getInsets().top +
			frame.getInsets().bottom +
			300+5);
							
                while (true) {
	            DialogConnect dlg = new DialogConnect(
	                                    frame,
	                                    userName,
	                                    passWord,
	                                    ip_addr,
	                                    namespace,
	                                    port,
	                                    service,
	                                    cimom,
	                                    class_name);
	            // The dialog is modal, so this blocks until Connect is pressed or the window is
	            // closed.
	            dlg.show();
	            if (dlg.forcedClose()) {
		        System.exit(0);
		    }
	            CIMNameSpace ns = null;
	            CIMClient cc = null;
	            try {
			
			// getPortNo throws NumberFormatException on non-numeric text; the catch below then
			// re-prompts with the values read so far.
			ip_addr   = dlg.getHostName();
			namespace = dlg.getNameSpace();
			port      = dlg.getPortNo();
	        	

                        class_name = dlg.getClassText();
                        userName   = dlg.getUserName();
                        passWord   = dlg.getPassWord();

			String serviceName=ip_addr;			
			ns = new CIMNameSpace(
			                        ip_addr,
				                    namespace
			);
			if (dlg.getSecure()) {
				ns.setSSL();
			}
			ns.setPort(port);			
			// Digest authentication and server authentication are set for the first attempt; SSL
			// only when the Secure box is ticked.
			ns.setDigest();
			ns.setServerAuthentication(true);						
			createConnectFrame(ip_addr,namespace,port);			
			cc = new CIMClient(ns,userName,passWord);
			if (service == DialogConnect.XML) {
			}
	        } catch (Exception e) {
	    		// Any failure building the namespace or client disposes the progress window and
	    		// shows the dialog again.
	    		e.printStackTrace();
			if (connectFrame != null) {
			   connectFrame.dispose();
			   connectFrame=null;
			}			
			continue;
	        }
		    
	        if (connectFrame != null) {   			
			setConnected();
		}        	
                if (class_name != null) {
                    if (class_name.equals("<none>")) {
                        class_name = null;
                    }
                }
                try {
                    new CBROWTree(cc,ns, this,class_name);
               } catch (CIMException e) {
        	       try {			
			    // retry over HTTP 1.0 without authentication
			    CIMNameSpace ns1 = new CIMNameSpace(ip_addr,namespace,true);
			    // The fallback namespace is built with an extra true argument and HTTP 1.0, with
			    // authentication turned off.
			    ns1.setHttp10();
		            ns1.setPort(port);
	
			    ns1.setAuthentication(false);
	        	    ns1.setServerAuthentication(true);
			
                            cc = new CIMClient(ns1,userName,passWord);
	        	    new CBROWTree(cc,ns1, this,class_name);
		       } catch (Exception e2) {
		       	    // Stops the animation before the error is reported.
		       	    keepRunning=false;		    
			    if (connectFrame != null) {
	    	    		// The message is chosen from the first exception e, not e2; the word must
	    	    		// appear after its first character to match.
	    	    		if (e.toString().toLowerCase().indexOf("authorization") > 0) {
	    				CBROW.cimErrorMsg(connectFrame,"Failed to gain authorization, please try again");
	    			} else {	    					
	    			    CBROW.cimErrorMsg(connectFrame,"Failed to complete connection",e);
	    			}			    
			        connectFrame.dispose();
			        connectFrame=null;			        
			    }
			    // Leaves the inner loop, so the outer loop builds a new frame and prompts again.
			    break;
			}
                }
                // Success path: stop the animation, close the progress window and end start.
                keepRunning=false;
                if (connectFrame != null) {
     	            connectFrame.dispose();
	            connectFrame=null;
                }                
                return;
            }
            }
        }
        static public void main(String[] Argv) {
            try {
                // If this look and feel cannot be loaded, the default stays in effect.
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            }
            catch (Exception e) {
            }

            
            new DialogBrowser().start(Argv);
            return;
        }
}
