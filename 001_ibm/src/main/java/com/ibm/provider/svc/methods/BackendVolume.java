package com.ibm.provider.svc.methods;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cim.UnsignedInt64;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.svc.SVCProviderConstants;

import java.text.MessageFormat;
import java.util.Vector;

/**
 * Answers the free-extent query of the IBMTSSVC_BackendVolume (managed disk) named by
 * context.cop.
 */
public class BackendVolume implements SVCProviderConstants
{
	/**
	 * Puts the number of free extents of the backend volume into the output parameter
	 * FreeExtents. Returns 0, the CLI return code when positive, or 2 when the command could not
	 * run or gave no number.
	 */
	public CIMValue getFreeExtents(ProviderContext context)
	{
		TransactionThread.log.debugEntry("Input Parameter ", context.cop);
		try
		{
			String id = context.source.getFastProperty(context.transactionID, context.cop, VE_StorageExtent, "DeviceID").toString();
			// DeviceID has the form "address:id". The part after the first ':' is the mdisk id,
			// and the whole value is used when there is no ':'.
			id = id.substring(id.indexOf(':') + 1);
			Vector out = new Vector();
			int rc = context.source.executeCmd(new String[] {new MessageFormat(LS_GetFreeExtents).format(new Object[] {id})},
				context.config, null, null, out);
			TransactionThread.log.debugMessage("CLI-Response = ", new Integer(rc));
			if (rc != 0)
			{
				TransactionThread.log.error("GPCVE2003E", "BackendVolume ", "getFreeExtents ", new Integer(rc));
				// Negative codes from the connection layer become 2, since the return value is
				// UINT32.
				return new CIMValue(new UnsignedInt32(rc > 0 ? rc : 2L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			for (int i = 0; i < out.size(); i++)
			{
				String line = ((String) out.elementAt(i)).trim();
				// The first line containing "extents" gives the count: the text after its last ':'
				// or space. For example, "free extents: 512" gives "512".
				if (line.indexOf("extents") != -1)
				{
					String number = line.substring(Math.max(line.lastIndexOf(':'), line.lastIndexOf(' ')) + 1);
					context.out.add(new CIMProperty("FreeExtents",
						new CIMValue(new UnsignedInt64(number), CIMDataType.getPredefinedType(CIMDataType.UINT64))));
					TransactionThread.log.debugExit("Output Parameter ", number);
					return new CIMValue(new UnsignedInt32(0L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
			}
		}
		catch (Exception e)
		{
			TransactionThread.log.debugError("Exception in method getFreeExtents ", e);
		}
		// Reached on an exception, or when no output line mentions extents.
		TransactionThread.log.error("GPCVE2003E", "BackendVolume ", "getFreeExtents ", new Integer(2));
		return new CIMValue(new UnsignedInt32(2L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	}
}
