/*
 * Resolves string references only from a static table of objects bound in the same JVM, with no
 * IIOP.
 */
package com.ibm.CORBA.iiop;

import java.util.Hashtable;
import java.util.Properties;

import org.omg.CORBA.Any;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.Environment;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Request;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.portable.OutputStream;

/**
 * Stand-in for the vendor ORB, named in org.omg.CORBA.ORBClass. It does no IIOP: stringified
 * references resolve to objects of the same JVM that were bound to them. The other ORB
 * operations are not used and answer NO_IMPLEMENT.
 */
public class ORB extends org.omg.CORBA.ORB
{
	private static final Hashtable objects = new Hashtable();

	public ORB()
	{
	}

	/**
	 * Binds an object of this JVM to a stringified reference and returns the reference.
	 */
	public static String bind(String reference, org.omg.CORBA.Object obj)
	{
		objects.put(reference, obj);
		return reference;
	}

	/**
	 * Only looks up the table, so an unbound string gives null, unlike a real ORB, which parses
	 * the string as an object reference.
	 */
	public org.omg.CORBA.Object string_to_object(String reference)
	{
		return (org.omg.CORBA.Object) objects.get(reference);
	}

	public String object_to_string(org.omg.CORBA.Object obj)
	{
		for (java.util.Iterator it = objects.entrySet().iterator(); it.hasNext();)
		{
			java.util.Map.Entry e = (java.util.Map.Entry) it.next();
			if (e.getValue() == obj)
				return (String) e.getKey();
		}
		throw new org.omg.CORBA.BAD_PARAM("object not bound");
	}

	protected void set_parameters(String[] args, Properties props)
	{
	}

	protected void set_parameters(java.applet.Applet app, Properties props)
	{
	}

	private static org.omg.CORBA.NO_IMPLEMENT unsupported()
	{
		return new org.omg.CORBA.NO_IMPLEMENT("not offered by the ORB stand-in");
	}

	public String[] list_initial_services()
	{
		return new String[0];
	}

	/**
	 * Always throws InvalidName, unlike a real ORB, which resolves its registered initial
	 * services.
	 */
	public org.omg.CORBA.Object resolve_initial_references(String name)
		throws org.omg.CORBA.ORBPackage.InvalidName
	{
		throw new org.omg.CORBA.ORBPackage.InvalidName();
	}

	public NVList create_list(int count)
	{
		throw unsupported();
	}

	public NamedValue create_named_value(String s, Any any, int flags)
	{
		throw unsupported();
	}

	public ExceptionList create_exception_list()
	{
		throw unsupported();
	}

	public ContextList create_context_list()
	{
		throw unsupported();
	}

	public Context get_default_context()
	{
		throw unsupported();
	}

	public Environment create_environment()
	{
		throw unsupported();
	}

	public OutputStream create_output_stream()
	{
		throw unsupported();
	}

	public void send_multiple_requests_oneway(Request[] req)
	{
		throw unsupported();
	}

	public void send_multiple_requests_deferred(Request[] req)
	{
		throw unsupported();
	}

	public boolean poll_next_response()
	{
		throw unsupported();
	}

	public Request get_next_response()
	{
		throw unsupported();
	}

	public TypeCode get_primitive_tc(TCKind tcKind)
	{
		throw unsupported();
	}

	public TypeCode create_struct_tc(String id, String name, StructMember[] members)
	{
		throw unsupported();
	}

	public TypeCode create_union_tc(String id, String name, TypeCode discriminator, UnionMember[] members)
	{
		throw unsupported();
	}

	public TypeCode create_enum_tc(String id, String name, String[] members)
	{
		throw unsupported();
	}

	public TypeCode create_alias_tc(String id, String name, TypeCode original)
	{
		throw unsupported();
	}

	public TypeCode create_exception_tc(String id, String name, StructMember[] members)
	{
		throw unsupported();
	}

	public TypeCode create_interface_tc(String id, String name)
	{
		throw unsupported();
	}

	public TypeCode create_string_tc(int bound)
	{
		throw unsupported();
	}

	public TypeCode create_wstring_tc(int bound)
	{
		throw unsupported();
	}

	public TypeCode create_sequence_tc(int bound, TypeCode elementType)
	{
		throw unsupported();
	}

	public TypeCode create_recursive_sequence_tc(int bound, int offset)
	{
		throw unsupported();
	}

	public TypeCode create_array_tc(int length, TypeCode elementType)
	{
		throw unsupported();
	}

	public Any create_any()
	{
		throw unsupported();
	}
}
