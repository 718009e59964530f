/*
 * Single configuration option naming the 3990 model 3 CKD base control unit type; it extends
 * NIOption directly, outside any option family.
 */
package com.ibm.storage.ess.ni.option.config;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * CKD base control unit type 3990 model 3.
 */
public class NICKDBaseCUType3990Model3 extends NIOption
{
    public static final NICKDBaseCUType3990Model3 Option = new NICKDBaseCUType3990Model3();

    private NICKDBaseCUType3990Model3()
    {
    }
}
