package com.ibm.http;

import com.ibm.cim.CIMEvent;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMListenerMgr;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.cimom.util.Utils;
import com.ibm.net.ssl.KeyManagerFactory;
import com.ibm.net.ssl.SSLContext;
import com.ibm.net.ssl.TrustManagerFactory;
import com.ibm.xml.XMLNode;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Vector;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/**
 * This class is part of the CIMOM.<br>
 * <br>
 * This class operates as the server for indications sent to an<br>
 * HTTP client.<br>
 * <br>
 * Each HTTP POST (or M-POST) request carrying a SIMPLEIND message is<br>
 * answered with a SIMPLERSP/INDICATIONRESPONSE (a SIMPLEEXPREQ export<br>
 * message with a SIMPLEEXPRSP), and the indication is<br>
 * then passed to the registered CIM listeners.<br>
 */

public class HTTPIndServer extends Thread {

    // Constants
    final static String CIMVERSION    = "CIMVERSION";
    final static String DTDVERSION    = "DTDVERSION";
    final static String MSG_ID        = "ID";
    final static String PROTOCOLVERSION = "PROTOCOLVERSION";

    final static String CIMVERSION_VALUE       = "2.0";
    final static String DTDVERSION_VALUE       = "2.0";
    final static String PROTOCOLVERSION_VALUE  = "1.0";

    final static String INDICATION_TYPE      = "TYPE";

    private final int QUEUE_DEPTH = 10;

	/**
	 * Left null and never read in this class; the SSL sockets keep the provider's default enabled
	 * suites.
	 */
	private String[] enabledSuites = null;
    private long tid = 0;
    /**
     * Each response draws its Man namespace number from this counter; the constructor argument is
     * passed as 999.
     */
    private HTTPCounter    globalHeaderNumber = new HTTPCounter(999);
    private HTTPClient     httpclient;
    private boolean        ssl = false;
    private CIMListenerMgr lmgr;
    private HTTPReader  httpReader;
    private OutputStream         os;
    private BufferedOutputStream bos;
    private HTTPWriter  httpWriter;
    private Vector linesToOutput;
    private SSLSocket sslsocket = null;
    private Socket socket;

    private boolean http11   = false;

    /**
     * Stays as the last parsed Content-Length value until the next request's header loop resets it
     * to 0.
     */
    private int contentLength;
    private int lineCount;
    private int outputSize;
    private int serverPort;

    private String line;
    private String protocol;
 
    // Line terminators; the client's unix flag selects which one is written
    static byte[] lineTerm = { 0x0D, 0x0A };   	  // Normal HTTP CRLF

    static byte[] unixLineTerm = { 0x0A }; // single LF

	/**
	 * Constructor
	 * @param httpclient HTTPClient object associated with call.
	 */
	public HTTPIndServer(
        HTTPClient httpclient,
		CIMListenerMgr lmgr,
		int serverPort,
		boolean ssl
	) {
		this.httpclient = httpclient;
		this.lmgr       = lmgr;
		this.serverPort = serverPort;
		this.ssl        = ssl;
        linesToOutput = new Vector();

	}

    /**
     * Start either a secure or standard server.
     */
    public void run() { 
    	// Runs on its own thread so the listener loop never blocks the HTTPClient that started it.
    	httpclient.debugger.Debug("HTTPIndServer: Indication Server started");

		try {
            if(ssl) {
                SecurityServer();
            }
			else {
				StandardServer();
	        }
		}
		catch(Exception e) {
			// possesses no means to log messages, it'll only die
			close();
		}

    	httpclient.debugger.Debug("HTTPIndServer: Indication Server terminated");
	}

    /** 
     * Permits the application of security protocols to the <br>
     * IndicationServer connections.<br>
     */
    private void SecurityServer() throws Exception {
        SSLServerSocket sslserversocket = null;
		try {
			// Create keystore and keyfactory ...
	        char passwd[] = httpclient.getPassword().toCharArray();
			// The file named by getTrustStore serves as both key store and trust store, opened
			// with one password.
			KeyStore ks = KeyStore.getInstance("JKS");
			InputStream is=new FileInputStream(httpclient.getTrustStore());
			ks.load(is, passwd);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("IbmX509");
			kmf.init(ks, passwd);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("IbmX509");
			tmf.init(ks);
			// Initialize context
			SSLContext ctx = SSLContext.getInstance("SSL");
			ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			// Get a ServerSocketFactory
			ServerSocketFactory ssf=ctx.getServerSocketFactory();

			// The returned list is discarded; this call has no effect on which suites the server
			// socket uses.
			ctx.getSocketFactory().getSupportedCipherSuites();
			sslserversocket =(SSLServerSocket) ssf.createServerSocket(serverPort, QUEUE_DEPTH);
			// With no connection for 15 seconds accept throws; the loop catches it and checks for
			// interruption, which keeps the thread stoppable.
			sslserversocket.setSoTimeout(15000); // added to assure we don't wait indefinitely for activity on server socket

			// set for clientAuthentication if required
			if (GlobalParms.clientAuthentication)
				 sslserversocket.setNeedClientAuth(true);
        }
        catch (Exception e) {
			e.printStackTrace();
            // On a setup failure the method returns and run logs termination; no listener is left
            // open.
            return;
        }

        
		//Wait for new connections ...
		while (true) {
			// Accept a new connection
			try {
                // Only one connection is served at a time; the next accept waits until the inner
                // loop throws.
                sslsocket = (SSLSocket) sslserversocket.accept();
				sslsocket.startHandshake();

				// The peer host is fetched and discarded, so this line has no effect.
				sslsocket.getSession().getPeerHost();

				// set up objects for communication
				os = sslsocket.getOutputStream();
				bos = new BufferedOutputStream(os, 8192);
				httpReader = new HTTPReader(sslsocket);

				// Several requests are served on one kept-alive connection; a read, parse or write
				// failure throws and drops out to accept again.
				while(true) {
					// Clears any body left by an earlier request so that outputSize counts only
					// this response.
					purge();
					lineCount = 0;

					// process request
					serverProcess();
				}
			}
			catch (Exception e) {

				close();
				// If thread has been interrupted, it means we have been told to terminate
				Thread.currentThread();
				// Thread.interrupted clears the flag while testing it; an interrupt that arrives
				// during processing ends the loop at the next exception.
				if (Thread.interrupted()) {
					break;
				}
			}
		}
    }
    
    /** 
     * Sets up standard connections to the IndicationServer.<br>
     */
    private void StandardServer() throws Exception {
		ServerSocket serverSocket;
		try {
			serverSocket = new ServerSocket(serverPort, QUEUE_DEPTH);
			serverSocket.setSoTimeout(15000); // added to assure we don't wait indefinitely for activity on server socket
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}

		while (true) {
			// Accept a new connection
			try {
				socket = serverSocket.accept();

				// The address is fetched and discarded, so this line has no effect.
				socket.getInetAddress().getHostAddress();

				// set up objects for communication
				os = socket.getOutputStream();
				bos = new BufferedOutputStream(os, 8192);
				httpReader = new HTTPReader(socket);

				while(true) {
					purge();
	                lineCount = 0;

					// process request
					serverProcess();
				}
			}
			catch (Exception e) {

				close();
				// If thread has been interrupted, it means we have been told to terminate
				Thread.currentThread();
                if (Thread.interrupted()) {
					break;
                }

			}
		}
	}
    
    /**
     * Performs the various server processes associated with <br>
     * IndicationServer port.<br>
     */
    private void serverProcess() throws Exception {
		httpclient.debugger.Debug("** Processing new indication");
		XMLNode xml;

		processHTTP();

		// HTTP message was empty (assume its a Ping - nothing to do)
		if (http11 && contentLength == 0) {
			return;
		}

		try {
            
			httpclient.debugger.Debug("Parsing indication message");
			 
			xml = httpReader.parseRequest();

		}
		catch (Exception e) {
			
			// A parse failure sends no reply, and the same connection goes on to read the next
			// request.
			httpclient.debugger.Debug("Error or time out while parsing message");
			return;
		}

		try {
			/*  Retrieve CIM Element
			 *		<CIM CIMVERSION="2.0" DTDVERSION="2.0">
			 */
			XMLNode cim = xml.mustFindElement (XMLNode.XML_ELEMENT_CIM);
			String cimVersion, dtdVersion;
			// attribute : CIMVERSION
			cimVersion = cim.mustGetAttribute (CIMVERSION);
			// The CIM, MESSAGE and SIMPLEIND checks must pass before any response is written, so a
			// malformed message is never acknowledged.
			if (!cimVersion.equals (CIMVERSION_VALUE))
				throw new CIMException (CIMException.CIM_ERR_INVALID_PARAMETER,
										"Return is for CIMVERSION " + cimVersion);
			// attribute : DTDVERSION
			dtdVersion = cim.mustGetAttribute (DTDVERSION);
			if (!dtdVersion.equals (DTDVERSION_VALUE))
				throw new CIMException (CIMException.CIM_ERR_INVALID_PARAMETER,
										"Return is for DTDVERSION " + dtdVersion);

			/*  Retrieve Message Element
			 *		<MESSAGE ID="..." PROTOCOLVERSION="1.0">
			 */
			XMLNode message = cim.mustChildFindElement (XMLNode.XML_ELEMENT_MESSAGE);
			String msgID, protocolVersion;
			// attribute : ID
			msgID = message.mustGetAttribute (MSG_ID);
		
			// attribute : PROTOCOLVERSION
			protocolVersion = message.mustGetAttribute (PROTOCOLVERSION);
			if (!protocolVersion.equals (PROTOCOLVERSION_VALUE))
				throw new CIMException (CIMException.CIM_ERR_INVALID_PARAMETER,
										"Return is for PROTOCOLVERSION " + protocolVersion);
            
			/*  Retrieve SIMPLEIND Element
			 *      <SIMPLEIND TYPE="...">
			 *  or the export request that the CIMOM's IndicationDeliveryThread sends
			 *      <SIMPLEEXPREQ><EXPMETHODCALL NAME="ExportIndication"><EXPPARAMVALUE NAME="NewIndication">
			 */
	 		XMLNode indication = message.mustGetChild().findElement (XMLNode.XML_ELEMENT_SIMPLEEXPREQ);
    		String type = null;
    		if (indication != null)
    			indication = indication.mustChildFindElement (XMLNode.XML_ELEMENT_EXPMETHODCALL)
    				.mustChildFindElement (XMLNode.XML_ELEMENT_EXPPARAMVALUE);
    		else {
	 			indication = message.mustChildFindElement (XMLNode.XML_ELEMENT_SIMPLEIND);
				// attribute : TYPE
    			type = indication.mustGetAttribute (INDICATION_TYPE);
    		}

			// Retrieve the indication instance element
			XMLNode ireturnvalue = indication.getChild();
			// The first child of SIMPLEIND is taken as the indication instance; its element type
			// is not checked here.
			if (ireturnvalue == null)
				throw new CIMException (CIMException.CIM_ERR_INVALID_PARAMETER, "No XML_ELEMENT_IRETURNVALUE (22)"); 
			// acknowledge the IndicationRequest
			sendIndicationResponse(this, msgID, type);

			// now, process the indication
   
            CIMInstance instance = new CIMInstance(ireturnvalue);
            CIMEvent event = new CIMEvent(instance);
            lmgr.callCIMListeners(event);

            }
			
			catch (Exception e) {
				httpclient.debugger.Debug("Error while processing indication");
				// Every processing failure, including a failed response write, becomes
				// CIMException 107 and ends the current connection.
				throw new CIMException (CIMException.CIM_ERR_INDICATION_ERROR);
			}
    		
    		httpclient.debugger.Debug("** Processing indication complete");
        }

    /**
     * Analyzes HTTP header information.<br>
     */    
    private void processHTTP() throws Exception {

		String[] arr;

		ignoreLines(this);
		// The request line must split into exactly three tokens, for example "POST /cimom
		// HTTP/1.1", or a 400 HTTPException is thrown.
		arr = Utils.splitStr(line);

		// 3 token interpretation
		if(arr.length == 3) {

			protocol = arr[2];

			if( (!protocol.equalsIgnoreCase("HTTP/1.0")) && (!protocol.equalsIgnoreCase("HTTP/1.1")) ) {
				throw new HTTPException("HTTP_ERR_ILLEGALRESPONSE",400);
			}

			// Accept either an M-POST or a POST request
			if( (!arr[0].equalsIgnoreCase("M-POST")) && (!arr[0].equalsIgnoreCase("POST")) ) {
				throw new HTTPException("HTTP_ERR_UNKNOWN",400);
			}

			// Check client protocol
			if (protocol.equalsIgnoreCase("HTTP/1.1")) {
				http11 = true;
			}

	        // Read the remaining headers up to the blank line
			contentLength = 0;
	        while(true){

		        line = readLine(this);
				// A null from readLine ends the headers the same way a blank line does, which
				// covers end of stream.
				if(line == null || line.length() == 0) break;

				int off = line.indexOf(": ");
				if(off != -1) {
					// check for Content-Length header
					String header = line.substring(0,off);
					// Any header name containing "content-length" matches, in any case. A value
					// that is not a number throws NumberFormatException out of processHTTP.
					if(header.toLowerCase().indexOf("content-length") != -1) {
						String value = line.substring(off+2);
				        contentLength = (new Integer(value)).intValue();
						httpReader.setContentLength(value, contentLength);
					}
				}
		    }

			return;
		}
		// any other request line is rejected
		else {
			httpclient.debugger.Debug("TransactionThread: SC_BAD_REQUEST");
			throw new HTTPException("HTTP_ERR_UNKNOWN",400);
		}
	}

    /**
     * Handles closure of socket associated with IndicationServer.<br>
     */   
    private void close() {
		try {
			// close socket
			if (ssl)
			{
				// Throws NullPointerException before any connection is accepted; the empty catch
				// absorbs it.
				sslsocket.close();
	        }
			else {
				socket.close();
			}
        }
		catch (Exception e2) {
        }
    }

    /**
     * Skips blank lines and stores the first non-blank line (the request line).<br>
     */  
    private static void ignoreLines(HTTPIndServer server) throws IOException {
        do {
            server.line = server.httpReader.readLine(server.httpReader.in);
    		server.httpclient.debugger.Debug("->" + server.line );
    		if (server.line == null)
    			throw new IOException("end of stream");
        }
		while(server.line.length() == 0);
    }

    /**
     * Reads HTTP header contents.<br>
     */  
    private static String readLine(HTTPIndServer server) throws IOException {
        String line = server.httpReader.readLine(server.httpReader.in);
    	server.httpclient.debugger.Debug("->"+line);
    	return line;
    }

    /**
     * Writes one line followed by the line terminator.<br>
     */  
    private static void writeLine(HTTPIndServer server, String message) throws CIMException {
		try {
			server.lineCount++;
			server.httpclient.debugger.Debug("<-"+server.lineCount+":"+message);
			server.bos.write(message.getBytes());
			// The terminator is chosen by the client's unix flag, and println must count the same
			// number of bytes.
			if (!server.httpclient.unix)
				server.bos.write(lineTerm);
			else
				server.bos.write(unixLineTerm);
		}
		catch (Exception e) {
			e.printStackTrace();
			server.close();
			throw new CIMException(CIMException.CIM_ERR_FAIL_TO_WRITE_TO_CIMOM);
		}
    }

    /**
     * Writes a blank line.<br>
     */  
    private static void writeLine(HTTPIndServer server) throws CIMException {
		try {
			server.lineCount++;
			server.httpclient.debugger.Debug("<-"+server.lineCount+":"+" blank");
			if (!server.httpclient.unix)
				server.bos.write(lineTerm);
			else
				server.bos.write(unixLineTerm);
        }
		catch (Exception e) {
			e.printStackTrace();
			server.close();
			throw new CIMException(CIMException.CIM_ERR_FAIL_TO_WRITE_TO_CIMOM);
		}
    }

	// ************************************************************
	// Sends the IndicationResponse (CIM-XML)
	// ************************************************************
	private static void sendIndicationResponse(HTTPIndServer server, String msgId, String type) throws Exception {

		// make up a MAN address, increment to count
		int manNumber = server.globalHeaderNumber.getCounter();
		// The value is split into tens and units and joined again, so, for example, 42 gives "42"
		// and 7 gives "07".
		int manNumberUnit = manNumber%10;
		int manNumberTen = (manNumber/10);
		// This prefix must match the ns value on the Man line, because it names the CIMOperation
		// and CIMProtocolVersion headers.
		String manAddr = "" + manNumberTen + manNumberUnit;

		// write out entire HTTP packet body to Vector
		println(server, "<?xml version=\"1.0\" ?>");
		println(server, "<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">");
		// msgId and type are placed into the XML as they are, with no escaping.
		println(server, "<MESSAGE ID=\"" +
			msgId +
			"\" PROTOCOLVERSION=\"1.0\">");
		if (type == null)
			println(server, "<SIMPLEEXPRSP><EXPMETHODRESPONSE NAME=\"ExportIndication\">" +
				"</EXPMETHODRESPONSE></SIMPLEEXPRSP></MESSAGE></CIM>");
		else
			println(server, "<SIMPLERSP><INDICATIONRESPONSE TYPE=\"" + type + "\">" +
				"</INDICATIONRESPONSE></SIMPLERSP></MESSAGE></CIM>");

		// write HTTP head and content to socket
		writeLine(server,"HTTP/1.1 200 OK");
		writeLine(server,"Content-type: application/xml; charset=\"utf-8\"");
		writeLine(server,"Content-length: "+server.outputSize);
		writeLine(server,"Ext:");
		writeLine(server,"Cache-Control: no-cache");
		writeLine(server,"Man: http://www.dmtf.org/cim/mapping/http/v1.0;ns="+manAddr);
		writeLine(server,manAddr+"-CIMOperation: IndicationResponse");
		writeLine(server,manAddr+"-CIMProtocolVersion: 1.0");
		// The blank line separates the headers from the body; without it the client would read the
		// XML as headers.
		writeLine(server);					          // blank needed

		for(int k=0; k < server.linesToOutput.size(); k++) {
			writeLine(server,(String)(server.linesToOutput.elementAt(k)));
		}
		// Clearing the queue here lets the next response start from zero even before purge runs.
		server.linesToOutput.removeAllElements();
		server.outputSize = 0;
		try {
			server.bos.flush();
		}
		catch (Exception e) {
			// assume socket closed.
		}
	}

   /**
     * Clears the pending response body.<br>
     */  
	public void purge() {
		outputSize = 0;
		linesToOutput.removeAllElements();
	}

	/**
	 * Queues a body line and adds its length, including the line terminator, to the content length.
	 */
	public static void println(HTTPIndServer server, String message) {
		server.linesToOutput.addElement(message);
		// Counts the bytes that writeLine sends with getBytes, plus 1 for LF, and 1 more for CR on
		// non-unix. For example, "abc" counts as 5 with CRLF.
		server.outputSize = server.outputSize + message.getBytes().length + 1;
		if (!server.httpclient.unix)
			server.outputSize++;
	}
}
