/*
 * Reports the volume size range a storage pool supports for element type 3: it reads the pool
 * instance at context.cop, adds MinimumVolumeSize, MaximumVolumeSize and VolumeSizeDivisor to
 * context.out, and returns status 0; any other or null element type returns 5 with no outputs.
 */
package com.ibm.provider.svc.methods;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cim.UnsignedInt64;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.svc.SVCProviderConstants;

import java.math.BigInteger;

public class StoragePool implements SVCProviderConstants
{
	public CIMValue getSupportedSizeRange(ProviderContext context, UnsignedInt16 aTheElementType, CIMObjectPath aStorageElement)
	{
		CIMValue theValue;
		if(aTheElementType != null && aTheElementType.intValue() == 3)
		{
			// Vdisk
			CIMInstance theStoragePoolInstance = null;
			try
			{
				// If the lookup fails, the CIM exception is passed on as the cause of an
				// unchecked exception.
				theStoragePoolInstance = context.source.getInstance(context.transactionID, context.cop, new CIMClass("IBMTSSVC_StoragePool"), false);
			}
			catch (CIMException e)
			{
				throw new RuntimeException(e);
			}

			CIMValue theExtentSize = theStoragePoolInstance.getProperty("ExtentSize").getValue();
			CIMValue theAmountBytesAvailable = null;

			// ExtentSize is converted through its string form to a BigInteger and multiplied by
			// 1048576, so an ExtentSize of 16 gives 16777216; the same value serves as both
			// minimum size and divisor.
			BigInteger theMinimumVolumeSize = new BigInteger(theExtentSize.getValue().toString()).multiply(new BigInteger("1048576"));
			CIMValue theCIMValueMinimumVolumeSize = new CIMValue(new UnsignedInt64(theMinimumVolumeSize), CIMDataType.getPredefinedType(CIMDataType.UINT64));
			// The maximum is the pool's RemainingManagedSpace value, passed through unchanged.
			CIMValue theCIMMaximumVolumeSize = theStoragePoolInstance.getProperty("RemainingManagedSpace").getValue();

			context.out.add(new CIMProperty("MinimumVolumeSize", theCIMValueMinimumVolumeSize));
			context.out.add(new CIMProperty("MaximumVolumeSize", theCIMMaximumVolumeSize));
			context.out.add(new CIMProperty("VolumeSizeDivisor", theCIMValueMinimumVolumeSize));

			theValue = new CIMValue(new UnsignedInt32(0L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		else
		{
			// Element types other than 3, and a null type, return 5 without touching context.out.
			theValue = new CIMValue(new UnsignedInt32(5L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		return theValue;
	}
}
