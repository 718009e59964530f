package com.ibm.query;

/**
 * Base of the values in a query: attributes and literals.
 *
 */

public abstract class ValueExp
{
}
