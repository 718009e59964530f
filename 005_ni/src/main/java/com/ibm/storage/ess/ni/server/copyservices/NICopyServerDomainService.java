/*
 * Lists the storage units known to the copy services server and filters them. getAllESS makes one
 * remote call for all physical control units and builds one NIESSID for each unit from that unit's
 * type, model, sequence number and WWNN. getESSs wraps those IDs as NIESS entries with a model and
 * the online state. The two filtering overloads start from that full list and remove the entries
 * that do not match. The shared utility supplies both the server and the per-unit lookups.
 */
package com.ibm.storage.ess.ni.server.copyservices;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NICopyServicesServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIESSStateOnline;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.services.NIDomainService;

import org.omg.CORBA.SystemException;

import rsCopyServices.rsPhysicalControlUnit;
import rsCopyServices.rsPhysicalControlUnitOperations;
import rsCopyServices.rsVSServerOperations;

public class NICopyServerDomainService implements NIDomainService {

    private static final Logger logger = NILoggerFactory.getLogger(NICopyServerDomainService.class);

    /**
     * May be null; getAllESS checks it and throws code 2, and every getESSs overload goes through
     * getAllESS first.
     */
    private NICopyServerUtilities utility = null;
    
    /**
     *
     * Constructor for NICopyServerDomainService
     *
     * @param aUtility NICopyServerUtilities to use
     *
     */

    public NICopyServerDomainService(NICopyServerUtilities aUtility) {
        utility = aUtility;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.services.NIDomainService#getAllESS()
     */
    public NIConfigQueryResult getAllESS() throws NIUnavailableServerException,
                                 NIServerException,
                                 NIUnsupportedException,
                                 NIUnauthorizedServerException {
        logger.trace("begin");

        if (utility == null) {
            logger.error("Copy Services Utility not found");
            throw new NICopyServicesServerException(
                2);
        }
        rsVSServerOperations server = utility.getServer();
        NIESSID[] niESS = null;
        try {
            // A single remote call lists the units, and then each unit is queried individually for
            // its fields.
            rsPhysicalControlUnit[] cuList =
                server.getAllPhysicalControlUnits();
            // A null list leaves niESS null, and a result is still returned with success true and
            // code 0.
            if (cuList != null) {
                niESS = new NIESSID[cuList.length];
                long quantity = 0;
                // The phase is fixed to "Unknown" for every entry.
                String phase = "Unknown";
                for (int i = 0; i < cuList.length; i++) {                   
                    // The casts are needed because the array holds rsPhysicalControlUnit while the
                    // getters are declared on the Operations interface.
                    long WWNN = ((rsPhysicalControlUnitOperations)cuList[i]).getMachineWWNN();
                    String serialNumber = ((rsPhysicalControlUnitOperations)cuList[i]).getMachineModel();
                    // Arguments in order: machine type, machine model, phase, sequence number,
                    // WWNN.
                    niESS[i] = new NIESSID(((rsPhysicalControlUnitOperations)cuList[i]).getMachineType(),
                                           serialNumber, phase, ((rsPhysicalControlUnitOperations)cuList[i]).getSequenceNumber(), WWNN);
                }
            }
        }
        catch (SystemException se) {
            logger.throwable(se);
            throw new NICopyServicesServerException(
                2);
        }
        logger.trace("end");
        return new NIConfigQueryResultImpl(niESS, true, 0);
    }

    /**
     * The units of getAllESS, each with its model, online while the copy services server lists it.
     */
    public NIConfigQueryResult getESSs() throws NIUnavailableServerException,
                                 NIServerException,
                                 NIUnsupportedException,
                                 NIUnauthorizedServerException {
        // Each ID triggers a further lookup through utility.getPCU to read the model again. The
        // state is always NIESSStateOnline.
        List ids = getAllESS().getResourceList();
        NIESS[] ess = new NIESS[ids.size()];
        for (int i = 0; i < ess.length; i++) {
            NIESSID id = (NIESSID)ids.get(i);
            ess[i] = new NIESS(id, utility.getPCU(id).getMachineModel(), NIESSStateOnline.Option);
        }
        return new NIConfigQueryResultImpl(ess, true, 0);
    }

    public NIConfigQueryResult getESSs(NIESSID[] essIDs) throws NIUnavailableServerException,
                                 NIServerException,
                                 NIUnsupportedException,
                                 NIUnauthorizedServerException {
        // Builds the full list first, then keeps an entry only if its ID equals one of essIDs. For
        // example, with three units and essIDs naming one of them, the result has one entry. IDs
        // in essIDs that match no unit are ignored without error.
        List ess = getESSs().getResourceList();
        for (Iterator it = ess.iterator(); it.hasNext();)
            if (!Arrays.asList(essIDs).contains(((NIESS)it.next()).getID()))
                it.remove();
        return new NIConfigQueryResultImpl(ess.toArray(), true, 0);
    }

    public NIConfigQueryResult getESSs(NIStorageFacilityID facility) throws NIUnavailableServerException,
                                 NIServerException,
                                 NIUnsupportedException,
                                 NIUnauthorizedServerException {
        // Keeps only entries whose ID reports a storage facility equal to the given one, calling
        // equals on the ID's facility.
        List ess = getESSs().getResourceList();
        for (Iterator it = ess.iterator(); it.hasNext();)
            if (!((NIESS)it.next()).getID().getStorageFacility().equals(facility))
                it.remove();
        return new NIConfigQueryResultImpl(ess.toArray(), true, 0);
    }
}
