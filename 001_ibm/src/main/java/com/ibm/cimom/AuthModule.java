package com.ibm.cimom;

public interface AuthModule {
    /**
     * Codes passed as passType to getAuthRole, naming how the password argument is presented.
     */
    public static final int PW_BASIC = 0;
    public static final int PW_DIGEST = 1;

    /**
     * Initialize the AuthModule.
     */
    public void init();

    /**
     * Return the role of the user.
     * @param    userName             the user name
     * @param    passWord             the password
     * @param    nameSpace            the namespace
     * @param    passType             the authentication type
     * @return   the role or null if authentication failed
     */
    public String getAuthRole(String userName, String passWord, String nameSpace, int passType);
}
