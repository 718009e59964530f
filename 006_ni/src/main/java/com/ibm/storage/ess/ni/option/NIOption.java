package com.ibm.storage.ess.ni.option;

import java.io.Serializable;

/**
 * Base of all options. Each concrete option class has exactly one instance, its static field
 * <code>Option</code>; a copy read back from a stream resolves to that instance. Options of the
 * same class are equal. A family of options checks a set of them with its static
 * <code>validate</code> method.
 */
public abstract class NIOption implements Serializable
{
    protected NIOption()
    {
    }

    /** Returns the single instance of this option's class in place of a deserialized copy. */
    protected Object readResolve()
    {
        try {
            // Option must be a public static field for getField to find it. On any failure the
            // deserialized copy is kept.
            return getClass().getField("Option").get(null);
        } catch (Exception e) {
            return this;
        }
    }

    public boolean equals(Object o)
    {
        // Every instance of one class is the same option, so class identity is equality.
        return o != null && o.getClass() == getClass();
    }

    public int hashCode()
    {
        // The class name hash matches class-based equality.
        return getClass().getName().hashCode();
    }

    public String toString()
    {
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * Checks a set of options of one family.
     *
     * @param options   the set; null or a null element is refused
     * @param exclusive groups of option classes of which the set may hold at most one each
     * @return true when the set is acceptable
     */
    protected static boolean checkOptions(NIOption[] options, Class[][] exclusive)
    {
        // Null checks come first so that contains never meets a null array.
        if (options == null)
            return false;
        for (int i = 0; i < options.length; i++)
            if (options[i] == null)
                return false;
        for (int g = 0; g < exclusive.length; g++) {
            // Counts classes present, not elements. {Master, Master} gives 1 and passes, while
            // {Master, Subordinate} gives 2 and fails.
            int found = 0;
            for (int k = 0; k < exclusive[g].length; k++)
                if (contains(options, exclusive[g][k]))
                    found++;
            if (found > 1)
                return false;
        }
        return true;
    }

    /**
     * @return true when the set holds an option of the given class
     */
    protected static boolean contains(NIOption[] options, Class optionClass)
    {
        for (int i = 0; i < options.length; i++)
            if (options[i] != null && options[i].getClass() == optionClass)
                return true;
        return false;
    }
}
