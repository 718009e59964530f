/*
 * Keeps a set of boxed event indexes, adding and removing them one at a time.
 */
package com.ibm.provider.ess;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Holds the eventIndexes of subscriptions.
 */
class ObjIDData
{

    HashSet eventIndexes = new HashSet();

    public ObjIDData(long key_eventIndex)
    {
        eventIndexes.add(new Long(key_eventIndex));
    }

    /**
     * True when no stored index is smaller than the given one. Example: with {3, 7},
     * hasPriority(3) is true and hasPriority(7) is false, and an empty set always gives true.
     */
    public boolean hasPriority(long key_eventIndex)
    {
        Long lKey_eventIndex = null;
        Iterator it = eventIndexes.iterator();
        while (it.hasNext())
        {
            lKey_eventIndex = (Long) it.next();
            if (lKey_eventIndex < key_eventIndex)
            {
                return false;
            }
        }
        return true;
    }

    public void addIt(long key_eventIndex)
    {
        if (!eventIndexes.contains(new Long(key_eventIndex)))
        {
            eventIndexes.add(new Long(key_eventIndex));
        }
    }

    public boolean removeIt(long key_eventIndex)
    {
        // Returns false when the index was not stored.
        return eventIndexes.remove(new Long(key_eventIndex));
    }

    public boolean isEmpty()
    {
        return (eventIndexes.size() == 0);
    }
}
