package rsCopyServices;

/**
 * Stand-in for the copy-services engine's IDL interface rsLogicalControlUnit (see rsLogicalControlUnitOperations).
 */
public interface rsLogicalControlUnit extends rsLogicalControlUnitOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
