package rsCopyServices;

/**
 * Stand-in for the copy-services engine's IDL interface rsTaskManager (see rsTaskManagerOperations).
 */
public interface rsTaskManager extends rsTaskManagerOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
