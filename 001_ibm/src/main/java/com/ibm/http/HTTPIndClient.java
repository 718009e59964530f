package com.ibm.http;

import com.ibm.cim.CIMException;
import com.ibm.cimom.tools.SecurityProvider;
import com.ibm.cimom.util.Debugger;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.cimom.util.Utils;
import com.ibm.jsse.IBMJSSEProvider;
import com.ibm.net.ssl.KeyManagerFactory;
import com.ibm.net.ssl.SSLContext;
import com.ibm.net.ssl.TrustManager;
import com.ibm.net.ssl.TrustManagerFactory;
import com.ibm.xml.XMLNode;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Security;
import java.util.Vector;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A minimal HTTP client that connects to a server and sends CIM requests.
 */
public class HTTPIndClient implements HTTPOutput {

    private static String parmFile = "cimom.properties";
    
    private static HTTPCounter globalHeaderNumber;  //used to generate HTTP request
    private SecurityProvider sp;
    private Vector          linesToOutput;          //holds lines to print before sending them.
    private int             outputSize;            //used to hold "Content-length" in HTTP header.
    private String          serverHost;
    private int             serverPort;
    private String          clientHost;
    private byte[]          inputBuf;
    private byte[]          copyBuffer;
    private Debugger        debugger;
    private GlobalParms     globalParms;
    private boolean         unix =  false;          //is the platform Unix?
    private int             contentLength;
    private int             lineCount;
    private InputStream     is = null;              //used to read from server.
    private OutputStream    os = null;              //used to write to server.
    private BufferedOutputStream bos = null;        //buffered writing
    private Socket          server = null;
    private SSLSocket       secureServer = null;
    private SSLContext    	sslContext = null;
    private SSLSocketFactory factory = null;
    private String          line;
    private int             bufSize;
    private int             bufPos;
    private String          methodName = null;
    private String          objectPath = null;
    private boolean         closeConnection;
    private HTTPReader      httpReader;
    private String          protocol = null;        //"https" or "http", null: as GlobalParms.indicationHTTP
    
    static byte[] lineTerm = {
        13, 10
    };
    static byte[] unixLineTerm = {
        10
    };

    /**
	 * Method HTTPIndClient.
	 * @param serverHost host to connect too
     * @param serverPort port to connect too
	 */
    public HTTPIndClient (String serverHost, int serverPort) {

        this.serverHost     = serverHost;
        this.serverPort     = serverPort;
        globalParms         = new GlobalParms(parmFile);
        debugger            = new Debugger(GlobalParms.rootDir, GlobalParms.debugFile, GlobalParms.logOnly);
        if (GlobalParms.debug) {
           debugger.activate();
        }
        linesToOutput       = new Vector();
        outputSize          = 0;
        // The counter is static but is created again by every constructor, so each new client
        // restarts the shared sequence.
        globalHeaderNumber  = new HTTPCounter(999);
        try {
            clientHost = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {    
                clientHost = "localhost";
        }
        inputBuf = new byte[8192];
        copyBuffer = new byte[8192];

        //determine the platform.

        String platformStr = System.getProperty("os.name");

        // Any os.name that does not start with "Windows" is treated as Unix. This choice sets both
        // the line terminator and the Content-length arithmetic.
        if (platformStr.length() >= 7 && platformStr.substring(0, 7).equalsIgnoreCase("Windows")) {
            debugger.Debug("HTTPIndClient: Platform is Windows");
        } else {
            unix = true;
            debugger.Debug("HTTPIndClient: Platform is Unix");
        }

     }

    /**
     * @param protocol "https" for a secure connection, another value for a plain one
     */
    public HTTPIndClient (String serverHost, int serverPort, String protocol) {
        this(serverHost, serverPort);
        this.protocol = protocol;
    }

	public void startClient() throws CIMException{
		
		sp = new SecurityProvider();
		
		// -1 means no port was given, and the port then comes from the properties file. parseInt
		// throws NumberFormatException if that value is not numeric.
		if (serverPort == -1) { // if a port was not specified use port from properties file
            serverPort = Integer.parseInt(GlobalParms.indicationPort);
        }
        
		// Connect to server.
        boolean secure = (protocol != null) ? protocol.equalsIgnoreCase("https") : (GlobalParms.indicationHTTP == false);
        if(secure)
        	secureConnect(serverHost, serverPort, sp.getTrustStore(), sp.getPassWord());
        else
        	connect(serverHost, serverPort);
        	
        debugger.Debug("HTTPIndClient: Successfully connected to " + clientHost );
	}
    
    /**
     * @param cimRequest Request to send to the chosen machine
     * @return XML response off the chosen machine
     */
    public XMLNode sendRequest(String cimRequest) throws CIMException {
    	return sendRequest(cimRequest, false);
    }

    private XMLNode sendRequest(String request, boolean isSecured) throws CIMException {

           	try {
                if (request != null) {
                    println(request);
                }
                // The message is always closed here, so callers send only the inner XML after
                // makeHeader; a null request sends just the closing tags.
                println("</MESSAGE></CIM>");                 //end the XML packet.
                debugger.Debug("** Sending request to client");
                // Every failure path closes the connection before mapping the error to a
                // CIMException code. Code 2 means an HTTP-level error, and 1 means any other
                // error.
                flush();
            } catch (Exception e) {
                debugger.Debug("CIMException occurred");
                close();
                throw new CIMException(CIMException.CIM_ERR_FAILED);
            }
            try {
                debugger.Debug("** Processing response");
                processHTTP();                             //get the HTTP header
            } catch (HTTPException hte) {
                debugger.Debug("HTTPException occurred" + hte.toString());
                close();
                throw new CIMException(CIMException.CIM_ERR_ACCESS_DENIED);
            } catch (Exception e) {
                debugger.Debug("CIMException occurred");
                close();
                throw new CIMException(CIMException.CIM_ERR_FAILED);
            }

            XMLNode returnNode=null;
            try {
                debugger.Debug("Parsing response");
                returnNode = httpReader.parseRequest();
            } catch (Exception e) {
                e.printStackTrace();
                debugger.Debug("CIMException occurred");
                close();
                throw new CIMException(CIMException.CIM_ERR_FAILED);
            }
           return returnNode;
           
       }


    /**
     * Read the HTTP headers from the server and parse them for required info.
     */
    private void processHTTP() throws Exception {

        closeConnection = false;
        bufSize = 0;                     //buffer size and position in buffer.
        bufPos  = 0;
        lineCount  = 0;                  //line count for debug messages.
        // The first non-empty line is taken as the status line, so blank lines in front of it are
        // allowed.
        ignoreLines();                   //skip leading blank lines

        String[] headerFields;
        headerFields = Utils.splitStr(line);  //split the header line and verify that protocol is correct.

        // The status line has to split into exactly three fields. A reason phrase with spaces
        // gives more fields and falls through to HTTP_ERR_UNKNOWN.
        if (headerFields.length == 3) {
            String httpVersion = headerFields[0];
            if (httpVersion.equalsIgnoreCase("HTTP/1.0") || httpVersion.equalsIgnoreCase("HTTP/1.1")) {
            } else {
                throw new HTTPException("HTTP_ERR_ILLEGALRESPONSE", HttpURLConnection.HTTP_BAD_REQUEST);
            }

            // A 401 is rejected only when the reason text is exactly "Unauthorized". Other status
            // codes, including error codes, are accepted and the headers are read.
            if (headerFields[1].equals("401") && headerFields[2].equalsIgnoreCase("Unauthorized")) {
                throw new HTTPException("HTTP_ERR_AUTHENTICATE", HttpURLConnection.HTTP_NOT_ACCEPTABLE);
            }

            contentLength = 0;


            while (true) {              //read HTTP headers here.

                line = readLine();

                // Headers end at the first empty line, or at end of stream, which returns null.
                if (line == null || line.length() == 0) {     //end of HTTP headers
                    break;
                }
                // Header names are matched by substring after lowercasing. A header whose name
                // only contains "content-length" or "connection" is also picked up.
                int semiCol = line.indexOf(": ");                 //header name and value are separated by ": "
                if (semiCol != -1) {
                    String hdrName  = line.substring(0, semiCol).toLowerCase();
                    String hdrValue = line.substring(semiCol+2);

                    if (hdrName.indexOf("content-length") != -1) {
                        // A Content-length value that is not numeric throws NumberFormatException,
                        // which sendRequest reports as CIMException(1).
                        contentLength    = new Integer(line.substring(semiCol+2)).intValue();
                        httpReader.setContentLength(hdrValue, contentLength);
						
                    } else if (hdrName.indexOf("connection")   != -1) {
                        // Any Connection value containing "close" sets closeConnection, which is
                        // reset for each response.
                        if (line.substring(semiCol+2).indexOf("close") != -1) {
                            closeConnection = true;
                        }
                    }
                    
                }
            }
            return;

        }
		//catch-all here
        debugger.Debug("HTTPClient: SC_NOT_ACCEPTABLE");
        throw new HTTPException("HTTP_ERR_UNKNOWN", HttpURLConnection.HTTP_NOT_ACCEPTABLE);
    }

	/**
	 * Method ignoreLines.
	 * Skip input lines that are empty.
	 */
    public void ignoreLines() throws IOException {
        do {
            lineCount++;
            line = readLine();
            debugger.Debug("->"+lineCount+":"+line);
            if (line == null) {
                throw new IOException("End of stream before response line");
            }

        } while (line.length() == 0);
    }

    /**
	 * Method makeHeader.
	 * @param  messageID Id for the message
	 */
    public void makeHeader(String messageID) {
        println(HTTPWriter.XML_CIM_HEADER1);
        println(HTTPWriter.XML_CIM_HEADER2);
        println("<MESSAGE ID=\"" + messageID + "\" PROTOCOLVERSION=\"1.0\">");
    }
    
    /**
	 * Method connect.
	 * Method connect(host, port).
	 * Connect to server, set up InputStream and OutputStream.
	 * @param host
	 * @param port
	 */
    private void connect(String host, int port) throws CIMException {

        if (host == null) {
            throw new CIMException(CIMException.CIM_ERR_SERVER_NOT_SPECIFIED);
        }
        try {
            server = new Socket(host, port);
            // httpReader must exist before any read. readLine and processHTTP rely on it, so
            // startClient must run before sendRequest.
            httpReader = new HTTPReader(server);
            os = server.getOutputStream();
            is = server.getInputStream();
            bos = new BufferedOutputStream(os, 8192);
        } catch (ConnectException ce) {
            throw new CIMException(CIMException.CIM_ERR_CONNECTION_FAILURE);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CIMException(CIMException.CIM_ERR_CONNECTION_FAILURE);
        }
    }
    
     /**
     * Method secureConnect.
     * Method connect(host, port, trustStorePath, password).
     * Connect to server using SSL, 
     * set up InputStream and OutputStream.
     * @param host
     * @param port
     * @param trustStorePath file that holds trusted certificates
     * @param password to access the trust store
     */
    private void secureConnect(String host, int port, String trustStorePath, String password) throws CIMException{
    	if (host == null) {
	       throw new CIMException(CIMException.CIM_ERR_SERVER_NOT_SPECIFIED);
    	}
    	Security.addProvider (new IBMJSSEProvider());
    	// This sets a JVM-wide system property, which affects every SSL user in the process, not
    	// just this client.
    	System.setProperty("javax.net.ssl.trustStore", trustStorePath);
    	
    	try{
            char[] passChars = password.toCharArray();
            //load the certificates in the TrustStore file
            KeyStore ks = KeyStore.getInstance("JKS");
            // The same JKS file serves as both the key store and the trust store, opened with a
            // single password. The input stream is not closed here.
            ks.load(new FileInputStream(trustStorePath), passChars);
            //Set up Key Manager factory to use the RSA key.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("IbmX509");
            kmf.init(ks, passChars);
            //Set up Trust manager factory to use the RSA key
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("IbmX509");
            tmf.init(ks);
            //Get a reference to a trust manager
            TrustManager[] trust = tmf.getTrustManagers();
            //Set up the SSL security context
            sslContext = SSLContext.getInstance("TLS");
            //Initialize SSL context
            sslContext.init(kmf.getKeyManagers(), trust, null);
            //Fetch a reference to the SSL socket factory
            factory = sslContext.getSocketFactory();
    	
    		//a factory is used because SSL authentication needs to occur
    		secureServer = (SSLSocket)factory.createSocket(host,port);
    		httpReader = new HTTPReader(secureServer);
    		// The handshake is started explicitly so that certificate failures show up here as
    		// CIMException(104) and not on the first write.
    		secureServer.startHandshake();
    		secureServer.getSession();
    		os = secureServer.getOutputStream();
            is = secureServer.getInputStream();
            bos = new BufferedOutputStream(os, 8192);
    		
    	} catch (ConnectException ce) {
    		throw new CIMException(CIMException.CIM_ERR_CONNECTION_FAILURE);
    	} catch (Exception e) {
    		throw new CIMException(CIMException.CIM_ERR_CONNECTION_FAILURE);
    	}
    }

    /**
	 * Method close.
	 * disconnect from server
	 */
    public void close() {
        // Each resource is closed in its own try block, so a null or already-closed stream does
        // not stop the sockets from closing. Only one of server or secureServer is ever set, so
        // the other close throws and is ignored.
        try {
            is.close();  //close the streams and the server
            os.close();
        } catch (Exception e) {}      //ignore everything.
        try {
            server.close();
        } catch (Exception e) {}
        try{
        	secureServer.close();
        } catch(Exception e){}	
        
        debugger.Debug("HTTPIndClient: Disconnecting from " + serverHost);
    }

    /**
	 * Method writeLine.
	 * Print a line to server.
	 * @param text
	 * @throws CIMException
	 */
    public void writeLine(String text) throws CIMException {

        try {
            lineCount++;
            debugger.Debug("<-"+lineCount+":"+text);
            bos.write(text.getBytes());
            if (!unix) {
                bos.write(lineTerm);
            } else {
                bos.write(unixLineTerm);
            }
        } catch (Exception e) {       //close the connection and report a write error
            // After a write failure the connection is closed, so later writes on this client will
            // fail as well.
            try {
                close();
            } catch (Exception e1) {}

            throw new CIMException(CIMException.CIM_ERR_FAIL_TO_WRITE_TO_SERVER);
        }

    }
    
    /**
     * Print a blank line to server.
     */
    public void writeLine() throws CIMException {

        try {
            lineCount++;
            debugger.Debug("<-"+lineCount+":");
            if (!unix) {
                bos.write(lineTerm);
            } else {
                bos.write(unixLineTerm);
            }
        } catch (Exception e) {       //close the connection and report a write error
            try {
                close();
            } catch (Exception e1) {}

            throw new CIMException(CIMException.CIM_ERR_FAIL_TO_WRITE_TO_SERVER);
        }

    }
    
    /**
	 * Method readLine.  Log the line to debug log.
	 * @return String
	 */
    public String readLine() throws IOException {
	    String response = null;
        lineCount++;
        response = httpReader.readLine(httpReader.in);
        debugger.Debug("->"+lineCount+":"+response);
        return(response);
    }

	/**
	 * Method getHeader.
	 * @return String
	 */
	private static String getHeader() { // generates header for client request

        // Only the last two decimal digits of the counter are used, so the namespace prefix runs
        // from "00" to "99". For example, 1234 gives "34".
        int headerValue = globalHeaderNumber.getCounter();

        int oneVal      = headerValue % 10;
        int tenVal      = (headerValue / 10) % 10;

        // The empty string forces string concatenation; without it the two ints would be added
        // together.
        return (tenVal + "" +  oneVal);

    }
    
	/**
	 * Method println.
	 * @param line
	 */
    public void println(String line) {

        linesToOutput.addElement(line);
        // Content-length is counted before writing: each line's length plus one for the LF, plus
        // one more for the CR on non-Unix platforms. For example, "abc" counts 4 on Unix and 5
        // elsewhere. The bytes are counted as writeLine sends them, with getBytes().
        outputSize += line.getBytes().length+1;

        if (!unix) {
            outputSize++;      //windows terminates lines with CR and LF.
        }
    }

    public void setMethod(String methodName) {

        this.methodName = methodName;
    }
        
    public void setObjectPath(String objectPath) {

        this.objectPath = objectPath;
    }
    
    /**
     * Credentials are not used; no authentication header is ever sent.
     */
    public void setCredentials(String username, String password) {

      //intentionally blank.
    }

	public void flush() throws HTTPException, CIMException {
		// Both values missing drops the queued body and fails; if just one is missing it gets a
		// default. An empty objectPath is not replaced by the text "null"; only a null one is.
		if((methodName == null) && (objectPath == null)){
			purge();

			throw new HTTPException("Operation request missing MethodName or Object Path");

		}else if(methodName == null){
			methodName = "";
		}else if(objectPath == null){
			objectPath = "null";
		}
		
		String hValue = getHeader();
		
		writeLine("M-POST /cimom HTTP/1.1");
		// hValue ties the Opt extension namespace to the "nn-" prefix on the CIM headers below;
		// both must use the same value.
		writeLine("Opt: http://www.dmtf.org/cim/mapping/http/v1.0;ns="+hValue);
		String nsValue = hValue + "-";

        writeLine("HOST: "+clientHost);

        writeLine("Content-type: application/xml; charset=\"utf-8\"");

		// The length must equal the body bytes that follow the blank line; it comes only from
		// println calls made since the last flush or purge.
		writeLine("Content-length: "+outputSize);


        writeLine("Cache-Control: no-cache");
        writeLine((nsValue)+"CIMOperation: MethodCall");
        writeLine((nsValue)+"CIMProtocolVersion: 1.0");

        writeLine((nsValue)+"CIMMethod: "+methodName);
        writeLine((nsValue)+"CIMObject: "+objectPath);
        // Method and object path are reset after every request, so each request must set them
        // again before flush.
        objectPath = null;
        methodName = null;

        writeLine();


        int numLines = linesToOutput.size();

        for (int lineCount = 0; lineCount < numLines; lineCount++) {
            String line = (String) linesToOutput.elementAt(lineCount);
            writeLine(line);

        }

        linesToOutput.removeAllElements();
        outputSize = 0;
        try {
            // Errors from the final flush are ignored. A broken connection then shows up only when
            // the response is read.
            bos.flush();
        } catch (Exception e) {}  //ignore flush errors.

    }
    
    public void purge() {

		// This drops queued body lines without sending them, leaving the client ready for the next
		// message.
		outputSize = 0;
		linesToOutput.removeAllElements();

	}


}
