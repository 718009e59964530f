/*
 * Checked exception raised when connection pool setup data is missing.
 */
package com.ibm.provider.ess.connection;

public class InvalidInfoException extends Exception {

    public InvalidInfoException(){

    }

    public InvalidInfoException(String s){
        super(s);
    }

}
