package rsCopyServices;

/**
 * Stand-in for the copy-services engine's IDL interface rsVolume (see rsVolumeOperations).
 */
public interface rsVolume extends rsVolumeOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
