/*
 * Empty public class that only implements the provider constants interface.
 */
package com.ibm.provider.ess.methods;

import com.ibm.provider.ess.EssProviderConstants;

public class LunMaskPrivilegeService implements EssProviderConstants {



}
