/*
 * Sends CIM-XML operation requests to a CIM object manager over a plain or SSL socket and returns
 * the parsed XML reply. Callers queue the body with makeHeader and println, which also keep a
 * running byte count for Content-length. sendRequest appends the closing tags, and flush then
 * writes the request line, the headers and the queued body through writeLine into a buffered
 * stream. processHTTP reads the status line and headers through readLine and HTTPReader. A 501
 * status, or any exception while reading the reply, replays the saved copy of the last request as
 * a plain POST. HTTPReader then parses the reply body into an XMLNode. connect, secureConnect and
 * close share the socket, the streams and the connected flag.
 */
package com.ibm.http;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cimom.client.CIMClientSlp;
import com.ibm.cimom.tools.SecurityProvider;
import com.ibm.cimom.util.Debugger;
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
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.Vector;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HTTPClient implements  HTTPOutput
{

    /**
     * Name of the properties file that GlobalParms loads in the full constructor; it is static, so
     * changing it affects every later construction.
     */
    public static String parmFile = "cimom.properties";

    private SecurityProvider sp;
    private InputStream is = null;
    private OutputStream os = null;
    private BufferedOutputStream bos = null;
    private Socket server = null;
    private SSLSocket secureServer = null;
    private SSLSocketFactory factory = null;
    private boolean connected = false;
    private byte inputBuf[];
    private byte copyBuffer[];
    private String line;
    private int bufSize;
    private int bufPos;
    private String methodName = null;
    private String objectPath = null;
    /**
     * Body lines queued by println and written by flush after the headers; outputSize holds their
     * byte count, including line terminators.
     */
    private Vector linesToOutput;
    private int outputSize;
    /**
     * Static and replaced by every full constructor, so all instances share the counter made most
     * recently.
     */
    private static HTTPCounter globalHeaderNumber;
    private String langTags;
    private String clientHost;
    /**
     * Chooses both how setCredentials encodes credentials and whether flush writes a Basic or a
     * Digest Authorization header.
     */
    private boolean digestAuthentication;
    private boolean http11;
    private String credentials = null;
    private String userName = null;
    /**
     * Set by singleRequestsOnly; flush reads it to choose the Connection header.
     */
    private boolean sendClose = false;
    private String httpPassWord = null;
    /**
     * Set by processHTTP when a response Connection header value contains "close".
     */
    private boolean closeConnection;

    // Private data for use in special case processing
    private HTTPReader httpReader;
    public Debugger debugger;
    public GlobalParms globalParms;
    public boolean unix = false;
    public int contentLength;
    public static CIMClientSlp slp = null;
    public int lineCount;

    private String trustStore;
    private String trustPassword;
    private boolean bServerAuth;

    /**
     * Once true, flush sends POST instead of M-POST; nothing in this class sets it back to false,
     * so the switch lasts for the life of the instance.
     */
    private boolean MPostFailed = false;
    /**
     * The rd fields hold a replay copy of the last request, taken by flush while redrive is false
     * and restored by redriveRequest.
     */
    private boolean redrive = false;
    private String rdMethodName;
    private String rdObjectPath;
    private Vector rdLinesToOutput;
    private int rdOutputSize;

    /**
     * Kept so that sendRequest can reopen a plain socket to the same server and port.
     */
    private boolean ssl;
    private String serverName;
    private int portNumber;

	
    /**
     * HTTPClient constructor; opens a plain or secure connection to the CIMOM.
     *  
     */
    public HTTPClient(String langTags, boolean authent, boolean http11, String urlString,
                    		int portNumOtt, boolean ssl, String trustStore, String trustPassword,
                    			short serverAuth) 
    		throws CIMException
    {
        linesToOutput = new Vector();
        outputSize = 0;
    	// Replaces the static counter shared by every instance, not only this one.
    	globalHeaderNumber = new HTTPCounter(999);
        this.langTags = langTags;
        try {
            // The local host name is sent in the HOST header; "localhost" is used if the lookup
            // fails.
            clientHost = InetAddress.getLocalHost().getHostName();
        }
        catch (Exception ce) {
            clientHost = "localhost";
        }
        this.http11 = http11;
        inputBuf = new byte[8192];
        copyBuffer = new byte[8192];
        slp = new CIMClientSlp();
        
        // The loaded parameters supply the debug settings and the defaults for the trust store,
        // its password and server authentication.
        globalParms = new GlobalParms(parmFile);

        debugger = new Debugger(globalParms.rootDir, globalParms.debugFile, globalParms.logOnly);
        
        if(globalParms.debug == true) {
            debugger.activate();
        }
        digestAuthentication = authent;
        
        // A null trust store or password falls back to the properties file value.
        if(trustStore != null)
            this.trustStore = trustStore;
        else
        	this.trustStore = globalParms.trustStore;
        
        if(trustPassword != null)
            this.trustPassword = trustPassword;
        else
        	this.trustPassword = globalParms.trustPassword;
        
        // Negative means use the properties value, zero means false and any positive value means
        // true; the 8-argument constructor passes -1 and so takes the file setting.
        if (serverAuth >= 0) 
            bServerAuth = serverAuth!= 0;
        else
        	bServerAuth = globalParms.serverAuthentication;
        
                  
        // An os.name starting with "Windows", in any case, keeps CRLF line terminators; any other
        // name, including one shorter than seven characters, sets unix and bare LF terminators.
        // The local os hides the os stream field only inside this block.
        String os = System.getProperty("os.name"); 
        if (os.length() >= 7 && os.substring(0, 7).equalsIgnoreCase("Windows"))
            debugger.Debug("HTTPServer: Platform is Windows");
        else {
            unix = true;
            debugger.Debug("HTTPServer: Platform is Unix");
        }
        this.ssl = ssl;
        serverName = urlString;
        portNumber = portNumOtt;
        
        // The connection is opened here, so the streams are ready as soon as construction
        // succeeds.
        if(ssl) {
	        secureConnect(serverName, portNumber, this.trustStore, this.trustPassword);

        } else {
            // connect to CIMOM
            connect(serverName, portNumber);
        }
    
    }

 
    /**
     * HTTPClient constructor with the server authentication of the cimom.properties file.
     */
    public HTTPClient(String langTags, boolean authent, boolean http11, String urlString,
                    		int portNumOtt, boolean ssl, String trustStore, String trustPassword) 
    		throws CIMException
    {
        // Passes -1 so that server authentication comes from the properties file.
        this(langTags, authent, http11, urlString, portNumOtt, ssl, trustStore, trustPassword, (short)-1);
    }

    /**
     * Builds an unconnected instance: only slp and the trust fields are set, and the streams,
     * debugger, parameters and output queue stay null.
     */
    public HTTPClient() {
       slp = new CIMClientSlp();
       // clear trust data
       trustPassword = null;
       trustStore = null;
       // server authentication defaults to true
       bServerAuth = true;
    }

    
    public InputStream getInputStream() {
        return is;
    }

    
    public OutputStream getOutputStream() {
        return os;
    }
    
    /**
     * Returns the trust store password, not an HTTP password.
     */
    public String getPassword() {
        return trustPassword;
    }
    
    public String getTrustStore() {
        return trustStore;
    }
    
    public boolean isServerAuthNeeded() {
        return bServerAuth;
    }
    
    
    /**
     * Tis method sets credentials for the client.
     */
    public void setCredentials(String credBefore, String credAfter) {
        // In Basic mode both parts are encoded together; in Digest mode credBefore becomes the
        // user name and only credAfter is encoded. If encoding fails, credentials is null and
        // flush sends no Authorization header. The call must come before flush to affect a
        // request.
        HTTPUtilities hu = new HTTPUtilities();
        if(digestAuthentication == false) {
            credentials = hu.encodeB64(credBefore, credAfter);
        }
        else {
            try {
                userName = credBefore;
                credentials = hu.encodeMD5(credAfter);
            }
            catch (Exception ce) {
                credentials = null;
            }
        }
    }


    /**
	 * This method sends a request to the CIMOM. The <B>payload </B> is sent as
	 * a string from the client to recieve the <B>payload </B> in response from
	 * CIMOM.
	 *  
	 *  
	 * @param payload
	 * @return XMLNode
	 */
    public XMLNode sendRequest(String payload) throws CIMException {
        // Public entry point; the caller must already have queued the message start with
        // makeHeader and the method settings with setMethod and setObjectPath.
        return sendRequest(payload, false);
    }

 /**
  * This method is used internally to implement <I>sendRequest(String
  * payload)</I>.
  *  
  */
    private XMLNode sendRequest(String payload, boolean sendAsXML) throws CIMException {
        // Phase one completes and sends the request: it adds the payload and the closing tags to
        // the queued lines, then flush writes the headers and the body.
        try {
            if(payload != null)
                println(payload);

            println("</MESSAGE></CIM>");
            debugger.Debug("** Sending request to CIMOM");

            flush();

        }
        catch (Exception e) {
            debugger.Debug("CIMException occurred");
            // A write failure closes the connection and is reported as CIM_ERR_FAILED, with no
            // replay.
            close();
            throw new CIMException(CIMException.CIM_ERR_FAILED);
        }

        try {
            debugger.Debug("** Processing response");

            // processHTTP sets redrive on a 501 status; the saved request is then resent once,
            // this time as POST, and that reply is read instead.
            processHTTP(); // check HTTP response for possible redrive
            if(redrive) {
                redriveRequest();
                processHTTP();
                redrive = false;
            }
        }
        catch (Exception e) {
            // On plain connections these three messages mean the server dropped the socket, so a
            // new socket and writer are built for the same server and port before the replay. SSL
            // connections are replayed without reconnecting.
            if(e instanceof IOException) {
                String eStr = e.getMessage();
                if( !ssl &&
                        ( eStr.equals("Socket is closed") || 
                        	eStr.equals("IO terminated in HTTP headers") ||
                        		eStr.equals("Connection reset")  )	
                      ) {
                    try {
                        bos.close();
                    }
                    catch (Exception ex) {}
                    bos = null;
                    try {
                        server.close();
                    }
                    catch (Exception ex) {}
                    connected = false;
                    try {
                        try {
                            server = new Socket(serverName, portNumber);
                        }
                        catch (UnknownHostException u) {
                            throw new CIMException(CIMException.CIM_ERR_UNKNOWN_SERVER);
                        }

                        httpReader = new HTTPReader(server);
                        os = server.getOutputStream();
                        bos = new BufferedOutputStream(os, 8192);

                        // input stream buffer automatically created by
                        // HTTPReader
                    }
                    catch (CIMException ce) {
                        throw ce;
                    }
                    catch (Exception ce) {
                        throw new CIMException(CIMException.CIM_ERR_CONNECTION_FAILURE, ce.getLocalizedMessage());
                    }
                    connected = true;
                }
            }
            // Any exception while reading the reply leads to exactly one replay as POST. If the
            // replay fails with an HTTPException, for example a 401 Unauthorized reply, the error
            // is CIM_ERR_ACCESS_DENIED; any other failure gives CIM_ERR_FAILED.
            redrive = true;
            MPostFailed = true;
            try {
                redriveRequest();
                processHTTP();
                redrive = false;
            }
            catch (HTTPException ce) {
                debugger.Debug("HTTPException occurred" + ce.toString());
                close();
                throw new CIMException(CIMException.CIM_ERR_ACCESS_DENIED);
            }
            catch (Exception ex) {
                debugger.Debug("CIMException occurred");
                close();
                throw new CIMException(CIMException.CIM_ERR_FAILED);
            }
        }
        
        XMLNode response = null;
        try {
            debugger.Debug("Parsing response");
            // httpReader already knows the content length from the headers and reads the body from
            // the current reply position.
            response = httpReader.parseRequest();
        }
        catch (Exception e) {
            e.printStackTrace();
            debugger.Debug("CIMException occurred");
            close();
            throw new CIMException(CIMException.CIM_ERR_FAILED);
        }

        return response;
    } // end sendRequest


    /**
     * This method processes the HTTP response. It is called by
     * <I>sendRequest()</I>.
     *  
     */
    private void processHTTP() throws Exception {
        
        // Per-reply state is reset because the same client reads the original reply and then a
        // possible replay reply.
        closeConnection = false;
        
        bufSize = 0;
        bufPos = 0;

        lineCount = 0; //new session each redrive
        // Leaves the first non-empty line, the status line, in the line field.
        ignoreLines();
        
        // The status line must split into exactly three fields, version, code and reason; for
        // example "HTTP/1.1 200 OK" gives "HTTP/1.1", "200" and "OK".
        String[] header = Utils.splitStr(line); // first line of HTTP response

        if(header.length != 3) { 
            debugger.Debug("HTTPClient: SC_NOT_ACCEPTABLE");
            throw new HTTPException("HTTP_ERR_UNKNOWN", 406);
        }
        String version = header[0];
        if( !version.equalsIgnoreCase("HTTP/1.0") && !version.equalsIgnoreCase("HTTP/1.1") ) {
            throw new HTTPException("HTTP_ERR_ILLEGALRESPONSE", 400);
        }
        String status = header[1];
        // The reason must also match "Unauthorized", ignoring case, for a 401 to raise the
        // authentication error.
        if(status.equals("401") && header[2].equalsIgnoreCase("Unauthorized")) {
            throw new HTTPException("HTTP_ERR_AUTHENTICATE", 406);
        }
        else if(status.equals("501")) {
            MPostFailed = true;
            redrive = true;
        }

        // Read through the HTTP header, find and store the content length value, and any connection header value
        
        contentLength = 0;
        // Reads headers until a blank line or end of stream. Keys are matched as lower-case
        // substrings, and the value begins after ": ". For example "Content-Length: 512" gives the
        // key "content-length" and the value 512, which is passed to httpReader for the body read.
        // A non-numeric value throws, and sendRequest treats that like any other read failure.
        while(true) {
            line = readLine();
            if (line == null || line.length() == 0)
                break;
            int charPosition = line.indexOf(": ");
            if(charPosition != -1) {
                String key = line.substring(0, charPosition).toLowerCase();
                if(key.indexOf("content-length") != -1) {
                    String contLen = line.substring(charPosition + 2);
                    contentLength = (new Integer(contLen)).intValue();
                    httpReader.setContentLength(contLen, contentLength);
                }
                else if(key.indexOf("connection") != -1) {
                    // Any Connection value containing "close" sets closeConnection.
                    if(line.substring(charPosition + 2).indexOf("close") != -1) {
                        closeConnection = true;
                    }
                }
            }
            
        }
        
    } // end processHTTP


    /**
     * Skips blank lines before the status line; a null from readLine is skipped as if it were a
     * blank line. lineCount is incremented here and again inside readLine.
     */
    public void ignoreLines() throws IOException {
        // used to ignore lines
        // up until a non-empty line
        // is found
        while(true) {
            lineCount++;
            line = readLine();
            debugger.Debug("->" + lineCount + ":" + line);
            if(line != null && line.length() != 0) {
                break;
            }
        }
    }


    /**
     * Opens the CIM message; sendRequest later closes it with "</MESSAGE></CIM>". The id is
     * inserted unescaped into the MESSAGE attribute.
     */
    public void makeHeader(String id) {
        println(HTTPWriter.XML_CIM_HEADER1);
        println(HTTPWriter.XML_CIM_HEADER2);
        String header = "<MESSAGE ID=\"" + id + "\" PROTOCOLVERSION=\"1.0\">";
        println(header);
    }


    /**
     * Sends request to server to open a connection.
     */
    private void connect(String serverAddress, int port) throws CIMException {
        // Preconditions: a server address is required and the client must not already be
        // connected.
        if(serverAddress == null)
            throw new CIMException(CIMException.CIM_ERR_SERVER_NOT_SPECIFIED);

        if(connected)
            throw new CIMException(CIMException.CIM_ERR_ALREADY_CONNECTED);

        try {
            try {
                server = new Socket(serverAddress, port);
            }
            catch (UnknownHostException u) {
                throw new CIMException(CIMException.CIM_ERR_UNKNOWN_SERVER);
            }
            // HTTPReader wraps the socket for every response read; writes go through the 8 KB
            // buffer and reach the server only when flushed.
            httpReader = new HTTPReader(server);
            os = server.getOutputStream();
            is = server.getInputStream();

            bos = new BufferedOutputStream(os, 8192);
            // input stream buffer automatically created by HTTPReader
        }
        catch (CIMException ce) {
            throw ce;
        }
        catch (Exception ce) {
            throw new CIMException(CIMException.CIM_ERR_CONNECTION_FAILURE, ce.getLocalizedMessage());
        }
        connected = true;
    }


    /**
     * Sends request to server to open a secure (ssl) connection.
     */
    private void secureConnect(String serverAddress, int port, String trustStore, String trustPw) throws CIMException {
        if(serverAddress == null)
            throw new CIMException(CIMException.CIM_ERR_SERVER_NOT_SPECIFIED);

        if(connected)
            throw new CIMException(CIMException.CIM_ERR_ALREADY_CONNECTED);

        // With server authentication on, both the trust store path and its password must be
        // present before any SSL setup.
        if(isServerAuthNeeded() && (trustStore == null || trustPw == null))
            throw new CIMException(CIMException.CIM_ERR_INVALID_TRUSTSTORE);
            
	     // The SSL environment must initialise first; if it does not, the connection fails before
	     // the socket factory is built.
	     if ( !CIMNameSpace.initializeSslEnvironment() )  
   		    throw new CIMException("SSL communication not available.");
            
        // Sets the factory field that the next step uses to create the socket.
        secureConnectIBM(trustStore, trustPw);
        
        try {
            try {
                secureServer = (SSLSocket)factory.createSocket(serverAddress, port);
            }
            catch (UnknownHostException u) {
                throw new CIMException(CIMException.CIM_ERR_UNKNOWN_SERVER);
            }
            httpReader = new HTTPReader(secureServer);

            // The handshake is forced here, so certificate problems surface at connect time as
            // CIM_ERR_INVALID_CERTIFICATE rather than on the first write.
            try {
                    secureServer.startHandshake();
            }
            catch (javax.net.ssl.SSLHandshakeException sse) {
               throw new CIMException(CIMException.CIM_ERR_INVALID_CERTIFICATE);   
            }                 

            secureServer.getSession();

            os = secureServer.getOutputStream();
            is = secureServer.getInputStream();

            bos = new BufferedOutputStream(os, 8192);
            // input stream buffer automatically created by HTTPReader
        }
        catch (CIMException ce) {
            throw ce;
        }
        catch (Exception ce) {
            throw new CIMException(CIMException.CIM_ERR_CONNECTION_FAILURE, ce.getLocalizedMessage());
        }
        connected = true;
    }

    
    private void secureConnectIBM(String trustStore, String trustPw) 
                throws CIMException
    {
       try 
       {      
           SSLContext ctx = null;
           KeyManagerFactory km = null;
           TrustManagerFactory tm = null;

           /*
            * Prepare security to invoke secured connection to server
           */
           if (isServerAuthNeeded())
           {
               // read keystore into memory to initialize Key and Trust 
               // Managers to pass to SSLContext initialization
               KeyStore ks = null;
               // With server authentication, one JKS file supplies both the key managers and the
               // trust managers, and the trust password unlocks both the store and its keys.
               char[] passphrase = (trustPw).toCharArray();
               ks = KeyStore.getInstance("JKS");
               try
               {
                   // Any failure to read or unlock the file becomes CIM_ERR_INVALID_TRUSTSTORE.
                   ks.load(new FileInputStream(trustStore), passphrase);
               }
               catch (Exception ex)
               {
                     // keystore could not be loaded
                    throw new CIMException(CIMException.CIM_ERR_INVALID_TRUSTSTORE);    
               }

               km = KeyManagerFactory.getInstance("IbmX509");
               km.init(ks, passphrase);
       
               tm = TrustManagerFactory.getInstance("IbmX509");
               tm.init(ks);
               ctx = SSLContext.getInstance("SSL");
               ctx.init(km.getKeyManagers(), tm.getTrustManagers(), null);
         }
        else
         {
           // Without server authentication the context gets the trust managers of the factory
           // named "Null_Trust", built with no key store, and no key managers.
           tm = TrustManagerFactory.getInstance("Null_Trust");
           tm.init(null);

            ctx = SSLContext.getInstance("SSL");

            ctx.init(null, tm.getTrustManagers(), null);
         }
         
            // to establish a secured connection using our protocols.
            factory = ctx.getSocketFactory();       

       }
       catch (CIMException ce) {
            throw ce;
        }      
      catch (Exception e)
      {
            throw new CIMException(CIMException.CIM_ERR_CONNECTION_FAILURE, e.getLocalizedMessage());
      }     
    }

    /**
     * Sends request to server to close a connection.
     */
    public void close() {
        // Each step has its own try so that a failure does not stop the later ones; a failure on
        // is.close also skips os.close, since both are in the same try.
        try {
            is.close();
            os.close();
        }
        catch (Exception e) {}
        try {
            server.close();
        }
        catch (Exception e) {}
        
        try {
            secureServer.close();
        }
        catch (Exception e) {}
        
        connected = false;
    }


	/**
	 * This method writes a line of text followed by the line terminator on
	 * the output stream.
	 *  
	 * @throws com.ibm.cim.CIMException
	 */
    public void writeLine(String s) throws CIMException {
    	
        // The terminator follows the platform flag set in the constructor, which matches the byte
        // count in println. Any write error closes the connection and becomes
        // CIM_ERR_FAIL_TO_WRITE_TO_SERVER.
        try {
            lineCount++;
            debugger.Debug("<-" + lineCount + ":" + s);
            bos.write(s.getBytes());
            if(unix == false)
                bos.write(HTTPClient.lineTerm);
            else
                bos.write(HTTPClient.unixLineTerm);
        }
        catch (Exception e) {
            try {
                close();
            }
            catch (Exception ex) {}
            throw new CIMException(CIMException.CIM_ERR_FAIL_TO_WRITE_TO_SERVER);
        }
    }

	/**
	 * This method writes an empty line on the output stream.
	 * 
	 * @throws com.ibm.cim.CIMException
	 */
    public void writeLine() throws CIMException {
    	

        // Used after the headers to write the blank line that ends them.
        try {
            lineCount++;
            debugger.Debug("<-" + lineCount + ":");
            if(unix == false) {
                bos.write(HTTPClient.lineTerm);
            } else {
                bos.write(HTTPClient.unixLineTerm);
            }
        }
        catch (Exception e) {
            try {
                close();
            }
            catch (Exception ex) {}
            throw new CIMException(CIMException.CIM_ERR_FAIL_TO_WRITE_TO_SERVER);
        }
    }


   /**
	 * This method reads a line of text from the server response.
	 *  
	 * @return String
	 * @throws IOException
	 */
	public String readLine() throws IOException {
        // Reads through httpReader, so it also advances the position that parseRequest later reads
        // the body from.
        lineCount++;
        String s = httpReader.readLine(httpReader.in);
        debugger.Debug("->" + lineCount + ":" + s);
        return s;
    }


    /**
     * Sequential HTTP header
     */
    private static String getHeader() {
        // Builds a two-digit prefix from the last two decimal digits of the counter: 1234 gives
        // "34", and 5 gives "05".
        int header = globalHeaderNumber.getCounter();
        int hundred = header % 10;
        int hunthous = (header/10) % 10;
        String headerStr = new Integer(hunthous).toString() + "" + new Integer(hundred).toString();
        return headerStr;
    }


    /**
     * Adds line of text to Vector of text lines to output
     */
    public void println(String toOutput) {
        // Counts the line's bytes plus one for LF, and one more for CR when not on Unix. For
        // example "<CIM>" counts 6 on Unix and 7 on Windows, which matches what writeLine will
        // send.
        linesToOutput.addElement(toOutput);
        outputSize = outputSize + toOutput.getBytes().length + 1;
        if(unix == false)
            outputSize++;
    }


    /**
     * Sets the method name to output.
     */
    public void setMethod(String method) {
        methodName = method;
    }


    /**
     * Sets the object path to output.
     */
    public void setObjectPath(String op) {
        objectPath = op;
    }


    /**
     * Sets the value of the variable sendClose to true
     */
    public void singleRequestsOnly() {
        // Has an effect only with HTTP/1.1, where flush then sends "Connection: close".
        sendClose = true;
    }


/**
 * Sends a bare OPTIONS line and returns only the CIMSupportedFunctionalGroups header value, or an
 * empty string if the reply has no such header.
 */
public String getOptions() throws HTTPException {
        try {
            writeLine("OPTIONS");
            bos.flush();
        }
        catch (Exception e) {
            close();
            throw new HTTPException("I/O error during write");
        }

        StringBuffer returnValue = new StringBuffer();
        String l = null;
        int charPosition;
        
        // while line is empty, read more lines
        try {
            // Skips blank lines and then the first non-empty line, the status line.
            do {
                l = readLine();
            }
            while(l == null || l.length() < 1);
        }
        catch (Exception ce) {
            throw new HTTPException("HTTP_ERR_UNKNOWN");
        }
        
        while (true) {   //assume last line blank
            try {
                l = readLine();
            }
            catch (Exception ce) {
                throw new HTTPException("HTTP_ERR_UNKNOWN");
            }
            if(l == null || l.length() == 0) // assume last line blank
                break;
            charPosition = l.indexOf(": ");
            if(charPosition != -1) {
                String key = (l.substring(0, charPosition)).toLowerCase();
                // Headers other than CIMSupportedFunctionalGroups are skipped.
                if(key.indexOf("cimsupportedfunctionalgroups") == -1) {
                    continue;
                }
                else {
                    // read until a line has no continuation
                    // standard spec: a line is continued by having a tab (\t) or a space ( ) 
                    String values = l.substring(charPosition + 2);
                    // While the value is continued on the next line, each part is trimmed and
                    // joined with a space; for example "a," followed by "\tb" yields "a, \tb". The
                    // last part is appended untrimmed.
                    while (HTTPUtilities.isContinued(values)) {
                        values = values.trim();
                        returnValue.append(values + " ");
                        try {
                            l = readLine();
                        }
                        catch (Exception ce) {
                            throw new HTTPException("HTTP_ERR_UNKNOWN");
                        }
                        values = l;
                    }
                    returnValue.append(values);
                } // end else key has cimsupportedfunctionalgroups
            }
        }
        return returnValue.toString();
    }


    /**
     * Writes all the lines previously added with println
     */
    public void flush() throws HTTPException, CIMException {
        // At least one of method name and object path must be set; otherwise the queued body is
        // dropped and an HTTPException is thrown. A missing method becomes "" and a missing path
        // becomes "null".
        if(methodName == null && objectPath == null) {
            purge();
            throw new HTTPException("Operation request missing MethodName or Object Path");
        }
        else if(methodName == null) {
            methodName = "";
        }
        else if(objectPath == null) {
            objectPath = "null";
        }


        // header expression used on CIMOperation and CIMMethod
        // header expression and HTTP line differ for http 1.0 or 1.1
        String header = "";

        // The replay copy is taken only on a first send, because during a replay redriveRequest
        // has just restored these fields from that same copy.
        if(redrive == false) { // then save replay info
            rdMethodName = methodName;
            rdObjectPath = objectPath;
            if(rdLinesToOutput == null)
                rdLinesToOutput = new Vector();
            else
                rdLinesToOutput.removeAllElements();
            rdLinesToOutput.addAll(linesToOutput);
            rdOutputSize = outputSize;
        }


        header = getHeader();
        // M-POST and HTTP/1.1 POST both declare an extension namespace and prefix the CIM headers
        // with it; for example a prefix of "34" gives "34-CIMMethod". HTTP/1.0 sends no prefix.
        if(http11 == true && MPostFailed == false) {
            writeLine("M-POST /cimom HTTP/1.1");
            writeLine("Opt: http://www.dmtf.org/cim/mapping/http/v1.0" + ";ns=" + header);
            header = header + "-";
        }
        else if(http11 == true && MPostFailed == true) {
            writeLine("POST /cimom HTTP/1.1");
            writeLine("Opt: http://www.dmtf.org/cim/mapping/http/v1.0" + ";ns=" + header);
            header = header + "-";
        }
        else {
            writeLine("POST /cimom HTTP/1.0");
            header = "";
        }

        // write all standard HTTP headers
        writeLine("HOST: " + clientHost);
        if(langTags != null)
            writeLine("Accept-Language: " + langTags);
        writeLine("Content-type: application/xml; charset=\"utf-8\"");
        writeLine("Content-length: " + outputSize);
        writeLine("Cache-Control: no-cache");
        if(digestAuthentication == false) {
            if(credentials != null)
                writeLine("Authorization: Basic " + credentials);
        }
        else {
            if(credentials != null) {
                writeLine("Authorization: Digest username=" + userName + ",");
                writeLine("     response=" + credentials);
            }
        }
        
        // "Connection: close" is sent only for HTTP/1.1 with sendClose, and "Keep-Alive" only for
        // HTTP/1.0 without it; other combinations send no Connection header.
        if(http11 == true && sendClose == true)
            writeLine("Connection: close");
        else if(http11 == false && sendClose == false)
            writeLine("Connection: Keep-Alive");
        
        writeLine(header + "CIMOperation: MethodCall");
        writeLine(header + "CIMProtocolVersion: 1.0");
        writeLine(header + "CIMMethod: " + methodName);
        // The method and the path are cleared after use, so each request must set them again.
        methodName = null;
        writeLine(header + "CIMObject: " + objectPath);
        objectPath = null;
        writeLine(); // blank line for end of header

        // Body lines follow the blank line, and the queue is emptied afterwards for the next
        // request.
        for(int lineNum = 0; lineNum < linesToOutput.size(); lineNum++) {
            writeLine((String)linesToOutput.elementAt(lineNum));
        }
        linesToOutput.removeAllElements();
        outputSize = 0;
        try {
            // Errors from the final flush are ignored here; a broken connection shows up when the
            // reply is read.
            bos.flush();
        }
        catch (Exception e) {} // ignore

    } // end external flush()


    /**
     * Drops queued body lines without touching the replay copy or the method settings.
     */
    public void purge() {
        outputSize = 0;
        linesToOutput.removeAllElements();
    }

    /**
	 * This method looks up CIMOM services and their attributes through SLP.
	 *  
	 * @return Vector
	 */
	public Vector findCIMOMSrvAndAttrs() {
    	// Delegates to the shared static SLP client, so it works even on an instance that is not
    	// connected.
    	return slp.findCIMOMSrvAndAttrs();
    }

    /**
     * Restores the saved request and sends it again; flush keeps the saved copy because redrive is
     * still true. The copy is then cleared either way, so any request can be replayed only once.
     */
    private void redriveRequest() throws Exception {
        if(redrive) {
            methodName = rdMethodName; 
            objectPath = rdObjectPath;
            linesToOutput.removeAllElements();
            linesToOutput.addAll(rdLinesToOutput);
            outputSize = rdOutputSize;
            flush();
        }
        // reset
        rdObjectPath = null;
        rdMethodName = null;
        rdLinesToOutput.removeAllElements();
        rdOutputSize = 0;
        redrive = false;
    }
    
    /**
     * CRLF terminator used when the platform is not Unix.
     */
    static byte lineTerm[] = {(byte)'\r', (byte)'\n'};

    /**
     * Bare LF terminator used on Unix platforms.
     */
    static byte unixLineTerm[] = {(byte)'\n'};

}
