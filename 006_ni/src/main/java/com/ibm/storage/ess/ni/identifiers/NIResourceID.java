package com.ibm.storage.ess.ni.identifiers;

import java.io.Serializable;

/**
 * Identifier of a resource of a storage unit. Identifiers are values: two identifiers of the
 * same class are equal when their keys are equal, and they sort by their keys, most significant
 * part first. Identifiers of different classes sort by class name.
 */
public abstract class NIResourceID implements Serializable, Comparable
{
    /**
     * @return the ESS that holds this resource, or null for a resource outside an ESS
     */
    public abstract NIESSID getESS();

    /**
     * @return the parts that name this resource, most significant first
     */
    protected abstract Object[] getKey();

    /**
     * @return true when the identifier names a resource that can exist
     */
    public boolean isValid()
    {
        NIESSID ess = getESS();
        return ess != null && ess.isValid();
    }

    public int compareTo(Object o)
    {
        // Throws ClassCastException when o is not a resource identifier.
        NIResourceID other = (NIResourceID)o;
        // Keys of different classes are not compared part by part. The fully qualified class name
        // orders them instead.
        if (other.getClass() != getClass())
            return getClass().getName().compareTo(other.getClass().getName());
        Object[] a = getKey();
        Object[] b = other.getKey();
        // Both keys come from the same class, so they have the same length and b[i] is always in
        // range.
        for (int i = 0; i < a.length; i++) {
            int c = compareValues(a[i], b[i]);
            if (c != 0)
                return c;
        }
        return 0;
    }

    /** Compares two key parts, null first. */
    static int compareValues(Object a, Object b)
    {
        // Null sorts before any value. With a null and b set, the result is 0 - 1 = -1. Two nulls
        // give 0.
        if (a == null || b == null)
            return (a == null ? 0 : 1) - (b == null ? 0 : 1);
        return ((Comparable)a).compareTo(b);
    }

    public boolean equals(Object o)
    {
        // Needs the exact class, so identifiers of sibling classes with equal keys are never
        // equal.
        return o != null && o.getClass() == getClass() && compareTo(o) == 0;
    }

    public int hashCode()
    {
        Object[] key = getKey();
        // Seeds with the class name so equal keys of different classes hash apart. Each part then
        // folds in as 31 * hash + part.
        int hash = getClass().getName().hashCode();
        for (int i = 0; i < key.length; i++)
            hash = 31 * hash + (key[i] == null ? 0 : key[i].hashCode());
        return hash;
    }

    public String toString()
    {
        String name = getClass().getName();
        // Gives the simple class name, then the key parts, for example NISessionID[2,17].
        StringBuffer sb = new StringBuffer(name.substring(name.lastIndexOf('.') + 1)).append('[');
        Object[] key = getKey();
        for (int i = 0; i < key.length; i++) {
            if (i > 0)
                sb.append(',');
            sb.append(key[i]);
        }
        return sb.append(']').toString();
    }
}
