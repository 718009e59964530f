package com.ibm.query;

/**
 * Base of the FROM clause of a query.
 *
 */

public abstract class FromExp
{
}
