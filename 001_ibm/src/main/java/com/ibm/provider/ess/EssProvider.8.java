package com.ibm.provider.ess;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.RequestContext;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class EssProvider extends GenericProvider implements EssProviderConstants
{
  ////////////////////////////////////////////////////////////////////////////
  // Local definitions
  ////////////////////////////////////////////////////////////////////////////
  Hashtable portInfo = new Hashtable();

  ////////////////////////////////////////////////////////////////////////////
  // Methods
  ////////////////////////////////////////////////////////////////////////////

  /***************************************************************************************************
     <METHOD:  needModifyKey />
   *****************************************************************************************************
     <DESCRIPTION: />

     This method returns a boolean to let the GenericProvider know whether the key of the given
     role in an association has to be rebuilt through modifyKeyValue before the association
     is returned to the caller.

    @param assocName:	The name of the association class being processed.
    @param nameSpace:	The namespace of the request.
    @param roleName:	The role of the reference being processed.
    @param keyName:		The name of the key being processed.

    @return boolean:	true if the key value has to be modified.

   ***************************************************************************************************/
	public boolean needModifyKey(String assocName, String nameSpace, String roleName, String keyName)
  {
		// Check to see if we're in one of the cases that need a modified key
    boolean retval = false;

		// The association names checked here must stay in step with those handled in
		// modifyKeyValue, which rebuilds the key for each role that returns true.
		if (assocName.equalsIgnoreCase("IBMTSESS_AllocatedFromStoragePool"))
		{
			if (keyName.equalsIgnoreCase("InstanceID") && roleName.equalsIgnoreCase("Antecedent"))
       retval = true;
		}
		else if (assocName.equalsIgnoreCase("IBMTSESS_BasedOn"))
		{
			if (keyName.equalsIgnoreCase("DeviceID") && roleName.equalsIgnoreCase("Antecedent"))
       retval = true;
		} 
		else if (assocName.equalsIgnoreCase("IBMTSESS_HostedStoragePool"))
		{
			if (keyName.equalsIgnoreCase("InstanceID") && roleName.equalsIgnoreCase("PartComponent"))
		    retval = true;			
		}
		else if (assocName.equalsIgnoreCase("IBMTSESS_InstalledSoftwareIdentity"))
		{
			if (keyName.equalsIgnoreCase("InstanceID") && roleName.equalsIgnoreCase("InstalledSoftware"))  
       retval = true;
		}		
		else if (assocName.equalsIgnoreCase("IBMTSESS_Pool2PrimordialPool"))		
		{
			if (keyName.equalsIgnoreCase("InstanceID") && roleName.equalsIgnoreCase("Dependent"))
       retval = true;
		}
		
		// Any association or role not listed keeps its key unchanged.
		return retval;
  }

	/***************************************************************************************************
     <METHOD:  modifyKeyValue />
   *****************************************************************************************************
     <DESCRIPTION: />

     This method returns a String which will be used as the value for the associated name 
     querried element of the association in order to construct the association object.
   
    @param cName:		The name of the Association class being processed.
    @param keysAndNames:	The keys of the association as returned from the CLI.
    @param saveKey:	The keyValue as returned from the CLI.

    @return String:	A value that can be used to reconstruct the associated name.

   ***************************************************************************************************/
	public String modifyKeyValue(String cName, String namespace, HashMap keysAndNames, String refName,
                                String refClassName, String saveKey, DeviceConfiguration config)
  {
		String result = "";

		if ( cName.equalsIgnoreCase("IBMTSESS_AllocatedFromStoragePool")    ||
                 cName.equalsIgnoreCase("IBMTSESS_HostedStoragePool")			|| 
                 cName.equalsIgnoreCase("IBMTSESS_BasedOn") ||
                 cName.equalsIgnoreCase("IBMTSESS_Pool2PrimordialPool"))
		{
      // The rebuilt key has the form "<ESS id>-<CLI key>"; for id "2105.12345" and key "P0" the
      // value is "2105.12345-P0".
      result = config.id + "-" + saveKey;		
		}
  	else if (cName.equalsIgnoreCase("IBMTSESS_InstalledSoftwareIdentity"))
		{
      result = "IBM:SanJose-" + config.id;
		}
		else
		{
      // Any association not listed above gets "<CLI key>-<Initiator>"; if keysAndNames has no
      // Initiator entry the result ends in "-null".
      result = saveKey +"-"+ (String) keysAndNames.get("Initiator");
		}
	
	return result;
  }

  private Vector getTPController(long handle,
                                 CIMObjectPath inpath,
                                 String cimClass,
                                 String namespace,
                                 boolean getPathOnly,
                                 DeviceConfiguration config)
  {
		Vector paths = new Vector();
		CIMInstance spCxys = null;
		Vector spCxyVec = new Vector();
		try
		{
			CIMObjectPath cxyop = new CIMObjectPath("IBMTSESS_SCSIProtocolController");
			cxyop.setNameSpace(namespace);
			CIMClass tspClass = cimomHandle.getClass(cxyop, false);
			spCxyVec = enumInstances(handle, cxyop, true, tspClass, false);
		} //try

		catch (Exception e)
		{
			TransactionThread.log.exception(e);
			// Failure to read the class or its instances yields an empty result instead of an
			// error.
			return(paths);
		} //catch

		Vector goodSpCxyInstances = new Vector();

		for (int q=0; q<spCxyVec.size(); q++)
		{
			spCxys = (CIMInstance) spCxyVec.get(q);
			String scN = (String) spCxys.getProperty( "SystemName" ).getValue().getValue();
			// Controllers of other ESS units share the class, so only those whose SystemName
			// equals config.id are kept; a missing SystemName property throws a
			// NullPointerException that is not caught here.
			if ( scN.equals(config.id))
			{
			  goodSpCxyInstances.addElement((CIMInstance) spCxyVec.get(q));
			}
		} //for


		// Only controllers of this ESS reach here.
		// Translate each of them to a CIMObjectPath if only paths are wanted.
    if (getPathOnly)
    {
      for (int t=0; t<goodSpCxyInstances.size(); t++) 
      {
        CIMInstance goodInst = (CIMInstance) goodSpCxyInstances.get(t);
        CIMObjectPath op2add = new CIMObjectPath("IBMTSESS_SCSIProtocolController");
        op2add.setNameSpace(namespace);
        op2add.setKeys(goodInst.getKeyValuePairs());
        paths.add(op2add);
      } //for

    } //the caller just wants paths.
    else 
    {
      // Without getPathOnly the caller gets the CIMInstance objects themselves rather than paths.
      paths.addAll(goodSpCxyInstances);
    } //the caller just wants instances.

    return (paths);
  } //getTPController	

  /****************************************************************************************
    <METHOD: getAllPorts />
  *****************************************************************************************
   <DESCRIPTION: Lists the ports of the ESS through esscli and returns the fibre ones. />

  *****************************************************************************************/
	public static Vector getAllPorts(GenericProvider provider, DeviceConfiguration config)
	{
		Vector rawResult = new Vector();
    Vector result = new Vector();

    try
    {
      int optionCount = 0;
      String dualImage = config.ipAddressA;

      // A non-empty ipAddressA adds the two extra arguments "-b <address>", which is why the array
      // is sized 7 plus 2 in that case.
      if (dualImage != null && !dualImage.equals("")) optionCount = 2;

      // Build esscli command to list the ports
			String cmdArray[] = new String[7+optionCount];

			cmdArray[0] = "list";
			cmdArray[1] = "port";
			cmdArray[2] = "-d";
			cmdArray[3] = ("ess=" + config.id);
			cmdArray[4] = "-nohdr";
			cmdArray[5] = "-fmt";
			cmdArray[6] = "type,port";

      // Add image
      if (optionCount == 2)
      {
        cmdArray[7] = "-b";
        cmdArray[8] = config.ipAddressA;
      }

      String fullCmdArray[] = EssCLICmdHandler.buildCLICommand(config,cmdArray);

			int attemptCount = 0;
			boolean bError = true;
			while (bError)
			{
				Process p = Runtime.getRuntime().exec(fullCmdArray);

				EssCLICmdHandler.getResultFromProcess(p,rawResult, true);
				// Only the last line of the CLI output is checked for the failure text; a failure
				// reported on an earlier line is treated as success.
				if (rawResult.size() > 0 && ((String)rawResult.get(rawResult.size()-1)).indexOf("Operation Failed.") != -1)
				{
					bError = true;
					attemptCount++;
					// The first run plus MAX_RETRY retries are made, so the command runs at most
					// MAX_RETRY + 1 times before giving up and sending an indication.
					if (attemptCount >EssCLICmdHandler.MAX_RETRY)
					{
						//try to send an indication to inform the admin of ESS console.
						TransactionThread.log.debugMessage("esscli list port failed, retry attempts exceeded",null);
						EssCLICmdHandler.sendProcessIndication(provider,("Error communicating with ESS Specialist for CLI at " + config.ipAddress));
						bError = false;
					}
					else
					{
						TransactionThread.log.debugMessage("esscli list port failed, trying again...",null);
						Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
					}
					// Output is cleared after every failed attempt, including the last, so once
					// retries are exhausted the port parsing below sees an empty list and returns
					// no ports.
					rawResult.clear();
				}
				else
				{
					bError = false;
				}

			}
      
    }
    catch (Exception e)
    {
      TransactionThread.log.exception(e);
      TransactionThread.log.debug("exception in esscli list port ", e);
    } // try

		for (int i = 0; i < rawResult.size(); i++)
		{
			StringTokenizer st = new StringTokenizer((String)rawResult.get(i));
    
			// Each output line is expected as "<type> <port>" because of "-fmt type,port" and
			// "-nohdr"; a blank line makes nextToken throw NoSuchElementException outside the try,
			// and a FIBRE line with no second token throws the same way.
			if (st.nextToken().equalsIgnoreCase("FIBRE"))
			{
				result.add(st.nextToken());
			}
    } //for all ports

	  return(result);

	} //getAllPorts

	public Vector getPortVector(DeviceConfiguration config)
	{
		Vector result = new Vector();
		// Returns null, not an empty Vector, when no ports were stored for this ESS id.
		result = (Vector) portInfo.get(config.id);
		return(result);
	} //getPortVector


  /****************************************************************************************
     <Method: processStorageHardwareAssoc />
  *****************************************************************************************
     <Description: Resolves the storage hardware associations between these objects: />

      StorageHardwareID to
        StorageHardwareIDManagementService, Privilege, StorageClientSettingData
      StorageHardwareIDManagementService to
        StorageHardwareID
      StorageClientSettingData to
        StorageHardwareID

  ***************************************************************************************/
  public Vector processStorageHardwareAssoc(long handle,
                                            CIMObjectPath objectName,
                                            String cName,
                                            DeviceConfiguration config,
                                            String namespace,
                                            boolean getPathOnly)
  {

    Vector tmpVec = new Vector();
    Vector retval = new Vector();
    Vector anyKeys = null;
    boolean nokeys = false;
    
    // A path without keys asks for all instances
    if (objectName != null)
    {
      anyKeys = objectName.getKeys();
      if (anyKeys == null || anyKeys.isEmpty())
      {
        nokeys = true;
      }
    }
    // A null objectName leaves nokeys false and falls into the keyed branch, where getObjectName
    // on null throws and the catch returns an empty list.
    if (nokeys)
    {
	    // StorageClientSettingData is read from the CIMOM repository, not from the CLI, so with no
	    // keys every stored instance is returned without filtering by ESS.
	    if (cName.equalsIgnoreCase("IBMTSESS_StorageClientSettingData"))
	    {
	      try
	      {
	        CIMObjectPath op2find = new CIMObjectPath(cName,namespace);
	        Enumeration allOrphans = cimomHandle.enumInstances(op2find,true,false);
	        while(allOrphans.hasMoreElements())
	        {
	          CIMInstance inst = (CIMInstance) allOrphans.nextElement();
	          retval.add(inst);
	        } // while
	      }
	      catch(Exception e)
	      {
	        TransactionThread.log.exception(e);
	      }

	      return(retval);
    	} // StorageClientSettingData

      //
      // Ask the CLI for a list of all objects of the requested class
      //
      RequestContext rc = new RequestContext(new CIMClass(cName), "CIM_ENUMERATE", null, null, null, false, false, null, null);

      tmpVec = processCimCommand(rc, cName, null, config);

      // filterAssigned runs on the raw CLI list before conversion, so only entries that pass it
      // become instances or paths.
      filterAssigned(tmpVec, cName);


      //
      // Convert the CLI object list into the requested form, either CIMInstance or CIMObjectPath
      //
      Vector convertedList = new Vector();
      mapCmdToCim(cName, tmpVec, convertedList,namespace,getPathOnly, config);
      retval.addAll(convertedList);

    }
    else
    {
      try
      {
	      CIMObjectPath fastOp = objectName;
	
	      String classifier = fastOp.getObjectName();
	      if (classifier.equals("IBMTSESS_StorageHardwareID"))
	      {
	        // InstanceID is "<ESS id>-<initiator>"
	        String ihID = (String) getFastProperty(handle, objectName, classifier,"InstanceID").getValue();

	        // The ESS id is everything before the first '-' and the initiator everything after it,
	        // so an id that itself contains '-' would split in the wrong place; an InstanceID with
	        // no '-' makes indexOf return -1 and substring throws, which the catch below turns
	        // into an empty result.
	        String methodEssId = ihID.substring( 0, ihID.indexOf("-"));
	       	String methodInit = ihID.substring( (ihID.indexOf("-") + 1));
	        // The management service is built in place rather than read, one per ESS, with its
	        // SystemName taken from the StorageHardwareID's ESS id; it is returned only when that
	        // id matches this configuration.
	        if (cName.equals("IBMTSESS_StorageHardwareIDManagementService") && config.id.equalsIgnoreCase(methodEssId))
	        {
	          // Build the single management service instance of this ESS
	          CIMObjectPath op2find = new CIMObjectPath(cName,namespace);
	          CIMClass hwidClass = cimomHandle.getClass(op2find,false);
	          CIMInstance leasOp2add = hwidClass.newInstance();
	          leasOp2add.setProperty("SystemCreationClassName", new CIMValue("IBMTSESS_StorageSystem", DT_STRING));
	          leasOp2add.setProperty("SystemName", new CIMValue(methodEssId, DT_STRING));
	          CIMValue localasV = new CIMValue("IBMTSESS_StorageHardwareIDManagementService",DT_STRING);
	          leasOp2add.setProperty("CreationClassName", localasV);
	          leasOp2add.setProperty("Name", localasV);
	          leasOp2add.setProperty("ElementName", localasV);

	          op2find.setKeys(leasOp2add.getKeyValuePairs());

	          if (getPathOnly == true)
	          {
	            retval.add(op2find);
	          } // caller wants path
	          else
	          {
	            retval.add(leasOp2add);
	          } // caller wants instance
	          return(retval);
	        } // StorageHardwareIDManagementService
	        else if (cName.equals("IBMTSESS_Privilege")&& config.id.equalsIgnoreCase(methodEssId))
	        {
	          // only for a StorageHardwareID whose ElementName does not begin with CIM_
	
	          String eName =(String) getFastProperty(handle,objectName,classifier,"ElementName").getValue();
	          // StorageHardwareIDs whose ElementName starts with "CIM_" get no Privilege
	          // association.
	          if (!eName.startsWith("CIM_"))
	          {
	            // Read all the instances of IBMTSESS_Privilege through the CLI
	            RequestContext rc = new RequestContext
	            (new CIMClass("IBMTSESS_Privilege"), "CIM_ENUMERATE", null, null, null, false, false, null, null);
	            tmpVec = processCimCommand(rc,
	                                       "IBMTSESS_Privilege",
	                                       null,
	                                       config);
	
	            Vector filters = new Vector();
	            String initiator = methodInit; 
	            // The filter string "Initiator=<initiator>" keeps only privileges of the initiator
	            // taken from the InstanceID.
	            filters.add("Initiator="+initiator);
	
	            Vector filtered = new Vector();
	            filtered.addAll(tmpVec);
	
	            //filter the retrieved data on the initiator
	            int ifilter = 0;
	            filter(filtered, filters, null, null, objectName,ifilter);
	
	            Vector convertedList = new Vector();
	
	            //Convert into the required form
	            mapCmdToCim(cName,
	                        filtered,
	                        convertedList,
	                        namespace,
	                        getPathOnly,
	                        config);
	
	            // give back what was requested
	            retval.addAll(convertedList);
	
	          } // ElementName does not begin with CIM_
	        } // Privilege
	        else if (cName.equals("IBMTSESS_StorageClientSettingData")&& config.id.equalsIgnoreCase(methodEssId))
	        {
	
	          // To be assoc with a single StorageHardwareID
	
	          UnsignedInt16 tsPthcVal = (UnsignedInt16) cimomHandle.getProperty(objectName, "profile").getValue();
	          int profileVal = ((int)(tsPthcVal.intValue()));
	          // The profile number of the StorageHardwareID is mapped to a client type and an
	          // optional other-description; the setting data must match both to be associated.
	          int ct = Utils.getClientTypeFromTS(profileVal);
	          String ceDesc = Utils.getOtherClientDescriptionFromTS(profileVal);
	
	          CIMObjectPath op2find = new CIMObjectPath(cName,namespace);


	          Enumeration AllWMIObjects = cimomHandle.enumInstances(op2find,true,false);
	
	          CIMInstance leftOverInst = null;
	          while(AllWMIObjects.hasMoreElements())
	          {
	            leftOverInst = (CIMInstance) AllWMIObjects.nextElement();
	            // match the first client type and, if given, the other client type description
	            CIMValue ctArrVal = (CIMValue) leftOverInst.getProperty("ClientTypes").getValue();
	            CIMValue pVal = null;
	            String netCType = null;
	            Vector cVals = (Vector) ctArrVal.getValue();
	            // Only the first entry of ClientTypes is compared; an empty array makes get(0)
	            // throw and the catch returns what was found so far.
	            netCType = ((CIMValue) cVals.get(0)).getValue().toString();
	
	            if(ceDesc==null)
	            {
	              if(Integer.parseInt(netCType) == ct)
	              {
	              // something found
	                break;
	              } // client type matches
	              else
	              {
	                leftOverInst = null;
	              } // client type does not match
	            } // OC Desc does not exist
	            else
	            {
	              pVal = leftOverInst.getProperty("OtherClientTypeDescriptions").getValue();
	              // With a description wanted, an instance lacking OtherClientTypeDescriptions can
	              // never match and is skipped.
	              if(pVal == null)
	              {
	                leftOverInst = null;
	                continue;
	              } // no OC Desc, no match
	              cVals = (Vector) pVal.getValue();
	              String ocTypeDesc = ((CIMValue) cVals.get(0)).getValue().toString();
	              if(Integer.parseInt(netCType) == ct && ocTypeDesc.equalsIgnoreCase(ceDesc))
	              {
	                // something found
	                break;
	              } // ct & desc  match
	              else
	              {
	                leftOverInst = null;
	              } // ct or desc does not match
	            } // get OC Desc from OC Desc List
	          } // while
	         // The loop stops at the first match, so at most one setting data instance is returned
	         // even if several match.
	         if (leftOverInst != null)
	         {
	           if (getPathOnly == true)
	           {
	             op2find.setKeys(leftOverInst.getKeyValuePairs());
	             retval.add(op2find);
	           } // caller wants path
	           else
	           {
	             retval.add(leftOverInst);
	           } // caller wants instance
	         } // got something

	
	        } // ClientSettingData
	      } // All StorageHardwareID type objectNames
	      else  if (classifier.equals("IBMTSESS_StorageHardwareIDManagementService"))
	      {
	        String busterBait = (String) getFastProperty(handle, objectName,classifier,"SystemName").getValue();
	        if (cName.equals("IBMTSESS_StorageHardwareID"))
	        {
	          // Return only those whose InstanceID contains the ESS id of this configuration
	          CIMObjectPath op2find = new CIMObjectPath(cName,namespace);
	          Enumeration enuInsts = cimomHandle.enumInstances(op2find,true,false);
	          CIMInstance inst = null;
	          CIMObjectPath op = null;
	          while(enuInsts.hasMoreElements())
	          {
	            inst = (CIMInstance) enuInsts.nextElement();
	            String instanceName = ((String)inst.getProperty("InstanceID").getValue().getValue());
	            // This is a substring test, not a prefix test, so "<id>-" matching anywhere in the
	            // InstanceID counts; for config.id "12" both "12-abc" and "312-abc" pass.
	            if (instanceName.indexOf(config.id +"-") != -1)
	            {
	              if(getPathOnly == true)
	              {
	                op = new CIMObjectPath(inst, namespace);
	                retval.add(op);
	              } // getPath
	              else
	              {
	                retval.add(inst);
	              } // getInstance
	            } // matching instance
	          } // fill vector with instances or object paths which match
	        } // StorageHardwareID
	      } // StorageHardwareIDManagementService
	      else if (classifier.equals("IBMTSESS_StorageClientSettingData"))
	      {
		      CIMInstance inst = cimomHandle.getInstance(objectName, false);
		      if (cName.equals("IBMTSESS_StorageHardwareID"))
		      {
		        CIMValue ctArrVal = (CIMValue) inst.getProperty("ClientTypes").getValue();
		        CIMValue pVal = null;
		        String netCType = null;
		        Vector cVals = (Vector) ctArrVal.getValue();
		        netCType = ((CIMValue) cVals.get(0)).getValue().toString();
		        int eType = (Integer.parseInt(netCType));
		        // get OC Desc from OC Desc List
		        pVal = (CIMValue) inst.getProperty("OtherClientTypeDescriptions").getValue();
		        String ocTypeDesc = null;
		        // OtherClientTypeDescriptions is optional; ocTypeDesc stays null when it is absent
		        // and the profile is derived from the client type alone.
		        if (pVal != null)
		        {
		         cVals = (Vector) pVal.getValue();
		         ocTypeDesc = ((CIMValue) cVals.get(0)).getValue().toString();
		        } // if other client description found
		
		        int inApi = Utils.getProfileFromCTAndOtherCTDescription(eType, ocTypeDesc);
		
		        // Return only the StorageHardwareIDs of this ESS with the matching profile
		
		        CIMObjectPath op2find = new CIMObjectPath(cName,namespace);
		
		        Enumeration enuInsts = cimomHandle.enumInstances(op2find,true,false);
		        while(enuInsts.hasMoreElements())
		        {
		          inst = (CIMInstance) enuInsts.nextElement();
		          String instanceId = (String)(inst.getProperty("InstanceID").getValue()).getValue();
		          // Only the text before the first '-' is compared with config.id; an InstanceID
		          // without '-' throws here and the catch ends the whole enumeration with whatever
		          // was gathered so far.
		          String idtocheck = instanceId.substring(0,instanceId.indexOf("-"));
		          // A StorageHardwareID is returned only if it belongs to this ESS and its profile
		          // equals the one derived from the setting data's client type and description.
		          if (config.id.equalsIgnoreCase(idtocheck) && (int)(((UnsignedInt16) inst.getProperty("profile").getValue().getValue()).intValue()) == inApi)
		          {
		            if (getPathOnly == true)
		            {
		              CIMObjectPath op = new CIMObjectPath(cName,namespace);
		              op.setKeys(inst.getKeyValuePairs());
		              retval.add(op);
		            } // getPathOnly
		            else
		            {
		              retval.add(inst);
		            } // getInstance
		          } // if property found in retrieved cim object matches what is desired
		        } // fill vector with instances or object paths which match
		      } // StorageHardwareID
		    }// All StorageClientSettingData
	    } // try
	    catch (Exception e)
	    {
	      TransactionThread.log.exception(e);
	    } // catch
    } // objectName has keys

    // All errors in the keyed branch are logged and swallowed, so callers get a possibly partial
    // or empty Vector, never an exception.
    return(retval);
  } // processStorageHardwareAssoc

}  // EssProvider
