package com.ibm.provider.ess;

// holds key names with index to information
class KeyNameIndexRelation
{

    /**
     * Name of a cached property; together with the index it ties that name to one cached source
     * instance.
     */
    String sCachedPropertyName = null; //holds the cached property name
    int iSourceInstanceCacheIndex; //index to source instance
}
