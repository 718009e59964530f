package com.ibm.query;

/**
 * A parsed DELETE statement: FROM clause and WHERE clause.
 *
 */

class DeleteExp
{
   FromExp fromClause;
   /**
    * A missing WHERE clause can be a NullWhereExp, which matches every instance.
    */
   QueryExp whereClause;

   public DeleteExp(FromExp fromClause, QueryExp whereClause)
   {
      this.fromClause = fromClause;
      this.whereClause = whereClause;
   }
}
