/*
 * Answers CIM method calls that ask a storage pool which volume sizes it supports, either as a
 * list of sizes or as a minimum, maximum and divisor. Results are appended to context.out as CIM
 * properties, and the returned CIMValue carries a status code. For non-NNN configurations the
 * range is derived from the pool instance's logicalFree and NumOfvols properties. For NNN
 * configurations, getSupportedHelperNNN looks up the extent pool over an NI connection and asks
 * the configuration advisor. Each public method first filters ElementType and DataType and sends
 * only the data types its path handles on to the helper.
 */
package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cim.UnsignedInt64;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.math.BigInteger;

public class ConcreteStoragePool extends MethodLoadCommon implements EssProviderConstants {




  /***************************************************************************
   *
   * FUNCTION     GetSupportedSizes
   *
   * DESCRIPTION
   *   Given an ElementType and DataType, this method returns an array of
   *   supported volume sizes.
   *
   * PARAMETERS
   *   context     -- provider context.
   *   elementType -- requested element type (must be 3).
   *   dataType    -- requested data type.
   *
   * RETURNS
   *   status -- return value.
   *
   * THROWS
   *   CIMException
   *
   ***************************************************************************
   */
   public CIMValue GetSupportedSizes(ProviderContext context, UnsignedInt16 elementType, UnsignedInt16 dataType)
      throws CIMException
  {
     CIMOMHandle ch = context.source.getCIMOMHandle();

     // get CIMObjectPath.
     CIMObjectPath op = context.cop;

     DeviceConfiguration config = context.config;
     // Only NNN configurations give sizes here; others get status 2 before any parameter is
     // checked.
     if(config.isESSNNN() == false) {
       return new CIMValue(new UnsignedInt32(2), DT_UINT32);
     }
     if (elementType == null || elementType.intValue() != 3) {
       return  createReturnValue(INVALID_ELEMENTTYPE, "ElementType must be 3.", null);
     }

     // A missing DataType defaults to 4, which then passes both checks and is answered with a list
     // of sizes.
     if (dataType == null) {
       dataType = new UnsignedInt16(4);
     }

     // Valid data types are 0, 1, 3, 4 and 5; 2 and anything outside 0 to 5 are rejected.
     if (dataType.intValue() == 2 || dataType.intValue() < 0 || dataType.intValue() > 5) {
      return createReturnValue(INVALID_DATATYPE, "DataType is out of range.", null);
     }
     // Types 1 and 3 are answered with status 2, so only 0, 4 and 5 reach the helper.
     if(dataType.intValue() > 0 && dataType.intValue() < 4) {
	return new CIMValue(new UnsignedInt32(2), DT_UINT32);
     }
     return getSupportedHelperNNN(context, dataType.intValue());
   }


   /**
    * Unlike GetSupportedSizes, this checks ElementType before the configuration, and non-NNN
    * configurations are answered from the CIM instance instead of returning status 2.
    */
   public CIMValue GetSupportedSizeRange(ProviderContext context, UnsignedInt16 elementType, UnsignedInt16 dataType) throws CIMException
   {
     TransactionThread.log.debugEntry("Input Parameter ElementType ", elementType);


     DeviceConfiguration config = context.config;
     if (elementType == null || elementType.intValue() != 3) {
       return  createReturnValue(INVALID_ELEMENTTYPE, "ElementType must be 3.", null);
     }
     if(!config.isESSNNN() ) {
         CIMOMHandle ch = context.source.getCIMOMHandle();
         CIMObjectPath op = context.cop;
         CIMInstance storPoolInstance;
         // Reads the pool instance for the called object path through the CIMOM; without it no
         // free size is known.
         storPoolInstance = ch.getInstance(op, false);
         if (storPoolInstance == null) {
           return createReturnValue(INVALID_POOL, "Cannot retrieve instance of IBMTSESS_VolumeSpace", null);
         }
         CIMProperty prop = storPoolInstance.getProperty("logicalFree");
         CIMValue cimValue = prop.getValue();
         Number minSizeVal1 = (Number) cimValue.getValue();
         // logicalFree is in bytes; the range is counted in decimal GB.
         float minSize = minSizeVal1.floatValue() / 1E9F;

         // Truncate the free size to one decimal place.
         int index = ((String)"" + minSize).indexOf(".");
         // When the float prints in exponent form, such as 1.0E7, the value is kept as is, because
         // cutting one character past the point would drop the exponent.
         if(index != -1 && ((String)"" + minSize).indexOf("E") == -1) {
         	String temp = ((String)"" + minSize).substring(0, index + 2);
         	minSize = Float.valueOf(temp).floatValue();
         }

         // The GB are turned into bytes after rounding to whole thousandths. For example,
         // 12.3 gives 12300 x 1000000 = 12300000000.
         long minsizeinBytes = Math.round((double) (minSize * 1000.0F)) * 1000000L;

         // Built from the decimal string of the byte count and used as MaximumVolumeSize when a
         // range is offered.
         BigInteger bigInt = new BigInteger("" + minsizeinBytes);
         CIMProperty[] props = new CIMProperty[3];
         CIMProperty numOfVolsProp = storPoolInstance.getProperty("NumOfvols");
         UnsignedInt16 numOfVol = (UnsignedInt16)numOfVolsProp.getValue().getValue();
         // A range is offered only when the pool holds fewer than 256 volumes and at least
         // 100000000 bytes are free. For example, 10 volumes and 12300000000 bytes give 100000000
         // to 12300000000, while 256 volumes give 0 to 0.
         if(numOfVol.intValue() < 256 && minsizeinBytes >= 1000*1000*100) {
               props[0] = new CIMProperty("MinimumVolumeSize", new CIMValue( new UnsignedInt64("" + 1000*1000*100), DT_UINT64));
               props[1] = new CIMProperty("MaximumVolumeSize", new CIMValue( new UnsignedInt64(bigInt), DT_UINT64));
         } else {
                 props[0] = new CIMProperty("MinimumVolumeSize", new CIMValue( new UnsignedInt64("0"), DT_UINT64));
                 props[1] = new CIMProperty("MaximumVolumeSize", new CIMValue( new UnsignedInt64("0"), DT_UINT64));
         }
	 
        // Sizes step by 100000000 bytes, the same 0.1 GB to which the free size was truncated.
        props[2] = new CIMProperty("VolumeSizeDivisor", new CIMValue( new UnsignedInt64("" + (1000*1000*100)), DT_UINT64));
        context.out.addElement(props[0]);
        context.out.addElement(props[1]);
        context.out.addElement(props[2]);
        return createReturnValue(0L, "");
      } else {

        // Here a missing DataType defaults to 3, not 4, so it is answered as a range.
        if(dataType == null) {
          dataType = new UnsignedInt16(3);
        }
        if (dataType.intValue() == 2 || dataType.intValue() < 0 || dataType.intValue() > 5) {
          return createReturnValue(INVALID_DATATYPE, "DataType is out of range.", null);
        }
        // The range path handles only 1 and 3, so list types 0, 4 and 5 get status 2.
        if (dataType.intValue() == 0 || dataType.intValue() == 4 || dataType.intValue() == 5) {
          return new CIMValue(new UnsignedInt32(2), DT_UINT32);
        }
        return getSupportedHelperNNN(context, dataType.intValue());
      }
    }

  /**
   * dataType picks the answer form: 0, 4 and 5 give a list of sizes, while 1 and 3 give a range.
   */
  private CIMValue getSupportedHelperNNN(ProviderContext context, int dataType) {
     NIExtentPoolID extentPoolID = null;
     NIExtentPool extentPool = null;

     // Set up an NIConnection and get other related NI objects
     NIConnectionManager connectionManager = NIConnectionManager.getInstance();
     NIConnection niConnection = connectionManager.getConnection(context.config.apiIpAddress);
     if (niConnection == null) {
       return createNULLErrorValue(1, null, niConnection);
     }
     if (niConnection.checkNiConnection() == false) {
       return createConnectionFailValue(null, niConnection);
     }
     // The service and the advisor are both needed, so a missing one ends the call with an error
     // value and a message.
     NILogicalConfigurationService niLCS = (NILogicalConfigurationService) niConnection.getNIService((byte) 8);
     if (niLCS == null) {
       return createNULLErrorValue(2, "Cannot retrieve LogicalConfigurationService", niConnection);
     }
     NIConfigurationAdvisor niConfAdvi = (NIConfigurationAdvisor) niConnection.getNIAdvisor((byte) 0);
     if (niConfAdvi == null) {
       return createNULLErrorValue(2, "Cannot retrieve ConfigurationAdvisor", niConnection);
     }

     // Build extent pool object
     try {
       // The first key of the object path names the pool, and the digits after "-vs" are its
       // extent pool number; for example, a name ending in -vs12 gives 12. Any exception while
       // reading or parsing it gives INVALID_POOL.
       String eppoolID = (String) ((CIMProperty) context.cop.getKeys().get(0)).getValue().getValue();
       eppoolID = eppoolID.substring(eppoolID.indexOf("-vs") + 3);
       int epId = Integer.parseInt(eppoolID);
       extentPoolID = new NIExtentPoolID((NIESSID) context.config.apiRelatedObj, epId);
     } catch (Exception e) {
       return createReturnValue(INVALID_POOL, "Unable to build the ExtentPoolID", niConnection);
     }

     // Queries just this one pool; a failed query returns the error carried by the result, and
     // otherwise the first resource is taken as the pool.
     QueryResult qr = getExtentPools(niLCS, new NIExtentPoolID[] {extentPoolID}, niConnection, "");
     if (qr.isSuccessful() == false) {
       return qr.getError();
     }
     extentPool = (NIExtentPool) qr.getResourceList().get(0);

     // Get the sizes
     if (dataType == 0 || dataType == 4 || dataType == 5) {

       long[] vsizes = null;
       try {
         // The advisor's answer arrives as a long array inside a CommonResult; its error, if any,
         // is returned unchanged.
         CommonResult sizesRes = getSupportedSizesVS(niConfAdvi, extentPool, dataType, niConnection);
         if (sizesRes.isSuccessful() == false) {
           return sizesRes.getError();
         }
         vsizes = (long[]) sizesRes.getResult();
       } catch (Exception e) {
          TransactionThread.log.exception(e);
          return createInternalExceptionValue(e, "Exception while getting available storage for future volume", niConnection);
       }

       // Each size passes through its decimal string into an UnsignedInt64, and all are published
       // together as Sizes.
       UnsignedInt64[] ulSizes = new UnsignedInt64[vsizes.length];
       for (int i = 0; i < ulSizes.length; i++) {
         ulSizes[i] = new UnsignedInt64(Long.toString(vsizes[i]));
       }
       context.out.addElement(new CIMProperty("Sizes", new CIMValue(ulSizes, DT_UINT64_ARRAY)));

     } else if (dataType == 1 || dataType == 3) {

       long[] vrange = null;
       try {
         // The range result holds minimum, maximum and divisor at positions 0, 1 and 2.
         CommonResult sizeRangeRes = getSupportedSizeRangeVS(niConfAdvi, extentPool, dataType, niConnection);
         if (sizeRangeRes.isSuccessful() == false) {
           return sizeRangeRes.getError();
         }
         vrange = (long[]) sizeRangeRes.getResult();
       } catch (Exception e) {
          TransactionThread.log.exception(e);
          return createInternalExceptionValue(e, "Exception while getting available storage for future volume", niConnection);
       }

       CIMProperty minSize = new CIMProperty("MinimumVolumeSize", new CIMValue( new UnsignedInt64(Long.toString(vrange[0])), DT_UINT64));
       CIMProperty maxSize = new CIMProperty("MaximumVolumeSize", new CIMValue( new UnsignedInt64(Long.toString(vrange[1])), DT_UINT64));
       CIMProperty divSize = new CIMProperty("VolumeSizeDivisor", new CIMValue( new UnsignedInt64(Long.toString(vrange[2])), DT_UINT64));

       context.out.addElement(minSize);
       context.out.addElement(maxSize);
       context.out.addElement(divSize);

     } else {
       // Any other data type gets status 2 and no output properties.
       return new CIMValue(new UnsignedInt32(2), DT_UINT32);
     }

     // Success is reported with status 0 once the properties are added.
     return createReturnValue(0L, niConnection);
  }




}
