/*
 * Receives events pushed by the NI event service for the storage servers reached through one API
 * address and turns them into CIM indications. The constructor registers the handler as a
 * listener. Each event that reaches process is handed to a worker through a TicketTaker, and the
 * calling thread then waits on the inherited lock for up to ten seconds. The worker calls
 * processEvent, which picks a handler by event type. FlashCopy and PPRC relationship events become
 * pseudo creation, deletion or modification of storage-synchronization instances, while async
 * PPRC, path, configuration and lost events become CIM_ProcessIndication alerts. Static fields are
 * shared by every handler: the CIMOM handle, the provider, the list of configured ESS IDs and the
 * last lost-event code.
 */
package com.ibm.provider.ess;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMDateTime;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.TransactionThread;
import com.ibm.indication.IndicationProcessor;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.ess.cache.NCache;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.event.NIAsyncPPRCEvent;
import com.ibm.storage.ess.ni.application.event.NIAsyncPPRCStatusEvent;
import com.ibm.storage.ess.ni.application.event.NIAsyncPPRCStatusFailedEvent;
import com.ibm.storage.ess.ni.application.event.NIAsyncPPRCStatusFatalEvent;
import com.ibm.storage.ess.ni.application.event.NIAsyncPPRCStatusSuccessEvent;
import com.ibm.storage.ess.ni.application.event.NIConfigurationEvent;
import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.event.NIEventListener;
import com.ibm.storage.ess.ni.application.event.NIEventLostEvent;
import com.ibm.storage.ess.ni.application.event.NIFlashCopyEstablishEvent;
import com.ibm.storage.ess.ni.application.event.NIFlashCopyEvent;
import com.ibm.storage.ess.ni.application.event.NIFlashCopyStatusEvent;
import com.ibm.storage.ess.ni.application.event.NIFlashCopyWithdrawEvent;
import com.ibm.storage.ess.ni.application.event.NIPPRCEstablishEvent;
import com.ibm.storage.ess.ni.application.event.NIPPRCEvent;
import com.ibm.storage.ess.ni.application.event.NIPPRCLogicalPathEvent;
import com.ibm.storage.ess.ni.application.event.NIPPRCPathEvent;
import com.ibm.storage.ess.ni.application.event.NIPPRCPhysicalPathEvent;
import com.ibm.storage.ess.ni.application.event.NIPPRCStatusEvent;
import com.ibm.storage.ess.ni.application.event.NIPPRCTerminateEvent;
import com.ibm.storage.ess.ni.application.event.NIUnknownEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIHMCConnectionStatusChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIResourceEvent;
import com.ibm.storage.ess.ni.application.results.NIAttribute;
import com.ibm.storage.ess.ni.application.results.NIFlashCopyAttribute;
import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.services.NIEventService;
import com.ibm.storage.util.ObjectPipeStateException;
import com.ibm.storage.util.tickettaker.Ticket;
import com.ibm.storage.util.tickettaker.TicketTaker;

import java.util.Date;
import java.util.Vector;

/**
 * Also inherits apiIP, lock, connectThread, deviceCfgs and the resource, HMC, reconnect and cache
 * helpers from EssNIEventHandler2107, which the methods below rely on.
 */
public class EssNIEventHandler
    extends EssNIEventHandler2107
    implements NIEventListener, EssProviderConstants {
  /**
   * Static, so each constructor overwrites it with its own provider's handle, and every instance
   * then uses the handle set most recently.
   */
  private static CIMOMHandle cimomHandle = null;
  /**
   * Static, even though the constructor assigns it through this, so the provider of the last
   * handler constructed is the one all handlers use.
   */
  private static GenericProvider genericProvider = null;
  /**
   * ESS IDs of the locally configured storage systems. It is filled only by the first constructor
   * to run and is reused by later ones, and checkEssConfig reads it to tell local volumes from
   * remote ones.
   */
  private static Vector vEssID = null;
  /**
   * Last lost-event reason code that was logged, or Short.MAX_VALUE after an unknown event. It
   * starts at Short.MIN_VALUE so the first lost event is always logged, and it is static, so
   * repeated messages are suppressed across all handlers.
   */
  private static short lastLostOrUnkownEvent = Short.MIN_VALUE;
  /**
   * Separator placed after the session number in async PPRC status descriptions.
   */
  private static char sep = ',';
  /**
   * True only while registration has succeeded; process drops every event while it is false.
   */
  private boolean handle = false;
  private NIServices niEventConnection = null;
  /**
   * Carries events to the worker thread; issueNewTicket keeps at most one ticket pending in it.
   */
  private TicketTaker tt;

  /**
   * Longest time process blocks waiting for the worker to finish one event.
   */
  private static final long waitTimeout = 10000; // 10 seconds

  /**
   * Order matters: the event connection must exist before registration, and vEssID must be filled
   * before any event can be translated. The constructor does not return until registration
   * succeeds or fails, because registerSelf retries once a minute with no limit.
   */
  public EssNIEventHandler(EssProvider essProvider, String apiIP,
                           TicketTaker tt) {
    super(essProvider);
    // Assigns the static field, so this replaces the provider seen by every other handler.
    this.genericProvider = essProvider;
    this.tt = tt;
    this.apiIP = apiIP;

    // connection used for event registration
    niEventConnection = essProvider.getNIEventConnection(this.apiIP);

    cimomHandle = genericProvider.getCIMOMHandle();

    // obtain ESS IDs
    if (vEssID == null) {
      // Passing null is taken to return every configured device; each entry's apiRelatedObj is
      // expected to be an NIESSID, and anything else fails the cast.
      DeviceConfiguration[] dc = genericProvider.getBranch(null);
      vEssID = new Vector();
      for (int i = 0; i < dc.length; ++i) {
        NIESSID essid = (NIESSID) dc[i].apiRelatedObj;
        // Null IDs are skipped, and contains, which uses equals, keeps an ESS shared by several
        // device entries from being listed twice.
        if (essid != null && ! vEssID.contains(essid)) {
          vEssID.add(essid);
        }
      }
    }

    // Events can start arriving from here on, before deviceCfgs below is assigned.
    handleEvents(true /* start waiting for events */);

    deviceCfgs = getDeviceConfigs();
  }

  /**
   * Starts or stops event delivery for this handler. Stopping also halts the inherited reconnect
   * thread so it does not register the handler again.
   */
  public void handleEvents(boolean handle) {
    // Blocks through registerSelf's one-minute retry loop until the server accepts or removes the
    // listener.
    boolean done = this.registerSelf(handle);

    // stop the reconnect thread when events are no longer handled
    if (! handle && connectThread != null) {
      // Cleared so a later handleEvents(true) call does not stop a thread that has already been
      // stopped.
      connectThread.stopConnect();
      connectThread = null;
    }

    // Stopping always clears the flag, even when removal failed, so no more events are processed.
    // Starting sets it only after a successful registration, so a failed attempt leaves the old
    // value in place.
    if (done || ! handle) {
      this.handle = handle;
    }
  }

  /**
   * Returns true only when the add or remove loop completes. It returns false when the event
   * service is null, when the sleep is interrupted, or when any call throws.
   */
  private boolean registerSelf(boolean register) {
    try {
      // Asked on every call rather than cached, so a reconnected service object is picked up.
      NIEventService niService = this.niEventConnection.getEventService();
      if(niService != null) {
        if (register) {
          // attempt registration with NI server
          while (!tryAddListener(niService)) {
            TransactionThread.log.indDebugMax("EssNIEventHandler",
                                            "registerSelf",
                "Attempting to register with server " + apiIP +
                                            " for events...");
            // Waits 60,000 ms between attempts with no retry limit, so a server that keeps
            // refusing holds the caller here indefinitely.
            Thread.sleep(1 * 60 * 1000);
          }

          TransactionThread.log.indDebugMax("EssNIEventHandler",
                                          "registerSelf",
                                          "Registered with server " + apiIP +
                                          " for events");
        }
        else {
          // remove registration for events
          while (!niService.removeListener(this)) {
            TransactionThread.log.indDebugMax("EssNIEventHandler",
                                            "registerSelf",
                "Attempting to remove registration for events from server " +
                                            apiIP + "...");
            // Unlike adding, removal is not wrapped in tryAddListener's catch, so a single
            // exception from removeListener ends the loop and the method returns false.
            Thread.sleep(1 * 60 * 1000);
          }

          TransactionThread.log.indDebugMax("EssNIEventHandler",
                                          "registerSelf",
                                          "Removed registration for events from server " +
                                          apiIP);
        }
        return true;
      }
    }
    catch (InterruptedException ie) {
      // Restores the interrupt flag cleared by sleep, so callers further up can still see the
      // interruption.
      Thread.currentThread().interrupt();
      TransactionThread.log.exception(ie);
    }
    catch (Exception e) {
      TransactionThread.log.exception(e);
    }
    return false;
  }

  /**
   * Turns an exception from addListener into false so that registerSelf keeps retrying instead of
   * giving up.
   */
  private boolean tryAddListener(NIEventService niService) {
    try {
      return niService.addListener(this);
    }
    catch (Exception e) {
      TransactionThread.log.exception(e);
      return false;
    }
  }

  /**
   * Called by the NI event service for each event. Being synchronized, it handles one event at a
   * time per handler, and the next delivery waits until the worker finishes or ten seconds pass.
   */
  public synchronized void process(NIEvent event) {
    // Log the event
    logInfo("*** Event received: " + event.getClass());

    // Events that arrive while not registered are only logged.
    if (handle) {
      synchronized (lock) {
        // Issued while the lock is held: the worker's notification cannot come before the wait.
        issueNewTicket(new Object[] {this, event});
        try {
          long entryTime = System.currentTimeMillis();
          // Reset inside the monitor, so val is read after wait returns and shows whether the wait
          // ended by notification or by timeout.
          lock.val = false;

          // wait for processing thread to finish work on this event
          lock.wait(waitTimeout);

          // A timeout is only logged: the event stays with the worker, process returns, and the
          // next event may replace a ticket that has not been consumed yet.
          if (! lock.val) {
            TransactionThread.log.debugMessage(
                "*** NIEventListener -> wait done - took "
                + (System.currentTimeMillis() - entryTime)
                + "ms ; timeout encountered!!!", "");
          }
        }
        catch (InterruptedException ie) {
          // An interrupted wait prints the trace and returns without restoring the interrupt
          // status.
          ie.printStackTrace();
        }
      }
    }
  }

  /**
   * Wraps the {handler, event} pair in a ticket for the worker. Any ticket the worker has not
   * picked up yet is drained first and discarded, so only the newest event is ever pending.
   */
  private void issueNewTicket(Object eventObj) {
    // get rid of existing ticket if it exists!!
    while (tt.receiveTicketNoWait() != null) {}

    // The eventObj array is stored as is, and the worker is expected to pass its event element on
    // to processEvent.
    Ticket t = new Ticket(eventObj);

    try {
      tt.issueTicket(t);
    }
    catch (ObjectPipeStateException pse) {
      // If the pipe rejects the ticket the failure is only logged, and process still waits the
      // full ten seconds.
      TransactionThread.log.debug("Exception - " + pse.getMessage());
    }
  }

  /**
   * Worker-side entry point. The argument must be an NIEvent, or the cast throws
   * ClassCastException. The first instanceof test that matches wins, so a class that extends two
   * of these types is handled by the earlier branch.
   */
  public void processEvent(Object obj) {
    NIEvent event = (NIEvent) obj;

    // Resource and HMC connection events go to inherited handlers and return before
    // notifyNIEventListener below is called.
    if (event instanceof NIResourceEvent) {
      processNIResourceEvent((NIResourceEvent) event);
      return;
    }

    if (event instanceof NIHMCConnectionStatusChangedEvent) {
      processNIHMCConnectionStatusChangedEvent(
          (NIHMCConnectionStatusChangedEvent) event);
      return;
    }

    // Runs before the type-specific work, and it runs for any other event type too, including
    // types that match none of the branches and are otherwise ignored.
    notifyNIEventListener();

    if (event instanceof NIFlashCopyEvent) {
      processFlashCopyEvent(event);
    }
    else if (event instanceof NIPPRCEvent) {
      processPPRCEvent(event);
    }
    else if (event instanceof NIPPRCPathEvent) {
      processPathEvent(event);
    }
    else if (event instanceof NIConfigurationEvent) {
      processConfigurationEvent(event);
    }
    else if (event instanceof NIEventLostEvent) {
      processLostOrUnknownEvent(event);
    }
    else if (event instanceof NIAsyncPPRCStatusEvent) {
      processAsyncPPRCStatusEvent(event);
    }
    else if (event instanceof NIUnknownEvent) {
      // Null tells processLostOrUnknownEvent this is an unknown event, which takes its log-once
      // path without a reason code.
      processLostOrUnknownEvent(null);
    }
  }

  /**
   * Builds a text description of the session and master ESS and sends it as a process indication.
   * The event must implement both NIAsyncPPRCEvent and NIAsyncPPRCStatusEvent, or the casts throw.
   */
  private void processAsyncPPRCStatusEvent(NIEvent event) {
    String desc = "";
    String msg = null;
    NISessionID sid = ( (NIAsyncPPRCEvent) event).getSession();
    NIESSID essid = ( (NIAsyncPPRCStatusEvent) event).getMasterESSID();
    // For session number 3 and type 1 with an ESS of type 2107 and sequence 12345, desc becomes
    // "SessionNum=3, SessionType=1 MasterESSID=2107.12345". If both are null, desc stays empty.
    if (sid != null) {
      desc += "SessionNum=" + sid.getSessionNumber() + sep +
          " SessionType=" + sid.getSessionType();
    }
    if (essid != null) {
      desc += " MasterESSID=" + essid.getType() + "." + essid.getSequence();
    }

    // Only the failed, fatal and success subtypes produce an indication.
    if (event instanceof NIAsyncPPRCStatusFailedEvent) {
      msg = "NIAsyncPPRCStatusFailedEvent: " + desc;
    }
    else if (event instanceof NIAsyncPPRCStatusFatalEvent) {
      msg = "NIAsyncPPRCStatusFatalEvent: " + desc;
    }
    else if (event instanceof NIAsyncPPRCStatusSuccessEvent) {
      msg = "NIAsyncPPRCStatusSuccessEvent: " + desc;
    }
    else {
      // Any other async status subtype is dropped without logging or an indication.
      return;
    }

    TransactionThread.log.debug(
        "EssNIEventHandler(" +
        "processAsyncPPRCStatusEvent) - " + msg);
    // The indication time comes from the event's own date, not from the time it is received.
    this.sendProcessIndication(event, msg);
  }

  /**
   * Maps a FlashCopy relationship event onto a storage-synchronization instance and reports it as
   * a pseudo lifecycle indication. An exception thrown inside the try is logged and the event
   * produces no indication.
   */
  private void processFlashCopyEvent(NIEvent event) {
    NIRelationship relship = ( (NIFlashCopyEvent) event).getRelationship();
    NIResourceIDPair pair = relship.getResourcePair();

    CIMObjectPath sourCop = getVolCopFromNi( (NIVolumeID) pair.getSource());
    CIMObjectPath targCop = getVolCopFromNi( (NIVolumeID) pair.getTarget());

    // relationships between two remote volumes are ignored
    if (sourCop.getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume") &&
        targCop.getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume")) {
      // getStorageSyncInst and getStorageSyncCop return null for a remote-to-remote pair, so this
      // early return keeps the code below from using null.
      return;
    }

    CIMInstance inst = null;
    CIMObjectPath cop = null;

    CIMProperty typeProp = null;
    CIMProperty stateProp = null;

    try {
      // Checked in order establish, withdraw, status; any other FlashCopy subtype does nothing.
      if (event instanceof NIFlashCopyEstablishEvent) {
        TransactionThread.log.debug(
            "An NIFlashCopyEstablishEvent has been received.");

        // Requires an NIFlashCopyAttribute. Otherwise CopyType and SyncState are never set on the
        // instance.
        inst = getStorageSyncInst(sourCop, targCop, relship.getAttributes());

        typeProp = inst.getProperty("CopyType");
        stateProp = inst.getProperty("SyncState");

        // A persistent copy gives "NIFlashCopyEstablishEvent:CopyType=4;SyncState=13", and a
        // non-persistent one gives "...CopyType=5;SyncState=5", taken from the values
        // getStorageSyncInst wrote.
        typeProp = new CIMProperty(
           "IndicationIdentifier",
           new CIMValue("NIFlashCopyEstablishEvent" + ":" +
                        "CopyType=" + ( (UnsignedInt16) typeProp.getValue().
                                       getValue()) + ";" +
                        "SyncState=" + ( (UnsignedInt16) stateProp.getValue().
                                        getValue()),
                        DT_STRING));

        // indicate creation!
        IndicationProcessor.irh.processPseudoCreation(inst, typeProp);
      }
      else
      if (event instanceof NIFlashCopyWithdrawEvent) {
        TransactionThread.log.debug(
            "An NIFlashCopyWithdrawEvent has been received.");

        // Deletion is reported by object path, whose keys are the two volume references.
        cop = getStorageSyncCop(sourCop, targCop);

        // The instance is built here only to read CopyType for the identifier.
        inst = getStorageSyncInst(sourCop, targCop, relship.getAttributes());

        typeProp = inst.getProperty("CopyType");

        typeProp = new CIMProperty(
           "IndicationIdentifier",
           new CIMValue("NIFlashCopyWithdrawEvent" + ":" +
                        "CopyType=" + ( (UnsignedInt16) typeProp.getValue().
                                       getValue()),
                        DT_STRING));

        // indicate deletion!
        IndicationProcessor.irh.processPseudoDeletion(cop, typeProp);
      }
      else
      if (event instanceof NIFlashCopyStatusEvent) {
        TransactionThread.log.debug(
            "An NIFlashCopyStatusEvent has been received.");

        // The status event carries both the new relationship and the previous one, and the two are
        // compared as instances.
        NIRelationship old = ( (NIFlashCopyStatusEvent) event).
            getOldRelationship();
        NIResourceIDPair oldPair = old.getResourcePair();

        CIMObjectPath oldSourCop = getVolCopFromNi( (NIVolumeID)
            oldPair.getSource());
        CIMObjectPath oldTargCop = getVolCopFromNi( (NIVolumeID)
            oldPair.getTarget());

        // relationships between two remote volumes are ignored
        if (oldSourCop.getObjectName().equalsIgnoreCase(
            "IBMTSESS_RemoteVolume") &&
            oldTargCop.getObjectName().equalsIgnoreCase(
                "IBMTSESS_RemoteVolume")) {
          // The old pair is checked on its own, since the new pair passing the earlier check does
          // not mean the old pair is not remote-to-remote.
          return;
        }

        inst = getStorageSyncInst(sourCop, targCop, relship.getAttributes());

        // Built from the old pair and old attributes so processPseudoModification receives before
        // and after instances; the identifier below is taken from the new instance only.
        CIMInstance oldInst = getStorageSyncInst(oldSourCop, oldTargCop,
            old.getAttributes());

        typeProp = inst.getProperty("CopyType");
        stateProp = inst.getProperty("SyncState");

        typeProp = new CIMProperty(
            "IndicationIdentifier",
            new CIMValue("NIFlashCopyStatusEvent" + ":" +
                         "CopyType=" + ( (UnsignedInt16) typeProp.getValue().
                                        getValue()) + ";" +
                         "SyncState=" + ( (UnsignedInt16) stateProp.getValue().
                                         getValue()),
                         DT_STRING));

        // indicate modification!
        IndicationProcessor.irh.processPseudoModification(inst, oldInst,
            typeProp);
      }
    }
    catch (Exception e) {
      // A failure while building an instance or sending the indication is logged here and is not
      // passed to processEvent.
      TransactionThread.log.exception(e);
    }
  }

  /**
   * PPRC counterpart of processFlashCopyEvent. It adds PPRC state words to the identifier, and it
   * expects NIPPRCAttribute attributes, so any other attribute type fails a cast and is logged.
   */
  private void processPPRCEvent(NIEvent event) {
    NIRelationship relship = ( (NIPPRCEvent) event).getRelationship();
    NIResourceIDPair pair = relship.getResourcePair();

    CIMObjectPath sourCop = getVolCopFromNi( (NIVolumeID) pair.getSource());
    CIMObjectPath targCop = getVolCopFromNi( (NIVolumeID) pair.getTarget());

    // relationships between two remote volumes are ignored
    if (sourCop.getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume") &&
        targCop.getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume")) {
      return;
    }

    CIMInstance inst = null;
    CIMObjectPath cop = null;

    NIAttribute attr = null;
    CIMProperty typeProp = null;
    CIMProperty stateProp = null;

    try {
      if (event instanceof NIPPRCEstablishEvent) {
        TransactionThread.log.debug(
            "An NIPPRCEstablishEvent has been received.");

        // Kept in a local variable because the state flags below are read from the same attributes
        // used to build the instance.
        attr = relship.getAttributes();

        inst = getStorageSyncInst(sourCop, targCop, attr);

        typeProp = inst.getProperty("CopyType");
        stateProp = inst.getProperty("SyncState");

        String eventIdentifier = "NIPPRCEstablishEvent" + ":" +
            "CopyType=" + ( (UnsignedInt16) typeProp.getValue().getValue()) +
            ";" +
            "SyncState=" + ( (UnsignedInt16) stateProp.getValue().getValue());

        // Primary suspension wins: the secondary flag is appended only when the primary is not
        // suspended. The same precedence applies to copy-pending and full-duplex below.
        if ( ( (NIPPRCAttribute) attr).isSuspended()) {
          eventIdentifier = eventIdentifier + ";" +
              "Suspended=" +
              ( (NIPPRCAttribute) attr).getSuspendReason();
        }
        else
        if ( ( (NIPPRCAttribute) attr).isSecondarySuspended()) {
          eventIdentifier = eventIdentifier + ";" +
              "SecondarySuspended=" +
              ( (NIPPRCAttribute) attr).getSuspendReason();
        }

        // For a synchronous pair in state 2 with full duplex set, the identifier ends up as
        // "NIPPRCEstablishEvent:CopyType=3;SyncState=5;FullDuplex".
        boolean copyPendingValue = ( (NIPPRCAttribute) attr).isCopyPending();
        boolean secondaryCopyPendingValue = ( (NIPPRCAttribute) attr).
            isSecondaryCopyPending();
        if (copyPendingValue) {
          eventIdentifier = eventIdentifier + ";" + "CopyPending";
        }
        else
        if (secondaryCopyPendingValue) {
          eventIdentifier = eventIdentifier + ";" + "SecondaryCopyPending";
        }

        boolean fullDuplexValue = ( (NIPPRCAttribute) attr).isFullDuplex();
        boolean secondaryFullDuplexValue = ( (NIPPRCAttribute) attr).
            isSecondaryFullDuplex();
        if (fullDuplexValue) {
          eventIdentifier = eventIdentifier + ";" + "FullDuplex";
        }
        else
        if (secondaryFullDuplexValue) {
          eventIdentifier = eventIdentifier + ";" + "SecondaryFullDuplex";
        }

        // Reuses typeProp to hold the identifier property, replacing the CopyType property read
        // above.
        typeProp = new CIMProperty("IndicationIdentifier",
             new CIMValue(eventIdentifier,
                          DT_STRING));

        // indicate creation!
        IndicationProcessor.irh.processPseudoCreation(inst, typeProp);
      }
      else
      if (event instanceof NIPPRCTerminateEvent) {
        TransactionThread.log.debug(
            "An NIPPRCTerminateEvent has been received.");

        // As with FlashCopy withdrawal, deletion uses the keyed path and the instance supplies
        // only CopyType.
        cop = getStorageSyncCop(sourCop, targCop);

        attr = relship.getAttributes();

        inst = getStorageSyncInst(sourCop, targCop, attr);

        typeProp = inst.getProperty("CopyType");

        String eventIdentifier = "NIPPRCTerminateEvent" + ":" +
            "CopyType=" + ( (UnsignedInt16) typeProp.getValue().getValue());

        boolean secondarySuspendedValue = ( (NIPPRCAttribute) attr).
            isSecondarySuspended();
        boolean secondaryCopyPendingValue = ( (NIPPRCAttribute) attr).
            isSecondaryCopyPending();
        boolean secondaryFullDuplexValue = ( (NIPPRCAttribute) attr).
            isSecondaryFullDuplex();
        // Any one secondary flag adds a single ";Secondary" marker with no detail, for example
        // "NIPPRCTerminateEvent:CopyType=2;Secondary".
        if (secondarySuspendedValue || secondaryCopyPendingValue ||
            secondaryFullDuplexValue) {
          eventIdentifier = eventIdentifier + ";" + "Secondary";
        }

        typeProp = new CIMProperty("IndicationIdentifier",
                                   new CIMValue(eventIdentifier,
                                                DT_STRING));

        // indicate deletion!
        IndicationProcessor.irh.processPseudoDeletion(cop, typeProp);
      }
      else
      if (event instanceof NIPPRCStatusEvent) {
        TransactionThread.log.debug("An NIPPRCStatusEvent has been received.");

        // The old relationship lets the identifier report transitions rather than only the current
        // state.
        NIRelationship old = ( (NIPPRCStatusEvent) event).getOldRelationship();
        NIResourceIDPair oldPair = old.getResourcePair();

        CIMObjectPath oldSourCop = getVolCopFromNi( (NIVolumeID)
            oldPair.getSource());
        CIMObjectPath oldTargCop = getVolCopFromNi( (NIVolumeID)
            oldPair.getTarget());

        // relationships between two remote volumes are ignored
        if (oldSourCop.getObjectName().equalsIgnoreCase(
            "IBMTSESS_RemoteVolume") &&
            oldTargCop.getObjectName().equalsIgnoreCase(
                "IBMTSESS_RemoteVolume")) {
          return;
        }

        // New attributes feed the new instance and the suspend reason; old attributes are used
        // only for the transition checks and oldInst.
        attr = relship.getAttributes();

        inst = getStorageSyncInst(sourCop, targCop, attr);

        NIAttribute oldAttr = old.getAttributes();

        CIMInstance oldInst = getStorageSyncInst(oldSourCop, oldTargCop,
            oldAttr);

        typeProp = inst.getProperty("CopyType");
        stateProp = inst.getProperty("SyncState");

        String eventIdentifier = "NIPPRCStatusEvent" + ":" +
            "CopyType=" + ( (UnsignedInt16) typeProp.getValue().getValue()) +
            ";" +
            "SyncState=" + ( (UnsignedInt16) stateProp.getValue().getValue());

        // All four flags are read before the comparison so every transition below can be judged
        // from the same snapshot.
        boolean oldSuspendedValue = ( (NIPPRCAttribute) oldAttr).isSuspended();
        boolean suspendedValue = ( (NIPPRCAttribute) attr).isSuspended();
        boolean oldSecondarySuspendedValue = ( (NIPPRCAttribute) oldAttr).
            isSecondarySuspended();
        boolean secondarySuspendedValue = ( (NIPPRCAttribute) attr).
            isSecondarySuspended();
        // Only the first matching transition is appended, in the order unsuspend, secondary
        // unsuspend, suspend, secondary suspend. For example, old suspended and new not suspended
        // adds ";Unsuspended" and nothing about secondary changes.
        if (oldSuspendedValue && !suspendedValue) {
          eventIdentifier = eventIdentifier + ";" + "Unsuspended";
        }
        else
        if (oldSecondarySuspendedValue && !secondarySuspendedValue) {
          eventIdentifier = eventIdentifier + ";" + "SecondaryUnsuspended";
        }
        else
        if (!oldSuspendedValue && suspendedValue) {
          eventIdentifier = eventIdentifier + ";" +
              "Suspended=" +
              ( (NIPPRCAttribute) attr).getSuspendReason();
        }
        else
        if (!oldSecondarySuspendedValue && secondarySuspendedValue) {
          eventIdentifier = eventIdentifier + ";" +
              "SecondarySuspended=" +
              ( (NIPPRCAttribute) attr).getSuspendReason();
        }

        // Copy-pending and full-duplex describe the current state only and are appended whether or
        // not a transition matched.
        boolean copyPendingValue = ( (NIPPRCAttribute) attr).isCopyPending();
        boolean secondaryCopyPendingValue = ( (NIPPRCAttribute) attr).
            isSecondaryCopyPending();
        if (copyPendingValue) {
          eventIdentifier = eventIdentifier + ";" + "CopyPending";
        }
        else
        if (secondaryCopyPendingValue) {
          eventIdentifier = eventIdentifier + ";" + "SecondaryCopyPending";
        }

        boolean fullDuplexValue = ( (NIPPRCAttribute) attr).isFullDuplex();
        boolean secondaryFullDuplexValue = ( (NIPPRCAttribute) attr).
            isSecondaryFullDuplex();
        if (fullDuplexValue) {
          eventIdentifier = eventIdentifier + ";" + "FullDuplex";
        }
        else
        if (secondaryFullDuplexValue) {
          eventIdentifier = eventIdentifier + ";" + "SecondaryFullDuplex";
        }

        // Example result: "NIPPRCStatusEvent:CopyType=3;SyncState=13;Suspended=" followed by the
        // new suspend reason.
        typeProp = new CIMProperty("IndicationIdentifier",
                                   new CIMValue(eventIdentifier,
                                                DT_STRING));

        // indicate modification!
        IndicationProcessor.irh.processPseudoModification(inst, oldInst,
            typeProp);
      }
    }
    catch (Exception e) {
      // As with FlashCopy, the exception is logged and the event produces no indication.
      TransactionThread.log.exception(e);
    }
  }

  /**
   * Only logical and physical path events produce an indication, and the message is the bare type
   * name. Other path event subtypes are ignored.
   */
  private void processPathEvent(NIEvent event) {
    // process NIPPRCLogicalPathEvent
    if (event instanceof NIPPRCLogicalPathEvent) {
      TransactionThread.log.debug(
          "An NIPPRCLogicalPathEvent has been received.");
      this.sendProcessIndication(event, "NIPPRCLogicalPathEvent");
    }
    // process NIPPRCPhysicalPathEvent
    else if (event instanceof NIPPRCPhysicalPathEvent) {
      TransactionThread.log.debug(
          "An NIPPRCPhysicalPathEvent has been received.");
      this.sendProcessIndication(event, "NIPPRCPhysicalPathEvent");
    }
  }

  /**
   * Logs and sends a fixed "NIConfigurationEvent" indication; the event's contents are not read
   * beyond its date.
   */
  private void processConfigurationEvent(NIEvent event) {
    String config = "An NIConfigurationEvent has been received. The ESS NI server may be unavailable.";
    TransactionThread.log.debug(config);
    this.sendProcessIndication(event, "NIConfigurationEvent");
  }

  /**
   * Handles lost events (non-null) and unknown events (null). Lost events always produce an
   * indication, are logged only when the reason code changes, trigger a reconnect for codes 1 and
   * 6, and then reload the cache.
   */
  private void processLostOrUnknownEvent(NIEvent event) {
    String reason = "";
    String desc = "";
    short rc;

    if (event == null) // assume that it is NIUnknownEvent
    {
      // Unknown events are logged once, and again only after a lost event has replaced the marker.
      if (lastLostOrUnkownEvent != Short.MAX_VALUE) {
        TransactionThread.log.debug("An internal UnknownEvent has been received.");
        // Short.MAX_VALUE serves as the marker for "last logged was unknown".
        lastLostOrUnkownEvent = Short.MAX_VALUE; // 0x7FFF
      }
      // Unknown events return before reloadCache, so only lost events refresh the cache.
      return;
    }
    else { // NIEventLostEvent
      // The event is cast without a check, so a non-null caller must pass an NIEventLostEvent.
      rc = ( (NIEventLostEvent) event).getReasonCode();
      // Codes 1 to 6 map to fixed text, and any other code, including 0 or a negative value, reads
      // "unknown.".
      switch (rc) {
        case 1:
          reason = "there has been a communication loss.";
          break;
        case 2:
          reason = "a server error has occurred.";
          break;
        case 3:
          reason = "the client queue is full.";
          break;
        case 4:
          reason = "the server queue is full.";
          break;
        case 5:
          reason = "there has been an internal error.";
          break;
        case 6:
          reason = "the network connection was lost.";
          break;
        default:
          reason = "unknown.";
      }

      // Sent for every lost event, even one whose code matches the last one logged.
      this.sendProcessIndication(event,
                                 "Internal EventLostEvent: " + reason);

      // Two lost events in a row with code 3 log only the first. A following code 1 logs again and
      // resets the marker to 1.
      if (rc != lastLostOrUnkownEvent) {
        TransactionThread.log.debugMessage(
            "An internal EventLostEvent has been received with the reason: " +
            reason, new Short(rc));
        lastLostOrUnkownEvent = rc;
      }

      // communication loss or lost network connection
      if (rc == 1 ||
          rc == 6) {
        // Codes 1 and 6 start the inherited reconnect logic, and the cache is reloaded afterwards
        // either way.
        this.launchReconnect();
      }
    }

    // Runs after the indication and any reconnect, so cached configuration is refreshed after
    // events may have been missed.
    reloadCache();
  }

  /**
   * Builds the CIM object path of a volume from its NI ID. Volumes on ESS systems listed in vEssID
   * become IBMTSESS_Volume, and all others become IBMTSESS_RemoteVolume.
   */
  private CIMObjectPath getVolCopFromNi(NIVolumeID vid) {
    NILSSID lid = vid.getLSS();
    NIESSID eid = lid.getESS();
    boolean isLocal = checkEssConfig(eid);
    Object vcop = null;
    String ess = NCache.getStorageSystemID(eid);
    // Integer.toHexString gives lower-case digits without padding, so only single-digit values get
    // a leading zero; a value of 256 or more keeps three or more digits.
    String lid2 = Integer.toHexString(lid.getLSSNumber());
    if (lid2.length() == 1) {
      lid2 = "0" + lid2;
    }
    String vid2 = Integer.toHexString(vid.getVolNumber());
    if (vid2.length() == 1) {
      vid2 = "0" + vid2;
    }
    // For LSS 1 and volume 26, lid2 is "01", vid2 is "1a" and DeviceID is "011a".
    String did = lid2 + vid2;

    // Local paths carry four keys that include the system name and creation classes.
    if (isLocal) {
      vcop = new CIMObjectPath("IBMTSESS_Volume", "\\root\\ibm");
      ( (CIMObjectPath) vcop).addKey("CreationClassName",
                                     new CIMValue("IBMTSESS_Volume",
                                                  DT_STRING));
      ( (CIMObjectPath) vcop).addKey("SystemName",
                                     new CIMValue(ess,
                                                  DT_STRING));
      ( (CIMObjectPath) vcop).addKey("DeviceID",
                                     new CIMValue(did,
                                                  DT_STRING));
      ( (CIMObjectPath) vcop).addKey("SystemCreationClassName",
                                     new CIMValue("IBMTSESS_StorageSystem",
                                                  DT_STRING));
    }
    else {
      // Remote paths key on EssID, LssID and VolID. VolID holds the combined LSS and volume
      // string, not only the volume number.
      vcop = new CIMObjectPath("IBMTSESS_RemoteVolume", "\\root\\ibm");
      ( (CIMObjectPath) vcop).addKey("EssID",
                                     new CIMValue(ess,
                                                  DT_STRING));
      ( (CIMObjectPath) vcop).addKey("LssID",
                                     new CIMValue(lid2,
                                                  DT_STRING));
      ( (CIMObjectPath) vcop).addKey("VolID",
                                     new CIMValue(did,
                                                  DT_STRING));
    }

    // vcop is declared as Object, so it is cast back on every use and on return.
    return (CIMObjectPath) vcop;
  }

  /**
   * Linear search using compareTo equal to zero. vEssID must already be filled, which the
   * constructor guarantees.
   */
  private boolean checkEssConfig(NIESSID nie) {
    boolean isConfig = false;
    for (int i = 0; i < vEssID.size(); ++i) {
      if (nie.compareTo( (NIESSID) vEssID.get(i)) == 0) {
        isConfig = true;
        break;
      }
    }

    return isConfig;
  }

  /**
   * Chooses the association class from the kinds of the two volume paths, then fills references
   * and copy properties from the NI attributes. It returns null for any other pair, including
   * remote to remote.
   */
  private CIMInstance getStorageSyncInst(CIMObjectPath sour, CIMObjectPath targ, NIAttribute attr) throws Exception {
    CIMInstance inst = null;
    CIMObjectPath cop = null;

    // Local to local gives StorageSynchronized, local to remote gives
    // RemoteTargetStorageSynchronized, and remote to local gives RemoteSourceStorageSynchronized.
    if (sour.getObjectName().equalsIgnoreCase("IBMTSESS_Volume") &&
        targ.getObjectName().equalsIgnoreCase("IBMTSESS_Volume")) {
      cop = new CIMObjectPath("IBMTSESS_StorageSynchronized", "\\root\\ibm");
    }
    else
    if (sour.getObjectName().equalsIgnoreCase("IBMTSESS_Volume") &&
        targ.getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume")) {
      cop = new CIMObjectPath("IBMTSESS_RemoteTargetStorageSynchronized",
                              "\\root\\ibm");
    }
    else
    if (sour.getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume") &&
        targ.getObjectName().equalsIgnoreCase("IBMTSESS_Volume")) {
      cop = new CIMObjectPath("IBMTSESS_RemoteSourceStorageSynchronized",
                              "\\root\\ibm");
    }
    else {
      return null;
    }

    // The class definition is fetched from the CIMOM each time, and a CIMOM failure propagates to
    // the caller's catch.
    inst = cimomHandle.getClass(cop, false).newInstance();
    inst.setProperty("SystemElement",
                     new CIMValue(sour,
                                  DT_REFERENCE));
    inst.setProperty("SyncedElement",
                     new CIMValue(targ,
                                  DT_REFERENCE));
    // Defaults to false here; the PPRC branch overwrites it from the relationship state.
    inst.setProperty("isStateFromSecondary",
                     new CIMValue(new Boolean(false),
                                  new CIMDataType(CIMDataType.BOOLEAN)));

    // Attributes that are neither FlashCopy nor PPRC leave only the two references and
    // isStateFromSecondary set.
    if (attr instanceof NIFlashCopyAttribute) {
      // Persistent copies get CopyType 4 and SyncState 13, and non-persistent ones get 5 for both.
      // The event identifiers are built from these values.
      if ( ( (NIFlashCopyAttribute) attr).isPersistent()) {
        inst.setProperty("CopyType",
                         new CIMValue(new UnsignedInt16(4),
                                      DT_UINT16));
        inst.setProperty("SyncState",
                         new CIMValue(new UnsignedInt16(13),
                                      DT_UINT16));
      }
      else {
        inst.setProperty("CopyType",
                         new CIMValue(new UnsignedInt16(5),
                                      DT_UINT16));
        inst.setProperty("SyncState",
                         new CIMValue(new UnsignedInt16(5),
                                      DT_UINT16));
      }
      inst.setProperty("SyncMaintained",
                       new CIMValue(new Boolean(false),
                                    DT_BOOLEAN));
      inst.setProperty("Ordered",
                       new CIMValue(new Boolean(false),
                                    DT_BOOLEAN));
      inst.setProperty("Incremental",
                       new CIMValue(new Boolean(false),
                                    DT_BOOLEAN));
    }
    else if (attr instanceof NIPPRCAttribute) {
      boolean isFromSecondary = false;
      NIPPRCAttribute pattr = (NIPPRCAttribute) attr;
      // Synchronous pairs get CopyType 3 and all others get 2.
      if (pattr.isSynchronous()) {
        inst.setProperty("CopyType",
                         new CIMValue(new UnsignedInt16(3),
                                      DT_UINT16));
      }
      else {
        inst.setProperty("CopyType",
                         new CIMValue(new UnsignedInt16(2),
                                      DT_UINT16));
      }

      // States 4 and 32 give SyncState 13 with a suspend reason, states 2 and 16 give SyncState 5,
      // and every other state gives 11.
      int NIState = pattr.getRelationshipState();
      // SuspendReason is set only in this branch, so other states leave it unset.
      if (NIState == 4 ||
          NIState == 32) {
        inst.setProperty("SyncMaintained",
                         new CIMValue(new Boolean(false),
                                      new CIMDataType(CIMDataType.BOOLEAN)));
        inst.setProperty("SyncState",
                         new CIMValue(new UnsignedInt16(13),
                                      new CIMDataType(CIMDataType.UINT16)));
        // suspend reason is reported for suspended relationships
        int suspendReason = pattr.getSuspendReason();
        inst.setProperty("SuspendReason",
                         new CIMValue(new UnsignedInt16(suspendReason),
                                      DT_UINT16));
      }
      else
      if (NIState == 2 ||
          NIState == 16) {
        // State 2 or 16 keeps SyncMaintained true with SyncState 5.
        inst.setProperty("SyncMaintained",
                         new CIMValue(new Boolean(true),
                                      new CIMDataType(CIMDataType.BOOLEAN)));
        inst.setProperty("SyncState",
                         new CIMValue(new UnsignedInt16(5),
                                      new CIMDataType(CIMDataType.UINT16)));
      }
      else {
        // Any state not listed above, including 8, falls through to SyncState 11.
        inst.setProperty("SyncMaintained",
                         new CIMValue(new Boolean(true),
                                      new CIMDataType(CIMDataType.BOOLEAN)));
        inst.setProperty("SyncState",
                         new CIMValue(new UnsignedInt16(11),
                                      new CIMDataType(CIMDataType.UINT16)));
      }

      // States 8, 16 and 32 mark the state as reported from the secondary. State 16, for example,
      // gives SyncState 5 with isStateFromSecondary true.
      if (NIState == 32 ||
          NIState == 16 ||
          NIState == 8) {
        isFromSecondary = true;
      }

      inst.setProperty("isStateFromSecondary",
                       new CIMValue(new Boolean(isFromSecondary),
                                    new CIMDataType(CIMDataType.BOOLEAN)));

      // Incremental and Ordered are always false for PPRC relationships.
      inst.setProperty("Incremental",
                       new CIMValue(new Boolean(false),
                                    new CIMDataType(CIMDataType.BOOLEAN)));
      inst.setProperty("Ordered",
                       new CIMValue(new Boolean(false),
                                    new CIMDataType(CIMDataType.BOOLEAN)));
      inst.setProperty("Incremental",
                       new CIMValue(new Boolean(false),
                                    DT_BOOLEAN));
      inst.setProperty("Ordered",
                       new CIMValue(new Boolean(false),
                                    DT_BOOLEAN));

    }

    // The instance is not written to the CIMOM; it is only handed to the indication processor by
    // the caller.
    return inst;
  }

  /**
   * Same class choice as getStorageSyncInst, but it returns a keyed object path for deletion
   * indications, or null for a remote-to-remote pair.
   */
  private CIMObjectPath getStorageSyncCop(CIMObjectPath sour, CIMObjectPath targ) {
    CIMObjectPath cop = null;

    if (sour.getObjectName().equalsIgnoreCase("IBMTSESS_Volume") &&
        targ.getObjectName().equalsIgnoreCase("IBMTSESS_Volume")) {
      cop = new CIMObjectPath("IBMTSESS_StorageSynchronized", "\\root\\ibm");
    }
    else
    if (sour.getObjectName().equalsIgnoreCase("IBMTSESS_Volume") &&
        targ.getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume")) {
      cop = new CIMObjectPath("IBMTSESS_RemoteTargetStorageSynchronized",
                              "\\root\\ibm");
    }
    else
    if (sour.getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume") &&
        targ.getObjectName().equalsIgnoreCase("IBMTSESS_Volume")) {
      cop = new CIMObjectPath("IBMTSESS_RemoteSourceStorageSynchronized",
                              "\\root\\ibm");
    }
    else {
      return null;
    }

    // The two volume references are the only keys, so the path matches an association by its
    // endpoints.
    cop.addKey("SystemElement",
               new CIMValue(sour,
                            DT_REFERENCE));
    cop.addKey("SyncedElement",
               new CIMValue(targ,
                            DT_REFERENCE));

    return cop;
  }

  /**
   * Uses the time the event carries, not the time it is received.
   */
  private void sendProcessIndication(NIEvent event, String msg) {
    this.sendProcessIndication(event.getDate(), msg);
  }

  /**
   * Fetches the CIM_ProcessIndication class from the CIMOM, fills the identifier and time, and
   * passes the instance to the indication processor as an alert. It is protected, so subclasses
   * can send alerts through the same path.
   */
  protected void sendProcessIndication(Date date, String msg) {
    try {
      CIMObjectPath objectPath = new CIMObjectPath("CIM_ProcessIndication",
          "\\root\\ibm");

      // A new class lookup on every alert; a CIMOM failure is caught below.
      CIMInstance pi = cimomHandle.getClass(objectPath, false).newInstance();

      pi.setProperty("IndicationIdentifier", new CIMValue(msg, DT_STRING));
      pi.setProperty("IndicationTime", new CIMValue(new CIMDateTime(date), DT_DATE));

      // processAlert goes through the static irh handler, the same one used for the pseudo
      // lifecycle indications.
      IndicationProcessor.irh.processAlert(pi);
    }
    catch (Exception e) {
      // A failed alert is logged only, and the caller carries on as if it had been sent.
      TransactionThread.log.exception(e);
    }
  }

  /**
   * Returns the connection that was obtained for event registration in the constructor.
   */
  public NIServices getEventConnection() {
    return this.niEventConnection;
  }
}
