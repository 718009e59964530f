/*
 * Exercises the static validate method of each option family on allowed and conflicting option
 * sets. Failing cases pair options that validate treats as exclusive, or pass null. The last test
 * checks that each option is a singleton reachable by class name through its public Option field
 * and that it stays the same object after serialization.
 */
package com.ibm.storage.ess.ni.option;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * The validate rules of each option family, with the option sets the ESS provider sends as the
 * allowed cases, and the option singletons as the copy services server looks them up.
 */
public class NIOptionValidateTest {

    @Test
    public void flashCopyFamilies() {
        assertTrue(NIFlashCopyEstablish.validate(new NIFlashCopyEstablish[] {
            NIFlashCopyEstablishIncrement.Option, NIFlashCopyEstablishPersistent.Option,
            NIFlashCopyEstablishRecordChanges.Option, NIFlashCopyEstablishNoBackgroundCopy.Option }));
        // An empty array passes, unlike an array holding a null element below.
        assertTrue(NIFlashCopyEstablish.validate(new NIFlashCopyEstablish[0]));
        // RecordChanges alone fails although it passes alongside Increment, Persistent and
        // NoBackgroundCopy, so validate judges the whole set, not each option alone.
        assertFalse(NIFlashCopyEstablish.validate(new NIFlashCopyEstablish[] {
            NIFlashCopyEstablishRecordChanges.Option }));
        // Persistent with Increment also fails without the other two options of the first set.
        assertFalse(NIFlashCopyEstablish.validate(new NIFlashCopyEstablish[] {
            NIFlashCopyEstablishPersistent.Option, NIFlashCopyEstablishIncrement.Option }));
        // A null element fails instead of being skipped.
        assertFalse(NIFlashCopyEstablish.validate(new NIFlashCopyEstablish[] { null }));

        assertTrue(NIFlashCopyWithdraw.validate(new NIFlashCopyWithdraw[] {
            NIFlashCopyWithdrawCommit.Option, NIFlashCopyWithdrawTargetIssue.Option }));
        // Commit and Revert exclude each other, while Commit with TargetIssue passes.
        assertFalse(NIFlashCopyWithdraw.validate(new NIFlashCopyWithdraw[] {
            NIFlashCopyWithdrawCommit.Option, NIFlashCopyWithdrawRevert.Option }));
    }

    @Test
    public void pprcFamilies() {
        assertTrue(NIPPRCEstablish.validate(new NIPPRCEstablish[] {
            NIPPRCEstablishInitialCopyOutOfSync.Option, NIPPRCEstablishSynchronous.Option }));
        // Failback passes without Failover; only the two together fail below.
        assertTrue(NIPPRCEstablish.validate(new NIPPRCEstablish[] {
            NIPPRCEstablishNoInitialCopy.Option, NIPPRCEstablishFailback.Option,
            NIPPRCEstablishExtendedDistance.Option }));
        // NoInitialCopy and InitialCopyFull exclude each other.
        assertFalse(NIPPRCEstablish.validate(new NIPPRCEstablish[] {
            NIPPRCEstablishNoInitialCopy.Option, NIPPRCEstablishInitialCopyFull.Option }));
        // Synchronous and ExtendedDistance exclude each other, though each passes in a set above.
        assertFalse(NIPPRCEstablish.validate(new NIPPRCEstablish[] {
            NIPPRCEstablishSynchronous.Option, NIPPRCEstablishExtendedDistance.Option }));
        assertFalse(NIPPRCEstablish.validate(new NIPPRCEstablish[] {
            NIPPRCEstablishFailover.Option, NIPPRCEstablishFailback.Option }));

        assertTrue(NIPPRCEstablishPath.validate(new NIPPRCEstablishPath[] {
            NIPPRCEstablishPathConsistencyGroup.Option, NIPPRCEstablishPathForceReplace.Option }));
        // ForceReplace passes with ConsistencyGroup but not with DoNotCreateIfPathExists.
        assertFalse(NIPPRCEstablishPath.validate(new NIPPRCEstablishPath[] {
            NIPPRCEstablishPathDoNotCreateIfPathExists.Option, NIPPRCEstablishPathForceReplace.Option }));

        assertTrue(NIPPRCRemovePath.validate(new NIPPRCRemovePath[] {
            NIPPRCRemovePathFCP.Option, NIPPRCRemovePathDoNotForceIfPairsExist.Option }));
        // A path removal takes one link type: FCP and Escon exclude each other.
        assertFalse(NIPPRCRemovePath.validate(new NIPPRCRemovePath[] {
            NIPPRCRemovePathFCP.Option, NIPPRCRemovePathEscon.Option }));
        assertFalse(NIPPRCRemovePath.validate(new NIPPRCRemovePath[] {
            NIPPRCRemovePathForceIfPairsExist.Option, NIPPRCRemovePathDoNotForceIfPairsExist.Option }));

        assertTrue(NIPPRCSuspend.validate(new NIPPRCSuspend[] {
            NIPPRCSuspendIssueSource.Option, NIPPRCSuspendUnconditional.Option }));
        // Issuing at the source and at the target at once fails for suspend.
        assertFalse(NIPPRCSuspend.validate(new NIPPRCSuspend[] {
            NIPPRCSuspendIssueSource.Option, NIPPRCSuspendIssueTarget.Option }));

        assertTrue(NIPPRCTerminate.validate(new NIPPRCTerminate[] {
            NIPPRCTerminateIssueTarget.Option, NIPPRCTerminateUnconditional.Option }));
        // Terminate rejects the same source and target combination as suspend.
        assertFalse(NIPPRCTerminate.validate(new NIPPRCTerminate[] {
            NIPPRCTerminateIssueSource.Option, NIPPRCTerminateIssueTarget.Option }));
    }

    @Test
    public void asyncPPRCAndXDCFamilies() {
        assertTrue(NIAsyncPPRC.validate(new NIAsyncPPRC[] { NIAsyncPPRCMaster.Option }));
        assertFalse(NIAsyncPPRC.validate(new NIAsyncPPRC[] {
            NIAsyncPPRCMaster.Option, NIAsyncPPRCSubordinate.Option }));
        // A null array fails for this family.
        assertFalse(NIAsyncPPRC.validate(null));

        assertTrue(NIXDCQueryIncr.validate(new NIXDCQueryIncr[] {
            NIXDCQueryIncrLss.Option, NIXDCQueryIncrCG.Option, NIXDCQueryIncrOOSBitmap.Option }));
        assertFalse(NIXDCQueryIncr.validate(new NIXDCQueryIncr[] {
            NIXDCQueryIncrLss.Option, NIXDCQueryIncrBox.Option }));

        assertTrue(NIXDCQueryOOS.validate(new NIXDCQueryOOS[] { NIXDCQueryOOSBox.Option }));
        assertFalse(NIXDCQueryOOS.validate(new NIXDCQueryOOS[] {
            NIXDCQueryOOSBox.Option, NIXDCQueryOOSLss.Option }));

        // An empty array passes but a null array fails.
        assertTrue(NIXDCQuerySession.validate(new NIXDCQuerySession[0]));
        assertFalse(NIXDCQuerySession.validate(null));
    }

    @Test
    public void optionsAreSingletonsLookedUpByClass() throws Exception {
        // The async PPRC service loads these by name when it starts.
        String[] loaded = { "NIAsyncPPRCMaster", "NIAsyncPPRCSubordinate", "NIXDCQueryIncrFLCBackground",
            "NIXDCQueryIncrCG", "NIXDCQueryIncrOOSBitmap", "NIXDCQueryIncrLss", "NIXDCQueryIncrBox",
            "NIXDCQueryOOSLss", "NIXDCQueryOOSBox" };
        // Each named class must exist in this package with a public static field Option holding a
        // non-null value, or Class.forName or getField throws and the test fails; renaming any of
        // them breaks loading by name.
        for (int i = 0; i < loaded.length; i++)
            assertNotNull(Class.forName("com.ibm.storage.ess.ni.option." + loaded[i]).getField("Option").get(null));

        // An option sent over the wire resolves to the receiver's singleton.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // The option is written inside an array and read back, so the element goes through
        // deserialization.
        out.writeObject(new NIPPRCEstablish[] { NIPPRCEstablishFailover.Option });
        out.close();
        NIPPRCEstablish[] read = (NIPPRCEstablish[])new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // assertSame demands the very same object, not just an equal one, so identity comparisons
        // of options still hold after a round trip.
        assertSame(NIPPRCEstablishFailover.Option, read[0]);
        // Distinct options are not equal.
        assertFalse(NIPPRCEstablishFailover.Option.equals(NIPPRCEstablishFailback.Option));
    }
}
