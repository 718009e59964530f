package com.ibm.cimom;

import com.ibm.http.HTTPUtilities;
import com.ibm.http.TransactionThread;
import com.ibm.itccli.cimom.UserReader;
import com.ibm.itccli.utils.EncryptionException;

import java.io.File;
import java.io.IOException;

/**
 * Class which authenticates whether a username/password is acceptable to the CIMOM
 */
public class DefaultAuthModule implements AuthModule
{
    /**
     * Name of the password file
     */
    private static final String passName     = "cimom.passwd";

    /**
     * Initialize the authentication module.
     */
    public void init()
    {
        // Nothing to do here yet
    }

    /**
     * Return the admin role if the user is authenticated, null otherwise
     */
    public String getAuthRole(String peerInfo, String username, String password, int passType)
    {
        // Any user who passes the check gets the admin role; no lower role is ever returned.
        if (this.isAuthenticated(peerInfo, username, password, passType))
        {
            return RoleLevel.ADMIN_ROLE;
        }
        else
        {
            return null;
        }
    }

    /**
     * Method which returns an indication as to whether the given user and
     * password match the entry in the password file
     * @param peerInfo java.lang.String information about the peer
     * @param user java.lang.String user name
     * @param passwd java.lang.String password to check
     * @param type int 1 if the stored password has to be MD5 encoded first
     * @return boolean true if password matches
     */
    private boolean isAuthenticated(String peerInfo, String user, String passwd, int type)
    {
        // Check to ensure passwdFile is there.
        File f = new File(passName);
        // The file name is relative, so it is resolved against the working directory. If it is
        // missing, every login fails.
        if (!f.exists())
        {
            TransactionThread.debugger.Debug("HTTPAuthenticate: The " + passName + " file does NOT exist");
            TransactionThread.log.writeLogE("NOPASSWD", null);
            return false;
        }

        // Any exception, including a null supplied password reaching equals, yields false rather
        // than propagating.
        try
        {
            // The password file is read again on every call, so edits take effect on the next
            // attempt.
            UserReader ur = new UserReader(passName);
            String pass = ur.getPwd(user);

            // If the pwd is not null, check if it needs MD5 encoding
            if (pass != null)
            {
                // With type 1 the stored password is MD5-encoded before comparing, so the caller
                // must pass the digest. Any other type compares plain text.
                if (1 == type)
                {
                    HTTPUtilities httpUtils = new HTTPUtilities();
                    pass = httpUtils.encodeMD5(pass);
                }
            }

            // if the two passwords are the same, the user is authenticated
            if ((pass != null) && (passwd.equals(pass)))
            {

                // Log the success
                int subst = 0;
                TransactionThread.debugger.Debug("HTTPAuthenticate: User " + user + " Authenticated");
                Object[] substitutions = new Object[2];
                substitutions[subst++] = user;
                substitutions[subst++] = peerInfo;
                TransactionThread.log.writeLog("AUTHENTICATED", null, "I", substitutions);
                return true;
            }
            else
            {
                // Log the failure
                int subst = 0;
                // An unknown user (no stored password) also ends here and is logged as a failed
                // login.
                TransactionThread.debugger.Debug("HTTPAuthenticate: User " + user + " Could not be  Authenticated");
                Object[] substitutions = new Object[2];
                substitutions[subst++] = user;
                substitutions[subst++] = peerInfo;
                TransactionThread.log.writeLog("NOTAUTHENTICATED", null, "E", substitutions);
                return false;
            }

        }
        catch (IOException ex)
        {
            // Log IO_ERR failure
            TransactionThread.debugger.Debug("HTTPAuthenticate: IOException " + ex.toString());
            TransactionThread.log.writeLog("IO_ERR", ex.toString(), null, "S");
            return false;
        }
        catch (EncryptionException ex)
        {
            // Log ENCRYPT_ERR failure
            TransactionThread.debugger.Debug("HTTPAuthenticate: EncryptionException " + ex.toString());
            // There is no return here; the method falls through to the final return false.
            TransactionThread.log.writeLog("ENCRYPT_ERR", ex.toString(), null, "S");
        }
        catch (Exception ex)
        {
            // Log GEN_ERR failure
            TransactionThread.debugger.Debug("HTTPAuthenticate: Exception " + ex.toString());
            TransactionThread.log.writeLog("GEN_ERR", ex.toString(), null, "S");

        }
        return false;
    }

}
