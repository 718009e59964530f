package com.ibm.cimom.security;

import com.ibm.cimom.util.Base64Decoder;
import com.ibm.cimom.util.Base64FormatException;
import com.ibm.cimom.util.Debugger;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.cimom.util.Log;
import com.ibm.http.TransactionThread;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * A class that provides user authentication and role base authorization.
 */
public class UserRoleAuth 
{
    public static final String INIT_SUCCESSFUL = "60";
    public static final String SECURED_LDAP_CONNECTION_SUCCESSFUL = "61";
    public static final String AUTHORIZATION_FAILED = "62";
    public static final String AUTHENTICATION_FAILED = "63";

    public static final String BUNDLE_NAME  = "com.ibm.cim.CimomResourceBundle";
    public static final String DOT_PROP = ".properties";

    // constants for infomation class
    private static final int USER_CLASS = 0;
    private static final int GROUP_CLASS = 1;
    private static final int ROLE_CLASS = 2;

    // constants for log file
    private static final String LOG_ONLY = "LogOnly";
    private static final String LOG = "Log";

    public static final String USERROLE_LDAP_ISSECURED =
        "userrole.ldap.secured.connection";

    protected static final String USERROLE_LDAP_LOCATION =
        "userrole.ldap.location";
    protected static final String USERROLE_LDAP_BIND_DN =
        "userrole.ldap.bind.dn";
    protected static final String USERROLE_LDAP_CRED =
        "userrole.ldap.cred";
    protected static final String LDAP_BASEDN_ROLES =
        "ldap.basedn.roles";
    protected static final String LDAP_BASEDN_USERS =
        "ldap.basedn.users";
    protected static final String USERROLE_LDAP_FACTORY =
        "userrole.ldap.factory";
    protected static final String USERROLE_LDAP_VERSION =
        "userrole.ldap.version";
    protected static final String USERROLE_LDAP_INSECURED_PORT =
        "userrole.ldap.insecured.port";
    protected static final String USERROLE_LDAP_SECURED_PORT =
            "userrole.ldap.secured.port";
    protected static final String USERROLE_LDAP_SECURED_PROTOCOL =
            "userrole.ldap.secured.protocol";
    protected static final String USERROLE_LDAP_AUTH_METHOD =
            "userrole.ldap.auth.method";
    protected static final String USERROLE_LDAP_FILTER =
            "userrole.ldap.filter";


    private static final String VAR = "%v";

    protected static final String USER_FILTER = "ldap.user.filter";
    protected static final String USER_ID_ATTR = "ldap.user.id.attr";
    protected static final String GROUP_FILTER = "ldap.group.filter";
    protected static final String GROUP_MEM_ID_ATTR = "ldap.group.mem.id.attr";
    protected static final String ROLE_FILTER = "ldap.role.filter";
    protected static final String ROLE_ID_ATTR = "ldap.role.id.attr";
    protected static final String ROLE_MEM_ID_ATTR = "ldap.role.mem.id.attr";

    private static final String OBJECT_CLASS = "objectClass";

    private static final String USER_PASSWORD = "userPassword";

    private static final String STAR = "*";

    private String dirLoc = null;
    private String roleBaseDN = null;
    private String userBaseDN = null;

    private boolean sslEnabled = false;

    private SearchControls constraints = new SearchControls();

    private String userFilter = null;
    private String userIdAttr = null;
    private String groupFilter = null;
    private String groupMemIdAttr = null;
    private String roleFilter = null;
    private String roleIdAttr = null;
    private String roleMemIdAttr = null;

    private Log log;
    private Debugger debugger;
    private Properties propMgr;
    private ResourceBundle logResource;
    private DirContext ctx;

    /**
     * Constructor
     *
     */
    public UserRoleAuth(Debugger debugger)
    throws UserRolePropException, NamingException
    {
        init(debugger);
    
        // success init message
        writeLog(logResource.getString(INIT_SUCCESSFUL));
    }

    public UserRoleAuth ()
    throws UserRolePropException, NamingException
    {
        this(null);
    }

    public void init(Debugger debugger)
    throws UserRolePropException, NamingException
    {
        Locale locale;

        // load the parameter file and initialize the fields
        // for user role authorization to use

        // create property manager
        propMgr = new Properties ();

        try
        {
            propMgr.load(new FileInputStream
                (GlobalParms.parmFile));
        }
        catch (IOException e)
        {
            throw new UserRolePropException(51);
        }

        // get the resourse bundle
        try
        {
            try
            {
                String language = TransactionThread.getLanguage(
                    (TransactionThread)Thread.currentThread());
                if(language != null)
                {
                    locale = new Locale(language, "");
                }
                else
                {
                    locale = Locale.getDefault();
                }
            }
            catch(ClassCastException cce)
            {
                // the current thread is not a TransactionThread
                locale = Locale.getDefault();
            }
            logResource = ResourceBundle.getBundle (BUNDLE_NAME, locale);
        }
        catch (MissingResourceException e)
        {
            throw new UserRolePropException(50);
        }

        // create the Log instance
        log = new Log(".", propMgr.getProperty(LOG),
        Boolean.valueOf(propMgr.
            getProperty(LOG_ONLY)).booleanValue());
    
        // set the debugger instance
        this.debugger = debugger;

        // check to see secure connection
        if (Boolean.valueOf (propMgr.
            getProperty (USERROLE_LDAP_ISSECURED)).booleanValue())
        {
            sslEnabled = true;
            writeLog (logResource.getString(SECURED_LDAP_CONNECTION_SUCCESSFUL));
        }

        // get properties
        dirLoc = propMgr.getProperty (USERROLE_LDAP_LOCATION);
        String bindDN = propMgr.getProperty (USERROLE_LDAP_BIND_DN);
        String encodedbindCred = propMgr.getProperty(USERROLE_LDAP_CRED);
        String bindCred;

        try
        {
            bindCred =
                (new Base64Decoder(encodedbindCred)).processString();
        }
        catch(Base64FormatException bfe)
        {
            throw new UserRolePropException(59);
        }

        roleBaseDN = propMgr.getProperty (LDAP_BASEDN_ROLES);
        userBaseDN = propMgr.getProperty (LDAP_BASEDN_USERS);
        userFilter = propMgr.getProperty (USER_FILTER);
        userIdAttr = propMgr.getProperty (USER_ID_ATTR);
        groupFilter = propMgr.getProperty (GROUP_FILTER);
        groupMemIdAttr = propMgr.getProperty (GROUP_MEM_ID_ATTR);
        roleFilter = propMgr.getProperty (ROLE_FILTER);
        roleIdAttr = propMgr.getProperty (ROLE_ID_ATTR);
        roleMemIdAttr = propMgr.getProperty (ROLE_MEM_ID_ATTR);

        setContext (bindDN, bindCred);
    }

    /**
     * Set up the initial context environment
     *
     *@param bindDN the DN to bind with
     *@param bindCred the credentials for the bind DN
     */
    private void setContext (String bindDN, String bindCred)
    throws NamingException
    {
        Hashtable env = new Hashtable ();

        env.put (Context.INITIAL_CONTEXT_FACTORY,
                 propMgr.getProperty (USERROLE_LDAP_FACTORY));

        env.put ("java.naming.ldap.version",
                 propMgr.getProperty (USERROLE_LDAP_VERSION));

        if (sslEnabled == true)
        {
            env.put (Context.SECURITY_PROTOCOL,
                     propMgr.getProperty(USERROLE_LDAP_SECURED_PROTOCOL));
            env.put (Context.PROVIDER_URL,
                     "ldap://" + dirLoc + ":"
                     + propMgr.getProperty (USERROLE_LDAP_SECURED_PORT));
        }
        else
        {
            env.put (Context.PROVIDER_URL,
                     "ldap://" + dirLoc + ":"
                     + propMgr.getProperty (USERROLE_LDAP_INSECURED_PORT));
        }

        env.put (Context.SECURITY_AUTHENTICATION, propMgr.getProperty (USERROLE_LDAP_AUTH_METHOD));
        env.put (Context.SECURITY_PRINCIPAL, bindDN);
        env.put (Context.SECURITY_CREDENTIALS, bindCred);

        // create LDAP connection
        this.ctx = new InitialDirContext (env);
    }

    /**
     * Check to see if a user is part of a role.
     *
     *@param userId a user
     *@param role a role
     *@return true if the user is in a role, false otherwise
     *@exception UserRoleLdapException if the directory location or role base DN
     *           is not configured, or the role filter is invalid
     */
    public boolean isUserInRole (String userId, String role)
    throws UserRoleLdapException, NamingException
    {
        writeDebug("UserRoleAuth: Processing if user is in role: "
                   +  role + " " + userId);

        // check to see if dir server location and baseDN is specified
        if (dirLoc == null)
        {
            throw new UserRoleLdapException (53);
        }
        else if (roleBaseDN == null)
        {
            throw new UserRoleLdapException (54);
        }
        else
        {
            if (!processRole (userId, role))
            {
                writeLog (logResource.getString (AUTHORIZATION_FAILED));
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    private boolean processRole (String userid, String role)
    throws UserRoleLdapException, NamingException
    {
        String filter = null;

        writeDebug ("UserRoleAuth: Processing role: "
                    + role + " " + userid);

        // check all group/role entries to find if userid is in the role
        constraints.setSearchScope (SearchControls.ONELEVEL_SCOPE);

        filter = getFilter(escapeFilterValue(role), roleFilter);

        NamingEnumeration namingEnum;
        try
        {
            namingEnum = ctx.search (roleBaseDN, filter, constraints);
        }
        catch(InvalidSearchFilterException isfe)
        {
            throw new UserRoleLdapException(56);
        }

        Attributes attrs;
        Attribute member;
        HashSet visited = new HashSet();

        // only the first matching role entry is examined
        for (; namingEnum.hasMore () ;)
        {
            attrs = ( (SearchResult) (namingEnum.next () ) ).
                    getAttributes ();
            writeDebug ( "UserRoleAuth: Attributes of role: " + attrs);
            member = attrs.get (roleMemIdAttr);
            writeDebug ("UserRoleAuth: members of role: " + member);

            if (member == null)
            {
                return false;
            }

            return processMembers (member, userid, visited);
        }

        writeDebug("UserRoleAuth: Role is not found: " + role);
        return false;
    }

    private boolean processGroup
        (Attributes attrs, String userid, String memberDN, HashSet visited)
    throws NamingException
    {
        if (visited.add(memberDN) == false)
        {
            return false;
        }
        else
        {
            Attribute member;

            writeDebug ("UserRoleAuth: Processing group, group entry: "
                        + attrs + ", groupDN: " + memberDN + ", userid: "
                        + userid);

            member = attrs.get (groupMemIdAttr);
            writeDebug ("UserRoleAuth: Members of this group: " + member);

            if (member == null)
            {
                return false;
            }

            return processMembers (member, userid, visited);
        }
    }

    private boolean processMembers (Attribute members, String userid,
            HashSet visited) throws NamingException
    {
        NamingEnumeration attr;
        String memberDN;
        Attributes memberAttrs;
        Attribute classNode;
        int i;

        // get configuration for object classes and their attr names
        Vector userClasses = getObjectClass(USER_CLASS);
        Vector groupClasses = getObjectClass(GROUP_CLASS);
        Vector roleClasses = getObjectClass(ROLE_CLASS);

        writeDebug ("UserRoleAuth: Processing the members: " + members
                    + " userid is: " + userid);

        attr = members.getAll ();
        writeDebug ("UserRoleAuth: Enumeration of members: " + attr);

        // check which object class the unique memember entry is under
        for ( ; attr.hasMoreElements (); )
        {
            memberDN = attr.nextElement ().toString ();

            writeDebug ( "UserRoleAuth: Member not found: " + memberDN);

            try
            {
                memberAttrs = ctx.getAttributes (memberDN);
                writeDebug ( "UserRoleAuth: A member's attributes: " + memberAttrs);

                classNode = memberAttrs.get (OBJECT_CLASS);
                writeDebug ( "UserRoleAuth: The member is of objectClass type: "
                             + classNode);

                for (i = 0; i < userClasses.size (); i ++)
                {
                    if (classNode.contains(userClasses.elementAt(i))
                        && memberAttrs.get(userIdAttr) != null
                        && memberAttrs.get(userIdAttr).contains(userid))
                    {
                        return true;
                    }
                }

                for (i = 0; i < groupClasses.size (); i ++)
                {
                    if (classNode.contains(groupClasses.elementAt(i)))
                    {
                        if (processGroup (memberAttrs, userid, memberDN, visited) )
                        {
                            return true;
                        }
                    }
                }
            }
            catch (NamingException ne)
            {
                writeDebug ("UserRoleAuth: Error during processing Directory entries, enable debugging");
            }
        }
        return false;
    }

    private String getFilter(String var, String filter)
    {
        String returnFilter = new String("");
        String tempFilter = new String("");

        int indexOfVar = filter.indexOf(VAR);

        tempFilter = filter.substring(0, indexOfVar);
        returnFilter += tempFilter + var;

        tempFilter = filter.substring(indexOfVar + VAR.length());
        returnFilter += tempFilter;

        return returnFilter;
    }

    /**
     * Escape the characters that have a special meaning in an LDAP
     * search filter value.
     *
     * @param value the value to escape
     * @return the escaped value, or null if value is null
     */
    private String escapeFilterValue(String value)
    {
        if (value == null)
        {
            return null;
        }

        StringBuffer escaped = new StringBuffer();

        for (int i = 0; i < value.length(); i ++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '\\':
                    escaped.append("\\5c");
                    break;

                case '*':
                    escaped.append("\\2a");
                    break;

                case '(':
                    escaped.append("\\28");
                    break;

                case ')':
                    escaped.append("\\29");
                    break;

                case '\u0000':
                    escaped.append("\\00");
                    break;

                default:
                    escaped.append(c);
            }
        }

        return escaped.toString();
    }

    private Vector getObjectClass (int classType)
    {
        Vector vector = new Vector();

        String filter;
        int start = 0;
        int end = 0;

        switch(classType)
        {
            case USER_CLASS:
                filter = userFilter;
                break;

            case GROUP_CLASS:
                filter = groupFilter;
                break;

            case ROLE_CLASS:
                filter = roleFilter;
                break;

            default:
                return vector;
        }

        // collect every objectClass=<value> term of the filter
        while (start >= 0)
        {
            start = filter.indexOf(OBJECT_CLASS + "=");
            end = filter.indexOf(')', start + OBJECT_CLASS.length());
            if (start < 0)
            {
                break;
            }
            vector.add(filter.substring(start +
                OBJECT_CLASS.length() + 1, end));
            
            filter = filter.substring(end);

        }

        return vector;
    }

    /**
     * Authenticate a user
     *
     * @param userId a user
     * @param pwd the password of the user
     * @return true if userid/password is a match
     */
    public boolean authenticateUser(String userId, String pwd)
    throws UserRoleLdapException, NamingException, UserRoleParmException
    {
        NamingEnumeration namingEnum;
        SearchResult result;
        DirContext tempCtx;

        writeDebug ("UserRoleAuth: authenticating user: " + userId);

        if (userId == null)
        {
            writeLog(logResource.getString(AUTHENTICATION_FAILED));
            return false;
        }

        if (pwd == null)
        {
            writeLog(logResource.getString(AUTHENTICATION_FAILED));
            return false;
        }

        if (pwd.equals(""))
        {
            writeLog(logResource.getString(AUTHENTICATION_FAILED));
            return false;
        }

        // find the user entry

        try
        {
            namingEnum = getUserEntry(userId);
        }
        catch(InvalidSearchFilterException isfe)
        {
            throw new UserRoleLdapException(57);
        }

        if(namingEnum.hasMore())
        {
            result = (SearchResult) namingEnum.next();
        }
        else
        {
            writeLog(logResource.getString(AUTHENTICATION_FAILED));
            return false;
        }

        Hashtable env = ctx.getEnvironment();
        writeDebug("UserRoleAuth: current system environment: "
                   + describeEnvironment(env));

        // got matching entry, use DN, then authenticate
        if(result.isRelative())
        {
            env.put (Context.SECURITY_PRINCIPAL,
                         result.getName() +
                         "," + userBaseDN);
        }
        else
        {
            env.put (Context.SECURITY_PRINCIPAL, result.getName());
        }

        env.put(Context.SECURITY_CREDENTIALS, pwd);

        writeDebug("UserRoleAuth: current environment for authentication: "
                   + describeEnvironment(env));

        // try to get the context for authenticating user
        try
        {
            tempCtx = new InitialDirContext(env);

            // close the context
            tempCtx.close();

            return true;
        }
        catch (NamingException e)
        {
            writeLog(logResource.getString(AUTHENTICATION_FAILED));
            return false;
        }
    }

    private NamingEnumeration getUserEntry(String userid)
        throws InvalidSearchFilterException, NamingException
    {
        String filter = null;
        NamingEnumeration namingEnum;

        writeDebug("UserRoleAuth: Processing userid: " + userid);

        // check all user entries to find matching userid
        constraints.setSearchScope (SearchControls.SUBTREE_SCOPE);

        filter = getFilter(escapeFilterValue(userid), userFilter);

        namingEnum = ctx.search (userBaseDN, filter, constraints);

        return namingEnum;
    }

    /**
     * Get all the roles that userId is under
     *
     *@param userId String for identifying user
     *@return Vector of roles that userId is part of
     * @exception UserRoleLdapException if the directory location or role base DN
     *            is not configured, or the role filter is invalid
     */
    public Vector getRoles (String userId)
    throws UserRoleLdapException, NamingException
    {
        // check to see if dir server location and baseDN is specified
        if (dirLoc == null)
        {
            throw new UserRoleLdapException (53);
        }
        else if (roleBaseDN == null)
        {
            throw new UserRoleLdapException (54);
        }

        if (userId == null)
        {
            return null;
        }

        writeDebug ("UserRoleAuth: Getting roles for: " + userId);

        String filter = null;
        SearchResult result;
        Attributes attrs;
        Attribute attr;
        NamingEnumeration namingEnum;
        NamingEnumeration _enum;

        String temp;
        Vector vector = new Vector ();

        // find all role entries
        constraints.setSearchScope (SearchControls.ONELEVEL_SCOPE);

        filter = getFilter(STAR, roleFilter);

        try
        {
            namingEnum = ctx.search(roleBaseDN, filter, constraints);
        }
        catch(InvalidSearchFilterException isfe)
        {
            throw new UserRoleLdapException(56);
        }

        // check each role entry
        while (namingEnum.hasMore())
        {
            result = (SearchResult)namingEnum.next();
            attrs = result.getAttributes();

            writeDebug("UserRoleAuth: Attributes of role: " + attrs);

            attr = attrs.get(roleIdAttr);

            writeDebug("UserRoleAuth: role identification: " + attr);

            _enum = attr.getAll();

            // process all the value for an id attribute
            // this is the case that, role id attribute
            // can be multi-valued
            while(_enum.hasMore())
            {
                temp = (String)_enum.next();
                if(processRole(userId, temp))
                {
                    vector.add(temp);
                }
            }
        }

        return vector;
    }

    /**
     * Set the log instance
     *
     * @param log the Log instance
     */
    public void setLog (Log log)
    {
        this.log = log;
    }

    /**
     * Set the debugger instance
     *
     * @param debugger the Debugger instance
     */
    public void setDebugger (Debugger debugger)
    {
        this.debugger = debugger;
    }

    private void writeLog(String s)
    {
        if (log != null)
        {
            log.writeLog(s);
        }
    }

    private void writeDebug(String s)
    {
        if (debugger != null)
        {
            debugger.Debug(s);
        }
    }

    private String describeEnvironment(Hashtable env)
    {
        Hashtable shown = (Hashtable) env.clone();
        if (shown.containsKey(Context.SECURITY_CREDENTIALS))
        {
            shown.put(Context.SECURITY_CREDENTIALS, "********");
        }
        return shown.toString();
    }
}
