package rsCopyServices;

/**
 * Stand-in for the copy-services engine's IDL interface rsPhysicalControlUnit (see rsPhysicalControlUnitOperations).
 */
public interface rsPhysicalControlUnit extends rsPhysicalControlUnitOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
