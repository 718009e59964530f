package com.ibm.provider.svc.methods;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cim.UnsignedInt64;
import com.ibm.cim.UnsignedInt8;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.svc.SVCProvider;
import com.ibm.provider.svc.SVCProviderConstants;
import com.ibm.provider.svc.blade.BladeConfiguration;

import java.io.UnsupportedEncodingException;
import java.text.Format;
import java.text.MessageFormat;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 
 * This class is primarily designed to implement the SVC_MessageLogService class.
 *
 *
 */
public class MessageLog implements SVCProviderConstants{

	
	/** Clears the records of the error log.
	 * 
	 * CLI command = sverrorlog -x clearlog -f   
	 *
	 *  @param 	context    ProviderContext object	
	 * 
	 *  @return Returns Success(0), the CLI return code if it is positive,
	 *          or 2 if the CLI returned a negative value
	 */

	public CIMValue clearLog( ProviderContext context ){
		
		Format commandFormat = new MessageFormat( "sverrorlog -x clearlog -f" );
		Object args[] = {} ;
		String cmd[] =  { commandFormat.format( args ) };
		
		Vector output = new Vector() ;
		int retVal = context.source.executeCmd( cmd , context.config, null, null,output );
		
		// Positive CLI results pass through as the return value, and every negative result is
		// reported as 2. All CLI calls in this class follow the same mapping.
		if ( retVal > 0 ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "clearLog "  , new Integer(retVal) );								
			TransactionThread.log.debugError( "Error CLI Response " , new Integer( retVal ) );
			return new CIMValue( new Integer( retVal ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );					
		}
		else if ( retVal < 0){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "clearLog " , new Integer( 2 ) );	
			TransactionThread.log.debugError( "Error CLI Response " , new Integer( 2 ) );
			return new CIMValue( new Integer( 2 ) , 
					CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );					
		}
		
		TransactionThread.log.debugExit( "Output Parameter " , new Integer( 0 ) );		
    	return new CIMValue( new Integer( 0 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
	}
	
	
	/** positionToFirstRecord 
	 * 
	 * Establishes an iteration context without filter criteria and returns it
	 * in the IterationIdentifier output parameter.
	 * The selected record can then be accessed using getRecord().
	 * 
	 * CLI command = none
	 *
	 *
	 *  @param 	context    ProviderContext object
	 * 
	 *  @return Returns Success(0)
	 */

	public CIMValue positionToFirstRecord( ProviderContext context   ){
		
		// An identifier has seven colon-separated fields in that same order. All empty means no
		// filter and the start of the full log.
		String id = new String( "::::::" );
		context.out.add( new CIMProperty( "IterationIdentifier" , 
				new CIMValue( id , CIMDataType.getPredefinedType( CIMDataType.STRING ) ) ) );		
		
		TransactionThread.log.debugExit( "Output Parameter " , new Integer( 0 ) );		
    	return new CIMValue( new Integer( 0 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
	}
	
	
	/** positionToFirstRecordType 
	 * 
	 * Establishes an iteration context using the given filter criteria
	 * and returns it in the IterationIdentifier output parameter.
	 * The selected record can then be accessed using getRecord().
	 * 
	 * CLI command = none
	 *
	 *
	 *  @param 	context    ProviderContext object
	 *  
	 *  <br>
	 *  <strong>Input parameters</strong>
	 * 
	 *  @param objectType 	 object type to filter on
	 *      
	 *  @param rootSequenceNumber  value placed in the object ID field of the identifier
	 *  
	 *  @param configOnly	if true, only configuration errors are selected
	 *  @param unfixedOnly 	if true, only errors that are not marked fixed are selected
	 * 
	 *  @return Returns Success(0)
	 */

	public CIMValue positionToFirstRecordType( ProviderContext context , 
			String objectType , 
			UnsignedInt64 rootSequenceNumber , 
			Boolean configOnly , 
			Boolean unfixedOnly  
	 		 ){
		String id = "";
		String ot = "";
		String seq = "";
		String c = "";
		String u = "";
		
		// --- Parameter processing ---
		if ( objectType != null ){
			ot = objectType  ;
		}	
		if ( rootSequenceNumber != null ){
			seq = rootSequenceNumber.toString() ;
		}	
		if ( configOnly != null ){
			if ( configOnly.booleanValue() )
				c = "c";
			else
				c = "";
		}	
		if ( unfixedOnly != null ){
			if ( unfixedOnly.booleanValue() )
				u = "u";
			else
				u = "";
		}	

		// Build the iterationIdentifier
		
		String temp = ":" + ot + ":" + seq + ":" + c + ":" + u + "::" ;
		// objectType "node", rootSequenceNumber 42, configOnly true and unfixedOnly false give
		// ":node:42:c:::". The number lands in the object ID field, and a null flag acts like
		// false.
		id = new String( temp );

		// add any Output parameter values
		context.out.add( new CIMProperty( "IterationIdentifier" , 
								new CIMValue( id , CIMDataType.getPredefinedType( CIMDataType.STRING ) ) ) );		
		
		
		TransactionThread.log.debugExit( "Output Parameter " , new Integer( 0 ) );		
    	return new CIMValue( new Integer( 0 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
	}
	
	

	/** positionToFirstRecordRoot 
	 * 
	 * Establishes an iteration context that uses the given root sequence number
	 * as the root cause filter and returns it in the IterationIdentifier output parameter.
	 * The selected record can then be accessed using getRecord().
	 * 
	 * CLI command = none
	 *
	 *
	 *  @param 	context    ProviderContext object
	 *  
	 *  <br>
	 *  <strong>Input parameters</strong>
	 * 
	 *  @param rootSequenceNumber  = input parameter 
	 *                         Use to find more data about a particular event.  
	 * 
	 *  @return Returns Success(0) or 5 if rootSequenceNumber is null
	 */

	public CIMValue positionToFirstRecordRoot( ProviderContext context , 
			UnsignedInt64 rootSequenceNumber   ){
		String id = "";
		String seq = "";
		
		// --- Parameter processing ---

		if ( rootSequenceNumber == null ){
			// Unlike positionToFirstRecordType, the root sequence number is required here.
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "positionToFirstRecord "  , new Integer( 5) );								
			TransactionThread.log.debugError( "RootSequenceNumber cannot be null " , new Integer( 5 ) );
			return new CIMValue( new Integer( 5) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );					
		}
		seq = rootSequenceNumber.toString() ;

		// --- Build iterationIdentifier ---
		String temp = ":::::" + seq + ":";
		// The number goes into the sixth field, the root cause, e.g. 17 gives ":::::17:".
		// getRecord then queries by root cause.
		id = new String( temp );
		
		// add any Output parameter values
		context.out.add( new CIMProperty("IterationIdentifier" , 
								new CIMValue( id , CIMDataType.getPredefinedType( CIMDataType.STRING ) ) ) );		
		
		
		TransactionThread.log.debugExit( "Output Parameter " , new Integer( 0 ) );		
    	return new CIMValue( new Integer( 0 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
	}
	
	

	/** positionAtRecord 
	 * 
	 * Builds a new iteration identifier from the given one that points either to an absolute
	 * record number or to a position relative to the current one, and returns it in the
	 * IterationIdentifier output parameter.
	 * 
	 * CLI command = none
	 *
	 *
	 *  @param 	context    ProviderContext object
	 *  
	 *  <br>
	 *  <strong>Input parameters</strong>
	 *  @param iteratorIdentifierText 	 identifier created by a positionToFirstRecord method of MessageLog
	 * @param	moveAbsolute
     *  	   true  ==> recordNumberOrRelPos is an absolute record number
	 *         false ==> recordNumberOrRelPos is a relative position
	 * @param recordNumberOrRelPos 
	 *                    record number or relative position, depending on moveAbsolute
	 * 
	 *  @return Returns Success(0) or 5 for an invalid input parameter
	 */

	public CIMValue positionAtRecord( ProviderContext context, 
			String  iteratorIdentifierText, 
			Boolean moveAbsolute ,		// false means the offset is relative 
										// true means the offset is the record number 
										 
			Long recordNumberOrRelPos  ){
		
		Long projectedRecPos = null ; // relative position after applying the move 

		String temp2 = "";
		
		// --- Parameter processing ---
		if ( recordNumberOrRelPos == null ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "positionAtrecord " , new Integer( 5) );								
			TransactionThread.log.debugError( "RecordNumber cannot be a null " , new Integer( 5 ) );
			return new CIMValue( new Integer( 5) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );					
		}
		
		if ( moveAbsolute != null ){
			if ( moveAbsolute.booleanValue() ){	
				// target set to absolute record number supplied 
				if ( recordNumberOrRelPos.longValue() < 0  ){
					TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "positionAtrecord " , new Integer( 5) );								
					TransactionThread.log.debugError( "RecordNumber cannot be negative " , new Integer( 5 ) );
					return new CIMValue( new Integer( 5) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );					
				}
				if ( iteratorIdentifierText != null ){ 

					// parse and carry forward the search criteria 
					IteratorIdentifier iid = new IteratorIdentifier( iteratorIdentifierText ) ;

					// For an absolute move projectedRecPos is still null. The record number goes
					// into the sequence number field and the relative position is left empty,
					// while object type, object ID, flags and root cause are carried over.
					temp2 = buildIterationIdentifier( iid , recordNumberOrRelPos , projectedRecPos , moveAbsolute );					
					
					// add any Output parameter values
					context.out.add( new CIMProperty("IterationIdentifier" , 
							new CIMValue( temp2 , CIMDataType.getPredefinedType( CIMDataType.STRING ) ) ) );		
		
					TransactionThread.log.debugExit( "Output Parameter " , new Integer( 0 ) );		
			    	return new CIMValue( new Integer( 0 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );	
	
				
				}
				else{
					// Absolute move with no identifier: the record number fills the sequence
					// number field and the other fields stay empty, e.g. 12 gives "12::::::".
					temp2 = new String ( recordNumberOrRelPos + "::::::"   );				
					// add any Output parameter values
					context.out.add( new CIMProperty("IterationIdentifier" , 
							new CIMValue( temp2 , CIMDataType.getPredefinedType( CIMDataType.STRING ) ) ) );		
		
					TransactionThread.log.debugExit( "Output Parameter " , new Integer( 0 ) );		
			    	return new CIMValue( new Integer( 0 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );	
	
				}				
			}
			else{ 
				// move to a position relative to the one in the given identifier 
				if ( iteratorIdentifierText != null ){
					IteratorIdentifier iid = new IteratorIdentifier( iteratorIdentifierText ) ;
					
					if ( iid.relPos != null && iid.relPos.toString() != "" ){
						// has a rel pos so add the move to it 
						long temp = iid.relPos.longValue() + recordNumberOrRelPos.longValue();
						// Relative moves accumulate: an identifier at relative position 2 moved by
						// 3 gives 5. Without an earlier relative position,
						// buildIterationIdentifier uses the move itself.
						projectedRecPos = new Long ( temp );					
					}
					temp2 = buildIterationIdentifier( iid , recordNumberOrRelPos , projectedRecPos , moveAbsolute );								
					
					// add any Output parameter values
					context.out.add( new CIMProperty("IterationIdentifier" , 
							new CIMValue( temp2 , CIMDataType.getPredefinedType( CIMDataType.STRING ) ) ) );		
		
					TransactionThread.log.debugExit( "Output Parameter " , new Integer( 0 ) );		
			    	return new CIMValue( new Integer( 0 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );	
	
				}	
				else{
					// Relative move with no identifier: only the relative position field is set,
					// e.g. -3 gives "::::::-3". Negative values are accepted here; only absolute
					// record numbers are checked for sign.
					temp2 = new String ( "::::::" + recordNumberOrRelPos  );				
					// add any Output parameter values
					context.out.add( new CIMProperty("IterationIdentifier" , 
							new CIMValue( temp2 , CIMDataType.getPredefinedType( CIMDataType.STRING ) ) ) );		
		
					TransactionThread.log.debugExit( "Output Parameter " , new Integer( 0 ) );		
			    	return new CIMValue( new Integer( 0 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );	
	
				}			
			}
		}
		else{
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "positionAtrecord "  , new Integer( 5) );								
			TransactionThread.log.debugError( "MoveAbsolute cannot be null " , new Integer( 5 ) );
			return new CIMValue( new Integer( 5) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );					
		}
	}
	
	
	
	/**	getRecord 
	 * 
	 * Reads the record selected by the iteration identifier from the error log and
	 * returns it in the RecordNumber and RecordData output parameters, together with
	 * the IterationIdentifier to use for the next call.
	 * 
	 * CLI command = svinfo -x elogbytype -l -t -o [objecttype] -n [objectid]
	 *		        svinfo -x elogbyseqnum -l -t -s [seqnum]
	 *		        svinfo -x elogbyseqnum -l -t -r [rootseqnum] 
	 *		        svinfo -x elog -l -t
	 *
	 *
	 *  @param 	context    ProviderContext object
	 *  
	 *  <br>
	 *  <strong>Input parameters</strong>
	 * 
	 *  @param iterationIdentifier  identifier from a positioning method
	 * 
	 *  @param positionToNext   if true the returned IterationIdentifier points to the next record,
	 *                          otherwise the given identifier is returned unchanged
	 * 
	 *  @return Returns Success(0), 5 for a null input parameter, 32768 if no record was found,
	 *          or the CLI error code
	 */

	public CIMValue getRecord(	ProviderContext context
							, String iterationIdentifier
							, Boolean positionToNext
			){

		Vector output = new Vector() ;
		
		if ( positionToNext == null ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "isPositionToNext " , new Integer( 5 ) );
			TransactionThread.log.debugError( "PositionToNext parameter cannot be null " , new Integer( 5 ) );
			return new CIMValue( new Integer( 5 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
		}
		if ( iterationIdentifier == null ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "getRecord " , new Integer( 5 ) );
			TransactionThread.log.debugError( "IterationIdentifier parameter cannot be null " , new Integer( 5 ) );
			return new CIMValue( new Integer( 5 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
		}
		
		IteratorIdentifier iid = new IteratorIdentifier( iterationIdentifier ) ;
		String command ;
		
		// get the command based on the search criteria in the identifier
		if ( ( iid.objectType != null ) && ( iid.objectType != "" ) ){
			// objectType goes straight into the command line. A value that fails isPlainToken
			// returns 5 before the CLI runs.
			if ( !isPlainToken( iid.objectType ) ){
				TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "getRecord " , new Integer( 5 ) );
				TransactionThread.log.debugError( "Invalid object type in IterationIdentifier " , new Integer( 5 ) );
				return new CIMValue( new Integer( 5 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
			}
			command = "svinfo -x elogbytype -l -t -o " + iid.objectType ;
			if ( ( iid.objectID != null ) && ( iid.objectID.toString() != "" ) ){
				command = command + " -n " + iid.objectID ;
			}
		}
		else if ( ( iid.rootCause != null && iid.rootCause.toString() != "" )
				|| ( ( iid.relPos == null || iid.relPos.toString() == "" ) && !positionToNext.booleanValue()
						&& iid.sequenceNumber != null && iid.sequenceNumber.toString() != "" ) ){
			// The sequence-number query is used for a root cause, or for a plain sequence number
			// when no relative position is set and the caller does not ask for the next record. A
			// single-record answer has no following record, so with positionToNext the call falls
			// through to the full log listing instead.
			String seqCommand = "svinfo -x elogbyseqnum -l -t" ;
			// Without a root cause this branch returns early. The -e and -f filter flags from
			// createCommandWithFlags are not applied to this single-record query.
			if ( iid.rootCause == null || iid.rootCause.toString() == "" ){
				// read the single record with the given sequence number
				Format formatter = new MessageFormat( seqCommand + " -s " + iid.sequenceNumber );
				Object args[] = {} ;
				String cmd[] =  { formatter.format( args ) };
				
				int retVal = context.source.executeCmd( cmd , context.config , null , null , output );
				
				if ( retVal > 0 ){
					TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "getRecord "  , new Integer( retVal ) );
					TransactionThread.log.debugError( "Error CLI Response " , new Integer( retVal ) );
					return new CIMValue( new Integer( retVal ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
				}
				else if ( retVal < 0 ){
					TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "getRecord " , new Integer( 2 ) );
					TransactionThread.log.debugError( "Error CLI Response " , new Integer( 2 ) );
					return new CIMValue( new Integer( 2 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
				}
				if ( output.isEmpty() ){
					TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "getRecord " , new Integer( 32768 ) );
					TransactionThread.log.debugError( "Error: Record not found " , new Integer( 32768 ) );
					return new CIMValue( new Integer( 32768 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
				}
				
				Vector records = cleanCliResponse( output );
				// The list can still be empty once the heading line and records with sequence
				// number 0 are removed. This is reported as 32768, the same as empty output.
				if ( records.isEmpty() ){
					TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "getRecord " , new Integer( 32768 ) );
					TransactionThread.log.debugError( "Error: Error records not found " , new Integer( 32768 ) );
					return new CIMValue( new Integer( 32768 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
				}
				// After cleaning, the -s answer holds only the requested record, so it is taken
				// from index 0.
				return evaluateResult( context , iid , records , new Integer( 0 ) , positionToNext , iterationIdentifier );
			}
			// The root cause query lists every record with that root, and -e or -f may then narrow
			// it. The current entry is located below by sequence number and relative position.
			command = seqCommand + " -r " + iid.rootCause ;
		}
		else{
			command = "svinfo -x elog -l -t" ;
		}
		
		Format formatter = new MessageFormat( createCommandWithFlags( iid , command ) );
		Object args[] = {} ;
		String cmd[] =  { formatter.format( args ) };
		
		int retVal = context.source.executeCmd( cmd , context.config , null , null , output );
		
		if ( retVal > 0 ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "getRecord "  , new Integer( retVal ) );
			TransactionThread.log.debugError( "Error CLI Response " , new Integer( retVal ) );
			return new CIMValue( new Integer( retVal ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
		}
		else if ( retVal < 0 ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "getRecord " , new Integer( 2 ) );
			TransactionThread.log.debugError( "Error CLI Response " , new Integer( 2 ) );
			return new CIMValue( new Integer( 2 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
		}
		if ( output.isEmpty() ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "getRecord " , new Integer( 32768 ) );
			TransactionThread.log.debugError( "Error: Record not found " , new Integer( 32768 ) );
			return new CIMValue( new Integer( 32768 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
		}
		
		Vector records = cleanCliResponse( output );
		if ( records.isEmpty() ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "getRecord " , new Integer( 32768 ) );
			TransactionThread.log.debugError( "Error: Error Records not found " , new Integer( 32768 ) );
			return new CIMValue( new Integer( 32768 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
		}
		
		// locate the current record within the list
		Integer position ;
		// A sequence number or relative position selects the entry through findEntry. With
		// neither, the first record of the list is returned.
		if ( ( iid.sequenceNumber != null && iid.sequenceNumber.toString() != "" )
				|| ( iid.relPos != null && iid.relPos.toString() != "" ) ){
			position = findEntry( records , iid.sequenceNumber , iid.relPos );
		}
		else{
			position = new Integer( 0 );
		}
		return evaluateResult( context , iid , records , position , positionToNext , iterationIdentifier );
	}
	
	
	
	/** cancelIteration
	 * 
	 * Cancels a specified iteration. No resources are held for an iteration,
	 * so this method only reports success.
	 * 
	 * CLI command = none
	 *
	 *  @param 	context    ProviderContext object
	 *  
	 *  <br>
	 *  <strong>Input parameters</strong>
	 * 
	 *  @param iterationIdentifier  identifier of the iteration to cancel
	 * 
	 *  @return Returns Success(0)
	 */
	
	public CIMValue cancelIteration( ProviderContext context , String iterationIdentifier ){
		
		// All iteration state travels in the identifier string, so there is nothing to release.
		// The identifier is not inspected.
		TransactionThread.log.debugExit( "Output Parameter " , new Integer( 0 ) );		
    	return new CIMValue( new Integer( 0 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
    	
	}
	
	
	
	/**	fixRecord(UnsignedInt64 RecordNumber) 
	 * 
	 * Marks the specified record as having been fixed, but does not clear the record. 
	 * <p>
	 * CLI command = sverrorlog -x fix -d
	 * 
	 *      
	 * 
	 * @param 	context    ProviderContext object
	 *      
	 *  <br>
	 *  <strong>Input parameters</strong>
	 * 
	 * @param rawRecordNumber  sequence number of the record to mark as fixed
	 *                 
	 *  @return Returns Success(0), 5 if rawRecordNumber is null, the CLI return code if it is positive,
	 *          or 2 if the CLI returned a negative value
	 */
	
	public CIMValue fixRecord(ProviderContext context , UnsignedInt64 rawRecordNumber) {

		if ( rawRecordNumber == null ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "fixRecord "  , new Integer( 5) );								
			TransactionThread.log.debugError( "RecordNumber cannot be null " , new Integer( 5 ) );
			return new CIMValue( new Integer( 5) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );					
		}
		
		// Build the cli command
		Format formatter= new MessageFormat("sverrorlog -x fix -d {0}");
		// The record number is the only variable part of the command and is checked only for null.
		Object args[] = { rawRecordNumber } ;
		String cmd[] =  { formatter.format( args ) };
		
		Vector output = new Vector() ;
		int retVal = context.source.executeCmd( cmd , context.config ,null,null, output );
		
		//Log entry for excecute command
		if ( retVal > 0 ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "fixRecord "  , new Integer(retVal) );								
			TransactionThread.log.debugError( "Error CLI Response " , new Integer( retVal ) );
			return new CIMValue( new Integer( retVal ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );					
		}
		
		else if ( retVal < 0){
			
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "fixRecord " , new Integer( 2 ) );
			TransactionThread.log.debugError( "Error CLI Response " , new Integer( 2 ) );
			return new CIMValue( new Integer( 2 ) , 
					CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );					
		}
		
		TransactionThread.log.debugExit( "Output Parameter " , new Integer( 0 ) );		
    	return new CIMValue( new Integer( 0 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );

	}
	

	/**	unfixRecord(UnsignedInt64 RecordNumber) 
	 * 
	 * UnMarks the specified record as having been fixed. 
	 * <p>
	 * CLI command = sverrorlog -x fix -d -u
	 * 
	 *      
	 * 
	 * @param 	context    ProviderContext object
	 *      
	 *  <br>
	 *  <strong>Input parameters</strong>
	 * 
	 * @param rawRecordNumber  sequence number of the record to mark as not fixed
	 *                 
	 *  @return Returns Success(0), 5 if rawRecordNumber is null, the CLI return code if it is positive,
	 *          or 2 if the CLI returned a negative value
	 */
	public CIMValue unfixRecord(ProviderContext context , UnsignedInt64 rawRecordNumber) {

		if ( rawRecordNumber == null ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "unfixRecord "  , new Integer( 5) );								
			TransactionThread.log.debugError( "RecordNumber cannot be null " , new Integer( 5 ) );
			return new CIMValue( new Integer( 5) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );					
		}
		
		// Build the cli command
		Format formatter= new MessageFormat("sverrorlog -x fix -d {0} -u");
		// The trailing -u turns the fix into an unfix; otherwise the command matches fixRecord's.
		Object args[] = { rawRecordNumber } ;
		String cmd[] =  { formatter.format( args ) };
		
		Vector output = new Vector() ;
		int retVal = context.source.executeCmd( cmd , context.config ,null,null, output );
		
		//Log entry for excecute command
		if ( retVal > 0 ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "unfixRecord "  , new Integer(retVal) );								
			TransactionThread.log.debugError( "Error CLI Response " , new Integer( retVal ) );
			return new CIMValue( new Integer( retVal ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );					
		}
		
		else if ( retVal < 0){
			
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "unfixRecord " , new Integer( 2 ) );
			TransactionThread.log.debugError( "Error CLI Response " , new Integer( 2 ) );
			return new CIMValue( new Integer( 2 ) , 
					CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );					
		}
		
		TransactionThread.log.debugExit( "Output Parameter " , new Integer( 0 ) );		
    	return new CIMValue( new Integer( 0 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
    	}
	
	
	/**	modifyErrorSettings
	 * 
	 * Modifies the settings of the error log. Each non-null parameter is passed to the CLI.
	 * For a BladeConfiguration only the -s and -t settings are passed; if any other
	 * setting was given, 33280 is returned after the command ran.
	 * 
	 * CLI command = sverrorlog -x modify [-s ...] [-m ...] [-c ...] [-t ...] [-e ...]
	 * 
	 * @param 	context    ProviderContext object
	 *      
	 *  <br>
	 *  <strong>Input parameters</strong>
	 * 
	 * @param sequenceNumber  value for -s
	 * @param messageType     value for -m
	 * @param waType          value for -c
	 * @param activityType    value for -t
	 * @param errorNumber     value for -e
	 *      
	 *  @return Returns Success(0), 33280 if settings were ignored, the CLI return code if it is positive,
	 *          or 2 if the CLI returned a negative value
	 */
	
	public CIMValue modifyErrorSettings(
								ProviderContext context
						     ,  String  sequenceNumber 
						     ,  String  messageType 
						     ,  String  waType 
						     ,  String  activityType 
						     ,  String  errorNumber  	){

		boolean blade = false ;
		boolean notBlade = false ;
		boolean unsupportedSettings = false ;
		
		// With nothing to set, the CLI is not run and 0 is returned, although the event goes to
		// the error log.
		if ( sequenceNumber == null && messageType == null && waType == null && activityType == null && errorNumber == null ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "modifyErrorSettings " , new Integer( 0 ) );
			TransactionThread.log.debugError( "All input parameters were null so nothing was executed " , new Integer( 0 ) );
			return new CIMValue( new Integer( 0 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
		}
		
		// Every given setting is appended to the command line as it stands. A single failing value
		// rejects the whole call with 5 before anything runs.
		if ( ( sequenceNumber != null && !isPlainToken( sequenceNumber ) )
				|| ( messageType != null && !isPlainToken( messageType ) )
				|| ( waType != null && !isPlainToken( waType ) )
				|| ( activityType != null && !isPlainToken( activityType ) )
				|| ( errorNumber != null && !isPlainToken( errorNumber ) ) ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "modifyErrorSettings " , new Integer( 5 ) );
			TransactionThread.log.debugError( "Invalid input parameter " , new Integer( 5 ) );
			return new CIMValue( new Integer( 5 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
		}
		
		// Build the cli command
		StringBuffer command = new StringBuffer( "sverrorlog -x modify" );
		if ( context.config instanceof BladeConfiguration ){
			blade = true ;
		}
		else{
			notBlade = true ;
		}
		
		// blade and notBlade are set exclusively, so exactly one of the two blocks runs.
		if ( blade ){
			if ( sequenceNumber != null ){
				command.append( " -s " ).append( sequenceNumber );
			}
			if ( activityType != null ){
				command.append( " -t " ).append( activityType );
			}
			// remaining settings are not passed for this configuration
			if ( messageType != null || waType != null || errorNumber != null ){
				// For a BladeConfiguration, -m, -c and -e are dropped. If only those were given,
				// the command runs with no option at all and the call still returns 33280.
				unsupportedSettings = true ;
			}
		}
		if ( notBlade ){
			if ( sequenceNumber != null ){
				command.append( " -s " ).append( sequenceNumber );
			}
			if ( messageType != null ){
				command.append( " -m " ).append( messageType );
			}
			if ( waType != null ){
				command.append( " -c " ).append( waType );
			}
			if ( activityType != null ){
				command.append( " -t " ).append( activityType );
			}
			if ( errorNumber != null ){
				command.append( " -e " ).append( errorNumber );
			}
		}
		
		// MessageFormat with no arguments returns the pattern text. This holds only while the
		// values contain no braces or apostrophes, which isPlainToken ensures.
		Format formatter= new MessageFormat( command.toString() );
		Object args[] = {} ;
		String cmd[] =  { formatter.format( args ) };
		
		Vector output = new Vector() ;
		int retVal = context.source.executeCmd( cmd , context.config , null , null , output );
		
		if ( retVal > 0 ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "modifyErrorSettings "  , new Integer( retVal ) );
			TransactionThread.log.debugError( "Error CLI Response " , new Integer( retVal ) );
			return new CIMValue( new Integer( retVal ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
		}
		else if ( retVal < 0 ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "modifyErrorSettings " , new Integer( 2 ) );
			TransactionThread.log.debugError( "Error CLI Response " , new Integer( 2 ) );
			return new CIMValue( new Integer( 2 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
		}
		
		// 33280 is returned only after the CLI succeeded. A CLI failure code takes precedence over
		// it.
		if ( unsupportedSettings ){
			TransactionThread.log.debugExit( "Output Parameter " , new Integer( 0 ) );
			return new CIMValue( new Integer( 33280 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
		}
		
		TransactionThread.log.debugExit( "Output Parameter " , new Integer( 0 ) );		
		return new CIMValue( new Integer( 0 ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
	}
	

	
	/**	getAllRecords
	 * 
	 * Gets all records of the error log and returns them in the Records output parameter.
	 * 
	 * CLI command = svinfo -x elog -l -t
	 * 
	 *  @param 	context    ProviderContext object
	 *  
	 *  <br>
	 *  <strong>Input parameters</strong>
	 * 
	 *  @param cleanOutput  if false only the first line of the CLI output is removed,
	 *                      otherwise the output is cleaned with cleanCliResponse
	 *                 
	 *  @return Returns Success(0), 32768 if no records were found, the CLI return code if it is positive,
	 *          or 2 if the CLI returned a negative value
	 */
	
	public CIMValue getAllRecords(	ProviderContext context, Boolean cleanOutput ) {

		// Results here are UnsignedInt32, while the other methods return Integer values.
		CIMValue result = new CIMValue( new UnsignedInt32( 0 ), CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );	
				
		int queryResult = 0 ;	
		Vector output = new Vector();
		
		//Load the Error Log
		Format formatter= new MessageFormat("svinfo -x elog -l -t");
		Object args[] = { } ;
		String cmd[] =  { formatter.format( args ) };
		
		queryResult = context.source.executeCmd( cmd, context.config , null , null , output );
		
		
		if ( queryResult > 0 ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "getAllRecords "  , new Integer(queryResult) );								
			TransactionThread.log.debugError( "Error CLI Response " , new Integer( queryResult ) );
			return new CIMValue( new UnsignedInt32( queryResult ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
		}
		
		else if ( queryResult < 0 ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "getAllRecords " , new Integer( 2 ) );
			TransactionThread.log.debugError( "Error CLI Response " , new Integer( 2 ) );
			return new CIMValue( new UnsignedInt32( 2L ) , 
					CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
		}
		
		else if ( output.isEmpty() ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "getAllRecords " , new Integer( 32768 ) );
			TransactionThread.log.debugError( "Error: No records found "  , new Integer( 32768 ) );
			return new CIMValue( new UnsignedInt32( 32768L ) , CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );			
		}
		
		if ( cleanOutput != null && cleanOutput.booleanValue() == false ){
			// With cleanOutput false only the heading line is removed and records with sequence
			// number 0 are kept. A null cleanOutput is treated like true.
			output.removeElementAt(0);
		}
		
		else {
			output = cleanCliResponse(output); //Filter out all the raw entries
				}

		context.out.add(  new CIMProperty( "Records" , new CIMValue( output, CIMDataType.getPredefinedType( CIMDataType.STRING_ARRAY ) ) ) );

		return result;
		
	}
	
	
	
	/**buildIterationIdentifier Builds the string for the IterationIdentifier
	 * 	
	 *  @param	nwIid         parsed identifier whose search criteria are carried forward
	 *  @param 	relRevId      record number or relative move
	 *  @param  relPosValue   relative position after the move, or null
	 *  @param  moveAbsolute  true if relRevId is an absolute record number
    **/
    private String buildIterationIdentifier( IteratorIdentifier nwIid , Long relRevId ,  Long relPosValue , Boolean moveAbsolute   ){
    	
    	String finalNewIterationIdentifier = "";
    	
    	String rpField = "";
    	
    	// moveAbsolute is unboxed here, so it must not be null. positionAtRecord rejects null
    	// before calling.
    	if ( moveAbsolute ){
    		rpField = relRevId + ":" ;
    	}
    	else{	// keep the sequence number of the identifier
    		if (  nwIid.sequenceNumber == null  )
    			rpField = ":" ;
    		else 
    			rpField =  nwIid.sequenceNumber + ":" ;
    	}
    	
    	String omiField = "" ;
    	if (  nwIid.objectType == null  )
    		omiField = ":" ;
    	else 
    		omiField =  nwIid.objectType + ":" ;
   	
    	String oiField = "" ;
    	if (  nwIid.objectID == null  )
    		oiField = ":" ;
    	else 
    		oiField =  nwIid.objectID + ":" ;
    	
    	String configField = "" ;
    	if (  nwIid.configOnly == null  )
    		configField = ":" ;
    	else 
    		configField =  nwIid.configOnly + ":" ;
    
    	String fixstatField = "" ;
    	if (  nwIid.unfixedOnly == null  )
    		fixstatField = ":" ;
    	else 
    		fixstatField =  nwIid.unfixedOnly + ":" ;
    
    	String rootCauseField = "" ;
    	if (  nwIid.rootCause == null  )
    		rootCauseField = ":" ;
    	else 
    		rootCauseField =  nwIid.rootCause + ":" ;
     	
    	String revposField = "" ;
    	// Absolute moves leave the relative position empty. For a relative move, the accumulated
    	// position is used when given, otherwise the raw move.
    	if ( ! moveAbsolute ) {
	    	if (  relPosValue == null  )  // add the pos value or not
	    		revposField = "" + relRevId ;
	    	else 
	    		revposField =  "" + relPosValue  ;
    	}
    
		// Fill up the entries
		finalNewIterationIdentifier  = rpField + omiField + oiField + configField + fixstatField + rootCauseField + revposField ;

		return ( finalNewIterationIdentifier );
    } 	
 	
	
 	// Add the filter flags of the iterator Identifer to the command

	private String createCommandWithFlags( IteratorIdentifier Iid , String command ){
		// Both flags are compared case-insensitively, so "C" and "U" also apply. Any other value
		// adds no flag.
		if ( ( Iid.configOnly != null) && ( Iid.configOnly != "" ) )
			// the config only filter is passed as the -e flag
			if ( Iid.configOnly.equalsIgnoreCase( "c" ) )
				command = command + " -e" ;
		
		if ( ( Iid.unfixedOnly != null) && ( Iid.unfixedOnly != "" ) )
			if ( Iid.unfixedOnly.equalsIgnoreCase( "u" ) )
				command = command + " -f" ;
		
		return command;
	}

	
 	// Look up the index of the record with the given sequence number, moved by the
 	// relative position; returns null if it is not found or out of range
	    	
	 	private Integer findEntry( Vector elogList, UnsignedInt64 sequenceNumber ,  Long recordPos ){

	  		Integer temp;
			SVCProvider provider = new SVCProvider();
			
			// Look up sequence member n
			if ( ( sequenceNumber != null ) && ( sequenceNumber.toString() != "" ) ){
				int i=0 ; 
				for (  i=0 ; i < elogList.size(); i++){
					String parseString = (String) elogList.elementAt(i);
					
					// Handle the first command completed successfully case
					if ( parseString.equalsIgnoreCase( "Command completed successfully, no data to be displayed." ) ){		 			
						return null ;
					}
					
					// Only the first matching line counts, and the offset applies to its index. A
					// match at 4 with recordPos -2 gives 2. With 5 entries and recordPos +1, the
					// result 5 is out of range and yields null.
					if ( getSeqNum( parseString ).equalsIgnoreCase( sequenceNumber.toString() )  ){
						if ( recordPos != null ){
							i = i + recordPos.intValue() ;
						}
						
						temp = new Integer( i ); //Puts the i index into a tempinteger
						
						//Error checking for figuring out if a input ofset crossing bounaries, if it exists
						if ( ( temp.intValue() < 0) || ( temp.intValue() > elogList.size() - 1) ){
							return null;
						}
						else{
							return temp;
						}
					}
				}
			}
			else
			{
				// Without a sequence number the offset counts from the first entry. recordPos 3
				// selects index 3, and a negative offset yields null.
				UnsignedInt64 zeroSequence = new UnsignedInt64("0");
				int position = zeroSequence.intValue() ;
				if ( recordPos != null ){
		 	 		position =  zeroSequence.intValue() +recordPos.intValue() ;
		 	 	}
	
				//Error checking for figuring out if a input ofset crossing bounaries, if it exists
				if ( ( position < 0) || ( position > elogList.size() - 1 ) ){
					return null;
				}
				else{
					return new Integer ( position );
				}
			}
		 	// Reached when the sequence number is not in the list.
		 	return null;
	}
		
			 	 		  		
 	private CIMValue evaluateResult(	ProviderContext context ,
										IteratorIdentifier errorLogIterId , 
										Vector requestedEntries,
										Integer selectedSequence,
										Boolean getNextRecord ,
										String iterationIdentifier) {


 		CIMValue result = new CIMValue(new Integer(0), CIMDataType.getPredefinedType( CIMDataType.UINT32 ));
 		String parseString = null;
 		byte[] UTF8 = null;
 		UnsignedInt8[] entryByte = null;
 		String newIterationIdentifer = null;
 	
 		// A null position means findEntry found no match or the offset left the list. It is
 		// reported as 32768, as for an empty answer.
 		if ( selectedSequence == null ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "getRecord " , new Integer( 32768 ) );
			TransactionThread.log.debugError( "Error: Record not found " , new Integer( 32768 ) );
			return new CIMValue( new Integer( 32768 ), CIMDataType.getPredefinedType( CIMDataType.UINT32 ));
		}
				
 		parseString = (String) requestedEntries.elementAt( selectedSequence );
		if ( parseString == null ){
			TransactionThread.log.error( "GPCVE2003E" , "MessageLog ", "getRecord " , new Integer( 32768 ) );
			TransactionThread.log.debugError( "Error: Record not found " , new Integer( 32768 ) );
			return new CIMValue( new Integer( 32768 ), CIMDataType.getPredefinedType( CIMDataType.UINT32 ));
		}
 		
 		// In a root cause iteration the sequence number stays as the anchor and the relative
 		// position steps by one (none becomes 1, 2 becomes 3), because findEntry offsets from that
 		// anchor. Otherwise the next record's sequence number becomes the anchor and the relative
 		// position is dropped. errorLogIterId is changed in place.
 		if ( getNextRecord ){ // build the identifier that points to the next record in the list
 			int nextPosition = selectedSequence.intValue() + 1 ;
 			if ( nextPosition < requestedEntries.size() && requestedEntries.elementAt( nextPosition ) != null ){
 				if ( errorLogIterId.rootCause != null && errorLogIterId.rootCause.toString() != "" ){
 					// step the relative position within the root cause records
 					if ( errorLogIterId.relPos != null )
 						errorLogIterId.relPos = new Long( errorLogIterId.relPos.intValue() + 1 );
 					else
 						errorLogIterId.relPos = new Long( 1L );
 				}
 				else{
 					// point at the sequence number of the next record
 					errorLogIterId.sequenceNumber = new UnsignedInt64( getSeqNum( (String) requestedEntries.elementAt( nextPosition ) ) );
 					errorLogIterId.relPos = null;
 				}
 				
 				// The field order matches buildIterationIdentifier: sequence number, object type,
 				// object ID, config flag, unfixed flag, root cause, relative position. A null
 				// field is left empty.
 				StringBuffer sb = new StringBuffer();
 				sb.append( errorLogIterId.sequenceNumber != null ? errorLogIterId.sequenceNumber + ":" : ":" );
 				sb.append( errorLogIterId.objectType != null ? errorLogIterId.objectType + ":" : ":" );
 				sb.append( errorLogIterId.objectID != null ? errorLogIterId.objectID + ":" : ":" );
 				sb.append( errorLogIterId.configOnly != null ? errorLogIterId.configOnly + ":" : ":" );
 				sb.append( errorLogIterId.unfixedOnly != null ? errorLogIterId.unfixedOnly + ":" : ":" );
 				sb.append( errorLogIterId.rootCause != null ? errorLogIterId.rootCause + ":" : ":" );
 				sb.append( errorLogIterId.relPos != null ? errorLogIterId.relPos.toString() : "" );
 				newIterationIdentifer = sb.toString();
 			}
 			else{
 				// At the end of the list the IterationIdentifier output is null, which tells the
 				// caller no further record follows. The current record is still returned.
 				newIterationIdentifer = null;
 			}
 		}
 		else{
 			newIterationIdentifer = iterationIdentifier;
 		}
 		
 		// RecordNumber is the eighth field of the selected line.
 		UnsignedInt64 recordNumber = new UnsignedInt64( getSeqNum( parseString ) );
 		
 		try {
 			// Every Java platform must support UTF-8, so the catch is not reached in practice. If
 			// it were, UTF8 would stay null and the next line would throw.
 			UTF8 = parseString.getBytes("UTF-8");
 		}
 		catch (UnsupportedEncodingException e){
			System.out.println("Unsupported encoding exception");
		}

 		entryByte = new UnsignedInt8[UTF8.length];
 		for ( int i = 0; i < UTF8.length; i++ ){
 			// Masking with 0xFF turns the signed Java byte into 0..255 for UINT8, e.g. byte -61
 			// becomes 195.
 			entryByte[i] = new UnsignedInt8( (short) ( UTF8[ i ] & 0xFF ) );
 		}

		context.out.add( new CIMProperty( "RecordNumber" , new CIMValue( recordNumber , CIMDataType.getPredefinedType( CIMDataType.UINT64 ) ) ) );
		context.out.add( new CIMProperty( "RecordData" , new CIMValue( entryByte , CIMDataType.getPredefinedType( CIMDataType.UINT8_ARRAY ) ) ) );
		context.out.add( new CIMProperty( "IterationIdentifier" , new CIMValue( newIterationIdentifer , CIMDataType.getPredefinedType( CIMDataType.STRING ) ) ) );
	
		return result;
 	}
 	
	
	// True if the value holds no white space, quote, brace or character the remote shell acts on
	private boolean isPlainToken( String value ){
		// Also matches the empty string. Commands are passed through MessageFormat, where braces
		// and apostrophes would be read as format syntax.
		return value.matches( "[^\\s;&|`$<>()'\"\\\\#{}]*" );
	}
	
	
	private String getSeqNum( String param ){
		
		String seqNumber = null;
		
		// StringTokenizer merges adjacent delimiters and skips empty fields. An empty field is
		// first padded with a space so that it is still counted; otherwise every empty field
		// before the eighth would shift the count. Such a field comes back as " ", not "".
		String parseString = SVCProvider.stringReplace(param ,"::", ": :");
		
		StringTokenizer stk = new StringTokenizer( parseString , ":" );
		
		// Returns the eighth field, which the callers use as the record's sequence number. A line
		// with fewer than eight fields makes nextToken throw NoSuchElementException.
		for ( int i=0 ; i < 8 ; i++){
			seqNumber = stk.nextToken();
		}
		
		return seqNumber;
	}
	
	
	private Vector cleanCliResponse(Vector cliResponse){
		
		Vector cleanVector = new Vector();
		
		// Removes the first line from the caller's own vector. On an empty vector removeElementAt
		// throws, which is why every caller checks isEmpty first.
		cliResponse.removeElementAt(0); //Removes the first line of the CLI output
		
		for ( int i=0 ; i < cliResponse.size(); i++){
			// Lines whose sequence number field is "0" are dropped. The comparison is on text, so
			// a field such as "00" is kept.
			if ( ! getSeqNum( cliResponse.elementAt(i).toString() ).equalsIgnoreCase("0") ){
				cleanVector.add( cliResponse.elementAt(i) );
			}
		}
		return cleanVector;
	}
	
}
