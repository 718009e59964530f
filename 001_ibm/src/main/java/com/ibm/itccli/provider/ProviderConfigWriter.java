package com.ibm.itccli.provider;

import com.ibm.itccli.utils.Coder;
import com.ibm.itccli.utils.EncryptionException;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <p>The ProviderConfigWriter class is used to modify configuration files
 * that contain elements of the following form:</p>
 * <pre>
 *     &lt;Config&gt;
 *      &lt;EssProvider&gt;
 *         &lt;esscli ip="nnn.nnn.nnn.nnn" user="nnnnnnnn" pwd="xxxxxxxx" /&gt;
 *         &lt;esscli ip="nnn.nnn.nnn.nnn" user="nnnnnnnn" pwd="xxxxxxxx" /&gt;
 *      &lt;/EssProvider&gt;
 *      &lt;ErmmProvider&gt;
 *         &lt;media_manager ip="nnn.nnn.nnn.nnn" port="nnnn" pwd="xxxxxxxx" /&gt;
 *         &lt;media_manager ip="nnn.nnn.nnn.nnn" port="nnnn" pwd="xxxxxxxx" /&gt;
 *      &lt;/ErmmProvider&gt;
 *     &lt;/Config&gt;
 * </pre>
 * <p>where the values in the example shown above are as follows:</p>
 * <ul>
 *   <li><b>ip</b> is a valid IP address for an ESS, ERMM, or SVC system</li>
 *   <li><b>user</b> is the credential used to log in to the ESS system or 
 *       to connect to the ERMM program on the server system</li>
 *   <li><b>pwd</b> is the password of the credential used to log in to the 
 *       ESS system or to connect to the ERMM program on the server system</li>
 * </ul>
 */
public class ProviderConfigWriter {

    /**
     * This is passed to setValidating in every method. It is false unless a subclass or caller in
     * the package changes it.
     */
    protected boolean useValidator = false; // true if we should use the validator
    protected String fileName; //the name of the xml document file
    
    /**
     * Constructs a new object with its filename set to the given file 
     * name which is used to write the providers file that will be used 
     * at runtime.
     * 
     * @param fileName      the name of the xml provider file     
     */
    public ProviderConfigWriter(String fileName) {
        this.fileName = fileName;
    }

    // ESS Provider
    /**
     * Updates the specified provider config file with the provided element
     * values.  At least the <code>ip</code> must be given and unique.  If
     * either <code>user</code> or <code>pwd</code> are null, they are not
     * updated.
     * 
     * @param ip      the ESS system's IP address (with format 
     *                <code>nnn.nnn.nnn.nnn</code>)
     * @param user    the ESS user name
     * @param pwd     the ESS user password
     * @throws IOException       if IO error.
     * @throws SAXException      if SAX error.
     * @throws DOMException      if DOM error.
     * @throws IllegalArgumentException   if an invalid argument has been passed in
     * @throws ParserConfigurationException  if Parser configuration error.
     * @throws FactoryConfigurationError     if Factory configuration error.
     * @throws SecurityException  if Security error.
     * @throws EncryptionException if Encryption error.
     */
    public void updateEssProvider(String ip, String user, String pwd)
        throws IOException, SAXException, DOMException, IllegalArgumentException,
                ParserConfigurationException, FactoryConfigurationError,
                SecurityException, EncryptionException {
    
        if (ip == null) {
            throw new IllegalArgumentException("You must specify the IP value");
        }
        
        // Encrypt the pwd, if it exists
        String encPwd = pwd;
        // Only the encrypted form is written to the file. When pwd is null, encPwd stays null and
        // the existing pwd attribute is left untouched.
        if (pwd != null) encPwd = Coder.encrypt(pwd);
        
        DocumentBuilder builder = null;
        Document document = null;
        
        // make an URL out of the given filename and read it into an XML tree
        String fname = new File(fileName).toURI().toString();
        
        // Step 1: create a DocumentBuilderFactory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        // Set the validation mode to either validating or non
        dbf.setValidating(useValidator);
        // Do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    
        // Step 2: create a DocumentBuilder that satisfies the constraints
        // specified by the DocumentBuilderFactory
        dbf.setNamespaceAware(true);
        builder = dbf.newDocumentBuilder();
        
        // If the file doesn't exist, then create a new document
        File file = new File(fileName);
        // A missing file is treated as an empty Config root, so the first update creates the file.
        if (!file.exists()) {
            document = builder.newDocument();
            document.appendChild(document.createElement("Config"));
        } else {
            // Step 3: parse the input file to get a Document object
            document = builder.parse(fname);
	}

        // Arrays of <tags>, which include  <esscli>, <EssProvider>,
        // attribute keys and values for doc elements to be added/changed

        String[] tags   = {"esscli", "EssProvider"};
        // The second, empty row gives the section element no attributes of its own. Rows line up
        // with tags by index.
        String[][] keys = {{"ip","user","pwd"}, {}};
        String[][] vals = {{ip,user,encPwd},   {}};
        // The s-arrays describe only a child entry, for appending to a section that already
        // exists.
        String[] stags  = {"esscli"};
        String[][] skeys= {{"ip","user","pwd"}};
        String[][] svals= {{ip,user,encPwd}};

        // get the root element ("Config")
        Element ele = document.getDocumentElement();  
                    
        // Find EssProvider section, if it exists in providers file
        Node essprovnode  = null;
        Node ermmprovnode = null;
        // Only the first EssProvider anywhere in the document is used. Further sections with the
        // same tag are ignored.
        NodeList nl = document.getElementsByTagName("EssProvider");
        essprovnode  = nl.item(0);
        ermmprovnode = document.getElementsByTagName("ErmmProvider").item(0);            
 
        // EssProvider section does not exist.
        if (essprovnode == null) {
            // Check to make sure user and password have legal values
            if ((user == null) || (encPwd == null)) {
                throw new IllegalArgumentException("You must specify the user/password value");
            }
            if (ermmprovnode == null) { // Append section at end
                // Both tags are created in one call: EssProvider under Config, and one esscli
                // inside it carrying ip, user and pwd.
                ProviderXmlUtl.appendElement(document, ele, tags, keys, vals);
            } else { // Insert section before <ErmmProvider>
                // Insertion keeps EssProvider ahead of an existing ErmmProvider, so the section
                // order matches the layout shown in the class comment.
                ProviderXmlUtl.insertElement(document, ele, ermmprovnode, tags, keys, vals);
            }
        }

        // For each entry found, check the IP address.  If the same IP
        // address is found, update the element node with new values.
        NodeList nlist  = ((Element)nl.item(0)).getElementsByTagName("esscli");
        Element elem = null;
        boolean matchIPfound = false;
        int length = nlist.getLength();
        for (int i = 0; i < length; i++) {
            elem = (Element)nlist.item(i);
            Attr attrIP = elem.getAttributeNode("ip");
            // An esscli element without an ip attribute makes getAttributeNode return null, so
            // this comparison throws NullPointerException. Every esscli under the section must
            // carry ip.
            if (attrIP.getValue().equals(ip)) { // found matching IP
                matchIPfound = true;
                // Item is null if not used. Must check for this.
                if (user != null) { 
                    elem.setAttribute("user", user);
                }
                if (encPwd != null) { // Set attribute only if not null
                    elem.setAttribute("pwd", encPwd);
                }
            } 
        }

        // If a matching IP was not found above, then must be a new entry
        // in the xml file.  Create new <esscli> element node.
        if (!matchIPfound) {
            if ((user == null) || (encPwd == null)) {
                throw new IllegalArgumentException("You must specify the user/password value");
            } else { 
                // essprovnode is still null if the section was created above. In that case the new
                // section already holds one esscli, this loop matches it, and this branch is not
                // reached.
                ProviderXmlUtl.appendElement(document, essprovnode, stags, skeys, svals);
            }
        }
        
        // Step 4: now print the results using ProviderDOMWriter
        ProviderDOMWriter printer = new ProviderDOMWriter(fileName);
        // The whole tree is rewritten to fileName, not just the changed entry.
        printer.print(0, document);
        printer.closeDocumentFile();
    }

    // ERMM Provider
    /**
     * Updates the specified provider config file with the provided element
     * values.  Both <code>ip</code> and <code>port</code> must be given and 
     * unique.  If <code>pwd</code> is null, it is not updated.
     * 
     * @param ip        the ERMM system's IP address (with format 
     *                  <code>nnn.nnn.nnn.nnn</code>)
     * @param port      the port number on the ERMM server system
     * @param pwd       the ERMM connection password
     * @throws IOException  if IO error.
     * @throws SAXException  if SAX error.
     * @throws DOMException  if DOM error.
     * @throws IllegalArgumentException  if invalid arguments are passed in. 
     * @throws ParserConfigurationException  if Parser configuration error.
     * @throws FactoryConfigurationError     if Factory configuration error.
     * @throws SecurityException  if Security error.
     * @throws EncryptionException if Encryption error.
     */
    public void updateErmmProvider(String ip, String port, String pwd)
        throws IOException, SAXException, DOMException, IllegalArgumentException,
                        ParserConfigurationException, FactoryConfigurationError,
                        SecurityException, EncryptionException {
        // A media_manager entry is keyed by the ip and port pair, so both values are required even
        // for a password-only change.
        if ((ip == null) || (port == null)) {
            throw new IllegalArgumentException("You must specify the IP and port values");
        }
        
        // Encrypt the pwd, if it exists
        String encPwd = null;
        if (pwd != null) encPwd = Coder.encrypt(pwd);
        
        DocumentBuilder builder = null;
        Document document = null;
        
        // make an URL out of the given filename and read it into an XML tree
        String fname = new File(fileName).toURI().toString();
        
        // Step 1: create a DocumentBuilderFactory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        // Set the validation mode to either validating or non
        dbf.setValidating(useValidator);
        // Do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    
        // Step 2: create a DocumentBuilder that satisfies the constraints
        // specified by the DocumentBuilderFactory
        dbf.setNamespaceAware(true);
        builder = dbf.newDocumentBuilder();
        
        // If the file doesn't exist, then create a new document
        File file = new File(fileName);
        if (!file.exists()) {
            document = builder.newDocument();
            document.appendChild(document.createElement("Config"));
        } else {
        // Step 3: parse the input file to get a Document object
            document = builder.parse(fname);
        }

        // Arrays of <tags>, which include  <media_manager>, <ErmmProvider>,
        // attribute keys and values for doc elements to be added/changed

        String[] tags   = {"media_manager", "ErmmProvider"};
        String[][] keys = {{"ip","port","pwd"}, {}};
        String[][] vals = {{ip,port,encPwd}, {}};
        String[] stags  = {"media_manager"};
        String[][] skeys= {{"ip","port","pwd"}};
        String[][] svals= {{ip,port,encPwd}};

        // get the root element ("Config")
        Element ele = document.getDocumentElement();  
                    
        // Find ErmmProvider section, if it exists in providers file
        Node ermmprovnode  = null;
        NodeList nl = document.getElementsByTagName("ErmmProvider");
        ermmprovnode  = nl.item(0);
                  
        // ErmmProvider section does not exist.
        if (ermmprovnode == null) {
            // Check to make sure port and password have legal values
            if ((port == null) || (encPwd == null)) {
                throw new IllegalArgumentException("You must specify the port/password value");
            } else { // Append section at end
                ProviderXmlUtl.appendElement(document, ele, tags, keys, vals);
            }
        }
        
        // For each entry found, check the IP address and port.  If the same 
        // IP address/port are found, update the element node with new values.
        NodeList nlist  = ((Element)nl.item(0)).getElementsByTagName("media_manager");
        Element elem = null;
        boolean matchIPandPortfound = false;
        int length = nlist.getLength();
        for (int i = 0; i < length; i++) {
            elem = (Element)nlist.item(i);
            Attr attrIP = elem.getAttributeNode("ip");
            // A media_manager element missing ip or port makes the comparison below throw
            // NullPointerException.
            Attr attrPort = elem.getAttributeNode("port");
            // Found matching IP and port
            if ((attrIP.getValue().equals(ip)) && (attrPort.getValue().equals(port))) {
                matchIPandPortfound = true;
                // Item is null if not used. Must check for this.
                if (encPwd != null) { // If null, then do not set attribute
                    elem.setAttribute("pwd", encPwd);
                }
            } 
        }

        // If matching IP/port presence wasn't found above, then must be a new entry
        // in xml file.  Create new <media_manager> element node.
        if (!matchIPandPortfound) {
            // Without a match, a new entry is created, and it cannot be created without a
            // password.
            if (encPwd == null) { 
                throw new IllegalArgumentException("You must specify the password value");
            } 
            else {    
                // ermmprovnode is null only when the section was just created. That new section
                // already holds the entry, so this branch is skipped.
                ProviderXmlUtl.appendElement(document, ermmprovnode, stags, skeys, svals);
            }
        }
        
        // Step 4: now print the results using ProviderDOMWriter
        ProviderDOMWriter printer = new ProviderDOMWriter(fileName);
        printer.print(0, document);
        printer.closeDocumentFile();
    }


    // SVC Provider
    /**
     * Updates the specified provider config file with the provided element
     * values.  Both <code>ip</code> and <code>user</code> must be given.  If
     * <code>pwd</code> is null, the password attribute is removed.
     * 
     * @param ip    the svc client's IP address (with format 
     *              <code>nnn.nnn.nnn.nnn</code>)
     * @param user  the svc user name
     * @param pwd   the svc password
     * @throws IOException  if IO error.
     * @throws SAXException  if SAX error.
     * @throws DOMException   if DOM error.
     * @throws IllegalArgumentException   if an invalid argument has been passed in
     * @throws ParserConfigurationException  if XML Parser configuration error.
     * @throws FactoryConfigurationError    if XML Factory configuration error.
     * @throws SecurityException   if Security error.
     * @throws EncryptionException if Encryption err.
     */
    public void updateSvcProvider(String ip, String user, String pwd)
        throws IOException, SAXException, DOMException, IllegalArgumentException,
                ParserConfigurationException, FactoryConfigurationError,
                SecurityException, EncryptionException {
        if ((ip == null) || (user == null)) {
            throw new IllegalArgumentException("You must specify the IP and user values");
        }
        
        // Encrypt the pwd, if it exists
        String encPwd = null;
        if (pwd != null) encPwd = Coder.encrypt(pwd);
        
        DocumentBuilder builder = null;
        Document document = null;
        
        // make an URL out of the given filename and read it into an XML tree
        String fname = new File(fileName).toURI().toString();
        
        // Step 1: create a DocumentBuilderFactory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        // Set the validation mode to either validating or non
        dbf.setValidating(useValidator);
        // Do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    
        // Step 2: create a DocumentBuilder that satisfies the constraints
        // specified by the DocumentBuilderFactory
        dbf.setNamespaceAware(true);
        builder = dbf.newDocumentBuilder();
        
        // If the file doesn't exist, then create a new document
        File file = new File(fileName);
        if (!file.exists()) { 
            document = builder.newDocument();
            document.appendChild(document.createElement("Config"));
        } else {
            // Step 3: parse the input file to get a Document object
            document = builder.parse(fname);
        }

        // Arrays of <tags>, which include  <svccli>, <SVCProvider>,
        // attribute keys and values for doc elements to be added/changed
        String[] tags   = {"svccli", "SVCProvider"};
        // When pwd is null, the pwd key is left out entirely, so a new svccli is written with no
        // pwd attribute at all.
        final String[][] keys = new String[][] {
                encPwd != null ? //only specify password in keys when there's some text for it
                        new String[] {"ip","user","pwd"} : new String[] {"ip","user"}, 
                new String[] {}
            };
        final String[][] vals = new String[][] {
                encPwd != null ?  //only specify password in vals when there's some text for it 
                        new String[] {ip,user,encPwd} : new String[] {ip,user},  
                new String[] {}
            };
        String[] stags  = {"svccli"};
        String[][] skeys= new String[][] {encPwd != null ? //only specify password in skeys when there's some text for it
                        new String[] {"ip","user","pwd"} : new String[] {"ip","user"}};
        String[][] svals= new String[][] {encPwd != null ? //only specify password in svals when there's some text for it
                        new String[] {ip,user,encPwd} : new String[] {ip,user}};

        // get the root element ("Config")
        Element rootelem = document.getDocumentElement();  
                    
        // Find SVCProvider section, if it exists in providers file
        Node svcprovnode  = null;
        NodeList nl = document.getElementsByTagName("SVCProvider");
        svcprovnode  = nl.item(0);
                  
        // SVCProvider section does not exist.
        if (svcprovnode == null) {
            // Append section at end
            ProviderXmlUtl.appendElement(document, rootelem, tags, keys, vals);
        }
        
        // For each entry found, check the IP address and user.  If the same 
        // IP address and user are found, update the element node with new values.
        NodeList nlist  = ((Element)nl.item(0)).getElementsByTagName("svccli");
        Element elem = null;
        boolean matchIPfound = false;
        int length = nlist.getLength();
        for (int i = 0; i < length; i++) {
            elem = (Element)nlist.item(i);
            Attr attrIP = elem.getAttributeNode("ip");
            Attr attrUser = elem.getAttributeNode("user");
            // Found matching IP and user
            if ((attrIP.getValue().equals(ip)) && (attrUser.getValue().equals(user))) { 
                matchIPfound = true;
                if (encPwd != null) {
                    elem.setAttribute("pwd", encPwd);
                } else { // if password is blank/null
                    // For SVC, a null pwd clears the stored password rather than keeping it. This
                    // differs from the ESS and ERMM updates.
                    elem.removeAttribute("pwd"); // remove value from config
                }
            } 
        }

        // If matching IP presence wasn't found above, then must be a new entry
        // in the xml file.  Create new <svccli> element node.
        if (!matchIPfound) {    // add vals
            // svcprovnode is null only when the section was just appended. The entry created with
            // it matches in the loop, so this branch is not reached then.
            ProviderXmlUtl.appendElement(document, svcprovnode, stags, skeys, svals);
        }
        
        // Step 4: now print the results using ProviderDOMWriter
        ProviderDOMWriter printer = new ProviderDOMWriter(fileName);
        printer.print(0, document);
        printer.closeDocumentFile();
    }


    //Methods to delete particular node elements depending on provider type
    /**
    * Deletes the ESS client entry with the given IP address.
    * @param ip  The IP address of the client
    * @throws IOException  if IO error.
    * @throws SAXException  if SAX error.
    * @throws DOMException   if DOM error.
    * @throws IllegalArgumentException   if invalid IP address
    * @throws ParserConfigurationException  if XML Parser configuration error.
    * @throws FactoryConfigurationError    if XML Factory configuration error.
    * @throws SecurityException   if Security error.
    */
    public void deleteEssProvider (String ip)
    throws IOException, SAXException, DOMException, IllegalArgumentException,
                ParserConfigurationException, FactoryConfigurationError,
                SecurityException {
        if (ip == null) {
            throw new IllegalArgumentException("You must specify the IP address value");
        }
        DocumentBuilder builder = null;
        Document document = null;
        
        // make an URL out of the given filename and read it into an XML tree
        String fname = new File(fileName).toURI().toString();
        
        // Step 1: create a DocumentBuilderFactory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        // Set the validation mode to either validating or non
        dbf.setValidating(useValidator);
        // Do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    
        // Step 2: create a DocumentBuilder that satisfies the constraints
        // specified by the DocumentBuilderFactory
        dbf.setNamespaceAware(true);
        builder = dbf.newDocumentBuilder();
        
        // If the file doesn't exist, then write an empty config and return
        File file = new File(fileName);
        // A delete on a missing file still writes an empty Config and returns without error, even
        // though nothing was removed.
        if (!file.exists()) { 
            document = builder.newDocument();
            document.appendChild(document.createElement("Config"));
            ProviderDOMWriter printer = new ProviderDOMWriter(fileName);
            printer.print(0, document);
            printer.closeDocumentFile();
            return;
        } else {
            // Step 3: parse the input file to get a Document object
            document = builder.parse(fname);
	}

        document.getDocumentElement();  
 
        Node currentNode  = null;
        NodeList nl = document.getElementsByTagName("EssProvider");
        String nodeName  = "esscli";
        currentNode  = nl.item(0);
        
        // Any delete on a file with no matching section fails before the file is rewritten.
        if (currentNode == null)
            throw new IllegalArgumentException("You must specify an existing section");
        // Only the first esscli whose ip matches is removed. The section element itself stays,
        // even when it becomes empty.
        Node child = ProviderXmlUtl.findElement(currentNode, nodeName, "ip", ip);

        //if node identified, then remove it.
        if (child != null) {
            // The file is rewritten only after a successful removal. A missing entry throws, and
            // the file is left as it was.
            currentNode.removeChild(child);
        } else  throw new IllegalArgumentException("You must specify an existing IP value");
        // Step 4: now print the results using ProviderDOMWriter
        ProviderDOMWriter printer = new ProviderDOMWriter(fileName);
        printer.print(0, document);
        printer.closeDocumentFile();
    }

    /**
     * Deletes the ERMM entry with the given IP address and port.
     * @param ip  IP address of the client
     * @param port  port number to be used.
     * @throws IOException  if IO error.
     * @throws SAXException  if SAX error.
     * @throws DOMException   if DOM error.
     * @throws IllegalArgumentException   if invalid client IP address/port number/
     * @throws ParserConfigurationException  if XML Parser configuration error.
     * @throws FactoryConfigurationError    if XML Factory configuration error.
     * @throws SecurityException   if Security error.
     */
    public void deleteErmmProvider (String ip, String port)
    throws IOException, SAXException, DOMException, IllegalArgumentException,
                ParserConfigurationException, FactoryConfigurationError,
                SecurityException {
        if ((ip == null) || (port == null)) {
            throw new IllegalArgumentException(
                    "You must specify the IP address and port values");
        }
        DocumentBuilder builder = null;
        Document document = null;
        
        // make an URL out of the given filename and read it into an XML tree
        String fname = new File(fileName).toURI().toString();
        
        // Step 1: create a DocumentBuilderFactory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        // Set the validation mode to either validating or non
        dbf.setValidating(useValidator);
        // Do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    
        // Step 2: create a DocumentBuilder that satisfies the constraints
        // specified by the DocumentBuilderFactory
        dbf.setNamespaceAware(true);
        builder = dbf.newDocumentBuilder();
        
        // If the file doesn't exist, then write an empty config and return
        File file = new File(fileName);
        if (!file.exists()) { 
            document = builder.newDocument();
            document.appendChild(document.createElement("Config"));
            ProviderDOMWriter printer = new ProviderDOMWriter(fileName);
            printer.print(0, document);
            printer.closeDocumentFile();
            return;
        } else {
            // Step 3: parse the input file to get a Document object
            document = builder.parse(fname);
	}


        document.getDocumentElement();  
        Node currentNode  = null;
        NodeList nl = document.getElementsByTagName("ErmmProvider");
        String nodeName  = "media_manager";
        currentNode  = nl.item(0);
        if (currentNode == null)
            throw new IllegalArgumentException ("You must specify an existing section");
        // The match needs both ip and port, the same key that updateErmmProvider uses.
        Node child = ProviderXmlUtl.findElement2(currentNode, nodeName, "ip",
                                                ip, "port", port);
        //if ip identified, then remove it.
        if (child != null) {
            currentNode.removeChild(child);
        } else throw new IllegalArgumentException("You must specify existing IP and port values");
                      
        // Step 4: now print the results using ProviderDOMWriter
        ProviderDOMWriter printer = new ProviderDOMWriter(fileName);
        printer.print(0, document);
        printer.closeDocumentFile();
    }

    /**
     * Deletes the SVC client entry with the given IP address and user.
     * @param ip  the client's IP address
     * @param user  the client's user name
     * @throws IOException  if IO error.
     * @throws SAXException  if SAX error.
     * @throws DOMException   if DOM error.
     * @throws IllegalArgumentException   if invalid
     * @throws ParserConfigurationException  if XML Parser configuration error.
     * @throws FactoryConfigurationError    if XML Factory configuration error.
     * @throws SecurityException   if Security error.
     */
    public void deleteSvcProvider (String ip, String user)
    throws IOException, SAXException, DOMException, IllegalArgumentException,
                ParserConfigurationException, FactoryConfigurationError,
                SecurityException {
        if ((ip == null) || (user == null)) {
            throw new IllegalArgumentException("You must specify the IP address and user values");
        }
        DocumentBuilder builder = null;
        Document document = null;
        
        // make an URL out of the given filename and read it into an XML tree
        String fname = new File(fileName).toURI().toString();
        
        // Step 1: create a DocumentBuilderFactory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        // Set the validation mode to either validating or non
        dbf.setValidating(useValidator);
        // Do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    
        // Step 2: create a DocumentBuilder that satisfies the constraints
        // specified by the DocumentBuilderFactory
        dbf.setNamespaceAware(true);
        builder = dbf.newDocumentBuilder();
        
        // If the file doesn't exist, then write an empty config and return
        File file = new File(fileName);
        if (!file.exists()) { 
            document = builder.newDocument();
            document.appendChild(document.createElement("Config"));
            ProviderDOMWriter printer = new ProviderDOMWriter(fileName);
            printer.print(0, document);
            printer.closeDocumentFile();
            return;
        } else {
            // Step 3: parse the input file to get a Document object
            document = builder.parse(fname);
	}

        document.getDocumentElement();  
 
        Node currentNode  = null;
        NodeList nl = document.getElementsByTagName("SVCProvider");
        String nodeName  = "svccli";
        currentNode  = nl.item(0);
        if (currentNode == null)
            throw new IllegalArgumentException ("You must specify an existing section");

        // The match needs both ip and user, the same key that updateSvcProvider uses.
        Node child = ProviderXmlUtl.findElement2(currentNode, nodeName, "ip", ip,
                                                "user", user);

        //if ip identified, then remove it.
        if (child != null) {
            currentNode.removeChild(child);
        } else throw new IllegalArgumentException("You must specify existing IP and user values");
        // Step 4: now print the results using ProviderDOMWriter
        ProviderDOMWriter printer = new ProviderDOMWriter(fileName);
        printer.print(0, document);
        printer.closeDocumentFile();
    }


    //AVANTI Provider
    /**
     * Updates existing Avanti server or creates one
     * @param ip The Avanti IP address
     * @param user The Avanti user name
     * @param pwd The Avanti password
     * @param name The Avanti name
     * @param switches The ESS systems controlled by this Avanti server
     * @throws IOException  if IO error.
     * @throws SAXException  if SAX error.
     * @throws DOMException   if DOM error.
     * @throws IllegalArgumentException   if invalid IP address argument is passed in.
     * @throws ParserConfigurationException  if XML Parser configuration error.
     * @throws FactoryConfigurationError    if XML Factory configuration error.
     * @throws SecurityException   if Security error.
     * @throws EncryptionException if Encryption error.
     */
    public void updateAvantiProvider (String ip, String user,
          String pwd, String name, String[] switches)
        throws IOException, SAXException, DOMException,
        IllegalArgumentException, ParserConfigurationException,
        FactoryConfigurationError, SecurityException, EncryptionException
    {
         if (ip == null) {
            throw new IllegalArgumentException("You must specify the IP value");
        }
                
        // Encrypt the pwd, if it exists
        String encPwd = pwd;
        if (pwd != null) encPwd = Coder.encrypt(pwd);
        
        // Join the switches with commas; an empty array means the attribute is removed
        String vswitches = null;
        StringBuffer switchesBuffer = new StringBuffer("");
        if (switches != null) {
            if (switches.length != 0) {
                for (int i = 0; i < switches.length - 1; i++ ) {
                    switchesBuffer.append(switches[i]).append(",");
                }
                switchesBuffer.append(switches[switches.length - 1]);
                vswitches = new String(switchesBuffer);
            } else vswitches = ""; 
        }

        DocumentBuilder builder = null;
        Document document = null;
        
        // make an URL out of the given filename and read it into an XML tree
        String fname = new File(fileName).toURI().toString();
        
        // Step 1: create a DocumentBuilderFactory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        // Set the validation mode to either validating or non
        dbf.setValidating(useValidator);
        // Do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    
        // Step 2: create a DocumentBuilder that satisfies the constraints
        // specified by the DocumentBuilderFactory
        dbf.setNamespaceAware(true);
        builder = dbf.newDocumentBuilder();
        
        // If the file doesn't exist, then create a new document
        File file = new File(fileName);
        if (!file.exists()) {
            document = builder.newDocument();
            document.appendChild(document.createElement("Config"));
        } else {
            // Step 3: parse the input file to get a Document object
            document = builder.parse(fname);
	}

        // Arrays of <tags>, which include  <avanti>, <AvantiProvider>,
        // attribute keys and values for doc elements to be added/changed

        String[] tags   = {"avanti", "AvantiProvider"};
        // The switches key is included whenever vswitches is non-null. A new entry from an empty
        // array therefore gets switches="".
        final String[][] keys = new String[][] {
                vswitches != null ? //only specify switches in keys when there's some text for it 
                                       new String[] {"ip","user","pwd","name", "switches"} :
                                       new String[] {"ip","user","pwd","name"},  
                new String[] {}
            };
        final String[][] vals = new String[][] {
                vswitches != null ?  //only specify vswitches in vals when there's some text for it 
                                       new String[] {ip,user,encPwd,name,vswitches} : 
                                       new String[] {ip,user,encPwd,name},  
                new String[] {}
            };
        String[] stags  = {"avanti"};
        String[][] skeys= new String[][] {vswitches != null ? //only specify switches in skeys when there's some text for it 
                                       new String[] {"ip","user","pwd","name","switches"} :
                                       new String[] {"ip","user","pwd","name"}};
        String[][] svals= new String[][] {vswitches != null ? //only specify vswitches in svals when there's some text for it 
                            new String[] {ip,user,encPwd,name,vswitches} : 
                            new String[] {ip,user,encPwd,name}};

        // get the root element ("Config")
        Element ele = document.getDocumentElement();  
                    
        // Find AvantiProvider section, if it exists in providers file
        Node avantiprovnode  = null;
        NodeList nl = document.getElementsByTagName("AvantiProvider");
        avantiprovnode  = nl.item(0);
                  
        // AvantiProvider section does not exist.
        if (avantiprovnode == null) {
            // Check to make sure user and password have legal values
            if ((user == null) || (encPwd == null)) {
                throw new IllegalArgumentException("You must specify the user/password value");
            }
            ProviderXmlUtl.appendElement(document, ele, tags, keys, vals);
        }

        // For each entry found, check the IP address.  If the same IP
        // address is found, update the element node with new values.
        NodeList nlist  = ((Element)nl.item(0)).getElementsByTagName("avanti");
        Element elem = null;
        boolean matchIPfound = false;
        int length = nlist.getLength();
        for (int i = 0; i < length; i++) {
            elem = (Element)nlist.item(i);
            Attr attrIP = elem.getAttributeNode("ip");
            // An avanti element without ip makes this comparison throw NullPointerException.
            if (attrIP.getValue().equals(ip)) { // found matching IP
                matchIPfound = true;
                // Item is null if not used. Must check for this.
                if (user != null) elem.setAttribute("user", user);
                if (encPwd != null) elem.setAttribute("pwd", encPwd);
                if (name != null) elem.setAttribute("name", name);
                if (vswitches != null) {
                   // Only the empty array case stores the literal "" in vswitches, and that case
                   // removes the switches attribute instead of writing an empty value.
                   if (vswitches == "") elem.removeAttribute("switches");
                   else elem.setAttribute("switches", vswitches);
                }
            } 
        }

        // If a matching IP was not found above, then must be a new entry
        // in the xml file.  Create new <avanti> element node.
        if (!matchIPfound) {
            if ((user == null) || (encPwd == null)) {
                throw new IllegalArgumentException("You must specify the user/password value");
            } else { 
                ProviderXmlUtl.appendElement(document, avantiprovnode, stags, skeys, svals);
            }
        }
        
        // Step 4: now print the results using ProviderDOMWriter
        ProviderDOMWriter printer = new ProviderDOMWriter(fileName);
        printer.print(0, document);
        printer.closeDocumentFile();
    }

    /**
    * Deletes the Avanti entry with the given IP address.
    * @param ip  The IP address of the client
    * @throws IOException  if IO error.
    * @throws SAXException  if SAX error.
    * @throws DOMException   if DOM error.
    * @throws IllegalArgumentException   if invalid IP address
    * @throws ParserConfigurationException  if XML Parser configuration error.
    * @throws FactoryConfigurationError    if XML Factory configuration error.
    * @throws SecurityException   if Security error.
    */
    public void deleteAvantiProvider (String ip)
    throws IOException, SAXException, DOMException, IllegalArgumentException,
                ParserConfigurationException, FactoryConfigurationError,
                SecurityException {
        if (ip == null) {
            throw new IllegalArgumentException("You must specify the IP address value");
        }
        DocumentBuilder builder = null;
        Document document = null;
        
        // make an URL out of the given filename and read it into an XML tree
        String fname = new File(fileName).toURI().toString();
        
        // Step 1: create a DocumentBuilderFactory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        // Set the validation mode to either validating or non
        dbf.setValidating(useValidator);
        // Do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    
        // Step 2: create a DocumentBuilder that satisfies the constraints
        // specified by the DocumentBuilderFactory
        dbf.setNamespaceAware(true);
        builder = dbf.newDocumentBuilder();
        
        // If the file doesn't exist, then write an empty config and return
        File file = new File(fileName);
        if (!file.exists()) { 
            document = builder.newDocument();
            document.appendChild(document.createElement("Config"));
            ProviderDOMWriter printer = new ProviderDOMWriter(fileName);
            printer.print(0, document);
            printer.closeDocumentFile();
            return;
        } else {
            // Step 3: parse the input file to get a Document object
            document = builder.parse(fname);
	}

        document.getDocumentElement();  
 
        Node currentNode  = null;
        NodeList nl = document.getElementsByTagName("AvantiProvider");
        String nodeName  = "avanti";
        currentNode  = nl.item(0);
        
        if (currentNode == null)
            throw new IllegalArgumentException("You must specify an existing section");
        Node child = ProviderXmlUtl.findElement(currentNode, nodeName, "ip", ip);

        //if node identified, then remove it.
        if (child != null) {
            currentNode.removeChild(child);
        } else  throw new IllegalArgumentException("You must specify an existing IP value");
        // Step 4: now print the results using ProviderDOMWriter
        ProviderDOMWriter printer = new ProviderDOMWriter(fileName);
        printer.print(0, document);
        printer.closeDocumentFile();
    }


    //ESS Server
    /**
     * Updates existing ESS DLM server or creates one if none exists yet.
     * Assumes the password is not encrypted yet.
     * @param ip The ESS DLM IP address
     * @param user The ESS DLM user name
     * @param pwd The ESS DLM password
     * @throws IOException  if there is IO exception.
     * @throws SAXException  if there is SAX exception.
     * @throws DOMException  if there is DOM exception.
     * @throws IllegalArgumentException  if invalid IP address is passed in.
     * @throws ParserConfigurationException  if there is Parser configuration exception.
     * @throws FactoryConfigurationError     if there is Factory configuration exception.
     * @throws SecurityException  if there is Security exception.
     * @throws EncryptionException if there is Encryption exception.
     */
    public void updateEssserver (String ip, String user, String pwd)
        throws IOException, SAXException, DOMException,
        IllegalArgumentException, ParserConfigurationException,
        FactoryConfigurationError, SecurityException, EncryptionException
    {
	// The three-argument form passes null for ipa, which removes ipa from a matching server.
	updateEssserver(ip, user, pwd, null);
    }

    /**
     * Updates an existing ESS DLM server or creates one if none exists yet.
     * Assume the password is not encrypted yet.
     * @param ip The IP address of the ESS DLM server
     * @param user The ESS DLM user name
     * @param pwd The ESS DLM password
     * @param ipa The ESS DLM IPA address
     * @throws IOException  if IO exception.
     * @throws SAXException  if SAX exception.
     * @throws DOMException   if DOM exception.
     * @throws IllegalArgumentException   if invalid IP address is passed in
     * @throws ParserConfigurationException  if there is Parser configuration exception.
     * @throws FactoryConfigurationError    if there is Factory configuration exception.
     * @throws SecurityException   if there is Security exception.
     * @throws EncryptionException if there is Encryption exception.
     */
    public void updateEssserver (String ip, String user, String pwd, String ipa)
        throws IOException, SAXException, DOMException,
        IllegalArgumentException, ParserConfigurationException,
        FactoryConfigurationError, SecurityException, EncryptionException
    {
        if (ip == null) {
            throw new IllegalArgumentException("You must specify the IP value");
        }
                
        // Encrypt the pwd, if it exists
        String encPwd = pwd;
        if (pwd != null) encPwd = Coder.encrypt(pwd);
        
        DocumentBuilder builder = null;
        Document document = null;
        
        // make an URL out of the given filename and read it into an XML tree
        String fname = new File(fileName).toURI().toString();
        
        // Step 1: create a DocumentBuilderFactory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        // Set the validation mode to either validating or non
        dbf.setValidating(useValidator);
        // Do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    
        // Step 2: create a DocumentBuilder that satisfies the constraints
        // specified by the DocumentBuilderFactory
        dbf.setNamespaceAware(true);
        builder = dbf.newDocumentBuilder();
        
        // If the file doesn't exist, then create a new document
        File file = new File(fileName);
        if (!file.exists()) {
            document = builder.newDocument();
            document.appendChild(document.createElement("Config"));
        } else {
            // Step 3: parse the input file to get a Document object
            document = builder.parse(fname);
	}

        // Arrays of <tags>, which include  <essserver>, <EssProvider>,
        // attribute keys and values for doc elements to be added/changed

        String[] tags   = {"essserver", "EssProvider"};
        String[][] keys = {{"ip","user","pwd", "ipa"}, {}};
        String[][] vals = {{ip,user,encPwd,ipa},   {}};
        String[] stags  = {"essserver"};
        String[][] skeys= {{"ip","user","pwd", "ipa"}};
        String[][] svals= {{ip,user,encPwd,ipa}};
        // Without ipa, the entry is written with only ip, user and pwd, so no ipa attribute
        // appears on a new essserver.
        if (ipa == null) { // if not DLM then do not write ipa field
              keys   = new String[][] {{"ip","user","pwd"}, {}};
              vals   = new String[][] {{ip,user,encPwd},   {}};
              skeys  = new String[][] {{"ip","user","pwd"}, {}};
              svals  = new String[][] {{ip,user,encPwd},   {}};
        } 

        // get the root element ("Config")
        Element ele = document.getDocumentElement();  
                    
        // Find EssProvider section, if it exists in providers file
        Node essprovnode  = null;
        NodeList nl = document.getElementsByTagName("EssProvider");
        essprovnode  = nl.item(0);
 
        // EssProvider section does not exist.
        if (essprovnode == null) {
            // Check to make sure user and password have legal values
            if ((user == null) || (encPwd == null)) {
                throw new IllegalArgumentException("You must specify the user/password value");
            }
            // A new section is appended at the end here. Unlike updateEssProvider, it is not
            // placed before ErmmProvider.
            ProviderXmlUtl.appendElement(document, ele, tags, keys, vals);
        }

        // For each entry found, check the IP address.  If the same IP
        // address is found, update the element node with new values.
        NodeList nlist  = ((Element)nl.item(0)).getElementsByTagName("essserver");
        Element elem = null;
        boolean matchIPfound = false;
        int length = nlist.getLength();
        for (int i = 0; i < length; i++) {
            elem = (Element)nlist.item(i);
            Attr attrIP = elem.getAttributeNode("ip");
            if (attrIP.getValue().equals(ip)) { // found matching IP
                matchIPfound = true;
                // Item is null if not used. Must check for this.
                if (user != null) elem.setAttribute("user", user);
                if (encPwd != null) elem.setAttribute("pwd", encPwd);
                if (ipa != null) {
                    elem.setAttribute("ipa", ipa);
                } else elem.removeAttribute("ipa");
            } 
        }

        // If a matching IP was not found above, then must be a new entry
        // in the xml file.  Create new <essserver> element node.
        if (!matchIPfound) {
            if ((user == null) || (encPwd == null)) {
                throw new IllegalArgumentException("You must specify the user/password value");
            } else { 
                ProviderXmlUtl.appendElement(document, essprovnode, stags, skeys, svals);
            }
        }
        
        // Step 4: now print the results using ProviderDOMWriter
        ProviderDOMWriter printer = new ProviderDOMWriter(fileName);
        printer.print(0, document);
        printer.closeDocumentFile();
    }


    /**
     * deletes an ESS DLM server
     * @param ip The ESS system's IP address
     * @throws IOException  if IO exception.
     * @throws SAXException  if SAX exception.
     * @throws DOMException   if DOM exception.
     * @throws IllegalArgumentException   if invalid IP address is passed in.
     * @throws ParserConfigurationException  if there is Parser configuration exception.
     * @throws FactoryConfigurationError    if there is Factory configuration exception.
     * @throws SecurityException   if there is Security exception.
     */
    public void deleteEssserver (String ip)
    throws IOException, SAXException, DOMException, IllegalArgumentException,
                ParserConfigurationException, FactoryConfigurationError,
                SecurityException {
        if (ip == null) {
            throw new IllegalArgumentException(
                    "You must specify the IP address value");
        }
        DocumentBuilder builder = null;
        Document document = null;
        
        // make an URL out of the given filename and read it into an XML tree
        String fname = new File(fileName).toURI().toString();
        
        // Step 1: create a DocumentBuilderFactory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        // Set the validation mode to either validating or non
        dbf.setValidating(useValidator);
        // Do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    
        // Step 2: create a DocumentBuilder that satisfies the constraints
        // specified by the DocumentBuilderFactory
        dbf.setNamespaceAware(true);
        builder = dbf.newDocumentBuilder();
        
        // If the file doesn't exist, then write an empty config and return
        File file = new File(fileName);
        if (!file.exists()) { 
            document = builder.newDocument();
            document.appendChild(document.createElement("Config"));
            ProviderDOMWriter printer = new ProviderDOMWriter(fileName);
            printer.print(0, document);
            printer.closeDocumentFile();
            return;
        } else {
            // Step 3: parse the input file to get a Document object
            document = builder.parse(fname);
	}

        document.getDocumentElement();  
 
        Node currentNode  = null;
        NodeList nl = document.getElementsByTagName("EssProvider");
        String nodeName  = "essserver";
        currentNode  = nl.item(0);
        if (currentNode == null)
            throw new IllegalArgumentException ("You must specify an existing section");

        // Only essserver children are searched, so an esscli with the same ip is not removed.
        Node child = ProviderXmlUtl.findElement(currentNode, nodeName, "ip", ip);

        //if node identified, then remove it.
        if (child != null) {
            currentNode.removeChild(child);
        } else throw new IllegalArgumentException("You must specify an existing IP value");
        // Step 4: now print the results using ProviderDOMWriter
        ProviderDOMWriter printer = new ProviderDOMWriter(fileName);
        printer.print(0, document);
        printer.closeDocumentFile();
    }

    /**
     * updates an existing lodestone provider or creates one if none exists yet
     * @param ip The IP address of the lodestone server
     * @param user The user name
     * @param pwd The password
     * @throws IOException  if IO exception.
     * @throws SAXException  if SAX exception.
     * @throws DOMException   if DOM exception.
     * @throws IllegalArgumentException   if invalid IP address is passed in.
     * @throws ParserConfigurationException  if there is Parser configuration exception.
     * @throws FactoryConfigurationError    if there is Factory configuration exception.
     * @throws SecurityException   if there is Security exception.
     * @throws EncryptionException if there is Encryption exception.
     */
    public void updateLodestoneProvider(String ip, String user,
          String pwd)
        throws IOException, SAXException, DOMException,
        IllegalArgumentException, ParserConfigurationException,
        FactoryConfigurationError, SecurityException, EncryptionException
    {
        // Lodestone entries are stored as svccli under SVCProvider. They share the ip and user key
        // with SVC entries and cannot be told apart from them.
        updateSvcProvider(ip, user, pwd);
    }

    /**
     * deletes a lodestone provider
     * @param ip The IP address of the lodestone server
     * @param user The lodestone user name
     * @throws IOException  if IO exception.
     * @throws SAXException  if SAX exception.
     * @throws DOMException   if DOM exception.
     * @throws IllegalArgumentException   if invalid IP address is passed in.
     * @throws ParserConfigurationException  if there is Parser configuration exception.
     * @throws FactoryConfigurationError    if there is Factory configuration exception.
     * @throws SecurityException   if there is Security exception.
     */
    public void deleteLodestoneProvider (String ip, String user)
    throws IOException, SAXException, DOMException, IllegalArgumentException,
            ParserConfigurationException, FactoryConfigurationError,
            SecurityException {
        // This removes the svccli matching ip and user, whether it was written as a lodestone or
        // an SVC entry.
        deleteSvcProvider(ip,user);
    }
    
}
