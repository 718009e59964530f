package com.ibm.cimom.util;

/**
 * One user of cimom.passwd as an IBMTS_Account instance, with the keys and properties that the
 * AccountManagementService gives an account it creates and the role Administrator (every user of
 * the password file has full access).
 */
public class AccountInstance {

    private static final String CLASS_NAME = "IBMTS_Account";
    private static final String SYSTEM_NAME = "icat";
    private static final String ROLE = "Administrator";

    private String userName;
    private String encryptedPasswd;

    /**
     * @param userName the user
     * @param encryptedPasswd the password as stored in cimom.passwd (encrypted with Coder)
     */
    public AccountInstance(String userName, String encryptedPasswd) {
        this.userName = userName;
        this.encryptedPasswd = encryptedPasswd;
    }

    /**
     * @return the instance as MOF, to be loaded with the MOF compiler
     */
    public String toString() {
        // Every user gets the role Administrator in Host and the fixed system name, and the
        // password stays encrypted. The keys match the object path that toLog writes.
        return "instance of " + CLASS_NAME + " {\n"
            + "\tName = \"" + escapeMof(userName) + "\";\n"
            + "\tSystemName = \"" + SYSTEM_NAME + "\";\n"
            + "\tCreationClassName = \"" + CLASS_NAME + "\";\n"
            + "\tSystemCreationClassName = \"" + CLASS_NAME + "\";\n"
            + "\tHost = {\"" + ROLE + "\"};\n"
            + "\tUserPassword = {\"" + escapeMof(encryptedPasswd) + "\"};\n"
            + "\tUserID = \"" + escapeMof(userName) + "\";\n"
            + "};\n\n";
    }

    /** Escapes backslashes and quotes for a MOF string value. */
    private static String escapeMof(String s) {
        // Backslashes are escaped first, because doing quotes first would double the backslash
        // added before each quote; for example, a"b\c becomes a\"b\\c.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * @return the object path of the instance, as one line of the backup log
     */
    public String toLog() {
        return CLASS_NAME + ".CreationClassName=\"" + CLASS_NAME + "\",Name=\"" + userName
            + "\",SystemCreationClassName=\"" + CLASS_NAME + "\",SystemName=\"" + SYSTEM_NAME + "\""
            + System.getProperty("line.separator", "\n");
    }
}
