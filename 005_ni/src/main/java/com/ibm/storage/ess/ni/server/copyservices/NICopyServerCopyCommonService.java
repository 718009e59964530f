/*
 * Reads and changes the consistency group settings of one logical subsystem through a remote copy
 * services object. The utility given to the constructor turns each NILSSID into that object. The
 * query reads the LSS attribute array and wraps the group flag and timeout in a result. The setter
 * checks the timeout bound, reads the current attributes and writes them back with only the flag
 * and timeout replaced. CORBA system failures become a copy services exception with code 0.
 */
package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIConsistencyGroupAttributeResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NICopyServicesServerException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIConsistencyGroupAttributeResultImpl;
import com.ibm.storage.ess.ni.results.NIPPRCConsistencyGroupAttributeImpl;
import com.ibm.storage.ess.ni.results.NIResultImpl;
import com.ibm.storage.ess.ni.services.NICopyCommonService;

import org.omg.CORBA.SystemException;

import rsCopyServices.rsLogicalControlUnitOperations;

public class NICopyServerCopyCommonService implements NICopyCommonService {

    private final static Logger logger = NILoggerFactory.getLogger(NICopyServerCopyCommonService.class);

    /**
     * Resolves identifiers to remote LSS objects for every call. It is set once in the constructor
     * and never replaced.
     */
    private NICopyServerUtilities utility = null;

    /**
     * Upper bound for the consistency group timeout. A value of 600000 is accepted and 600001 is
     * rejected with parameter-invalid code 2; this check does not reject negative values.
     */
    private static long MAX_CG_TIMEOUT = 600000;
    /**
     * The setter writes back only when getAttributes returns exactly this many entries, because it
     * reads indexes 1 through 5.
     */
    private static int  MAX_CG_ATTRIBUTE_LENGTH = 6;

    public NICopyServerCopyCommonService(NICopyServerUtilities utility) {
        this.utility = utility;
    }

    public NIConsistencyGroupAttributeResult queryConsistencyGroupSetting(NILSSID lssID)
            throws NIUnavailableServerException, NIServerException,
                                                  NIUnsupportedException,
                                                  NIUnauthorizedServerException {
        // The lookup runs before the try, so exceptions from getLSS reach the caller unwrapped.
        rsLogicalControlUnitOperations lss =
            utility.getLSS(lssID);

        // timeOut = the timeout set on the box
        boolean consistencyGroup = false;
        int csOption = 0;
        long timeOut = 0;

        logger.trace("Begin");

        try {

            // Index 0 equal to 1 means the group is enabled, and any other value means it is
            // disabled. Index 4 is the timeout, widened from int to long.
            int[] lssAttributes = lss.getAttributes();
        
            if (lssAttributes[0] == 1) {
                consistencyGroup = true;
            }
            
            timeOut = lssAttributes[4];
            logger.trace("End");
            // Always reports success with code 0, with the final attribute flag fixed at true.
            return new NIConsistencyGroupAttributeResultImpl(
                new NIPPRCConsistencyGroupAttributeImpl(lssID, timeOut, consistencyGroup, true), true, 0);

        }
        catch (SystemException se) {
            logger.throwable(se);
            throw new NICopyServicesServerException(0);
        }
        
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.services.NICopyCommonService#setConsistencyGroupAttribute(com.ibm.storage.ess.ni.identifiers.NILSSID, boolean, long)
     */
    public NIResult setConsistencyGroupAttribute(NILSSID lssID,
                                                 boolean consistencyGroup,
                                                 long allConsistencyGroup
                                                 ) throws NIUnavailableServerException, NIServerException,
                                                          NIUnsupportedException,
                                                          NIUnauthorizedServerException {

        logger.trace("Begin");

        // Checked before the LSS lookup, so a bad timeout fails without any remote call.
        if (allConsistencyGroup > MAX_CG_TIMEOUT) {
            logger.error("Invalid Consistency Group Timeout =" + allConsistencyGroup);
            throw new NIParameterInvalidServerException(
                    2,
                    null);
        }
            
        rsLogicalControlUnitOperations lss =
            utility.getLSS(lssID);
        
        try {
            boolean result = false;
            // Read-modify-write: entries 1, 2, 3 and 5 are passed back as read, so settings other
            // than the flag and timeout stay unchanged.
            int[] lssAttributes = lss.getAttributes();
            if (lssAttributes != null) {
                if (lssAttributes.length == MAX_CG_ATTRIBUTE_LENGTH) {
                    // Every value from 0 to MAX_CG_TIMEOUT fits in an int, so the cast keeps those
                    // values exactly.
                    lssAttributes[4] = (int) allConsistencyGroup;

                    // Index 1 becomes a boolean by comparison with 1: a value of 1 gives true, and
                    // 0 or 2 give false.
                    result = lss.assignAttributes(consistencyGroup,
                                                  (lssAttributes[1] == 1),
                                                  lssAttributes[2],
                                                  lssAttributes[3],
                                                  (int) allConsistencyGroup,
                                                  lssAttributes[5]);
                }
            }
            
            // result stays false when the attributes are null, have the wrong length, or
            // assignAttributes refuses them. In each case the caller gets a failure result with
            // code 2 rather than an exception.
            if(result == true)
            {
                logger.trace( "success" );
                return new NIResultImpl( true, 0L );
            }
            else
            {   
                logger.trace( "failure" );
                return new NIResultImpl( false, 2L );
            }
        }
        catch (SystemException se) {
            logger.throwable(se);
            throw new NICopyServicesServerException(0);
        }
        
    }

    /**
     * The 2105 LSS keeps only the consistency group timeout: the inconsistency and coordination
     * timers are refused unless not given (-1).
     */
    public NIResult setConsistencyGroupAttribute(NILSSID lssID,
                                                 boolean consistencyGroup,
                                                 long allConsistencyGroup,
                                                 long inconsistencyTimeout,
                                                 long maxCoordinationTime
                                                 ) throws NIUnavailableServerException, NIServerException,
                                                          NIUnsupportedException,
                                                          NIUnauthorizedServerException {
        // A value of -1 means the timer was not given. Any other value, even 0, is rejected with
        // code 2 before the LSS is touched. Otherwise the call delegates, so the timeout bound
        // above still applies.
        if (inconsistencyTimeout != -1 || maxCoordinationTime != -1) {
            logger.error("Inconsistency or coordination timer given");
            throw new NIParameterInvalidServerException(
                    2,
                    null);
        }
        return setConsistencyGroupAttribute(lssID, consistencyGroup, allConsistencyGroup);
    }
}
