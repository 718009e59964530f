package com.ibm.itcins.ica1.utils;

/**
 * The installer's profile parser: the one of the CIM agent's command-line tools, under the
 * installer's package.
 */
public class ICAProfileParser extends com.ibm.itccli.utils.ICAProfileParser {

    public ICAProfileParser() {
        super();
    }
}
