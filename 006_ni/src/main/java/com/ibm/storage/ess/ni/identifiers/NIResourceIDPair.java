package com.ibm.storage.ess.ni.identifiers;

import java.io.Serializable;

/**
 * A source and a target resource, for example the volumes of a copy relationship or the LSSs
 * of a path. Either side may be null where an operation names only one of them.
 */
public class NIResourceIDPair implements Serializable, Comparable
{
    private NIResourceID source;
    private NIResourceID target;

    public NIResourceIDPair(NIResourceID source, NIResourceID target)
    {
        this.source = source;
        this.target = target;
    }

    public NIResourceID getSource()
    {
        return source;
    }

    public NIResourceID getTarget()
    {
        return target;
    }

    /**
     * @return true when at least one side is given and every given side is valid
     */
    public boolean isValid()
    {
        // A pair with both sides null is invalid. One null side is allowed.
        return (source != null || target != null)
            && (source == null || source.isValid())
            && (target == null || target.isValid());
    }

    /** Orders by source, then by target; a missing side sorts first. */
    public int compareTo(Object o)
    {
        NIResourceIDPair other = (NIResourceIDPair)o;
        // A missing side sorts first. Otherwise the identifiers' own ordering decides.
        int c = NIResourceID.compareValues(source, other.source);
        return c != 0 ? c : NIResourceID.compareValues(target, other.target);
    }

    public boolean equals(Object o)
    {
        // Uses the same test as compareTo, so pairs that compare as 0 are equal and hash alike.
        return o instanceof NIResourceIDPair && compareTo(o) == 0;
    }

    public int hashCode()
    {
        // The source weighs 31 times the target, so swapping the sides usually changes the hash.
        return 31 * (source == null ? 0 : source.hashCode()) + (target == null ? 0 : target.hashCode());
    }

    public String toString()
    {
        return "(" + source + "," + target + ")";
    }
}
