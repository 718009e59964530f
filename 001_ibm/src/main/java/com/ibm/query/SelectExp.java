/*
 * Holds the select list, FROM clause and WHERE clause of one parsed SELECT exactly as the
 * constructor got them; WQLParser hands each back through its own getters.
 */
package com.ibm.query;

/**
 * A parsed SELECT statement: select list, FROM clause and WHERE clause.
 *
 */

public class SelectExp
{
   SelectList selectList;
   FromExp fromClause;
   QueryExp whereClause;

   public SelectExp(SelectList selectList, FromExp fromClause, QueryExp whereClause)
   {
      this.selectList = selectList;
      this.fromClause = fromClause;
      this.whereClause = whereClause;
   }

   public SelectList getSelectList()
   {
      return selectList;
   }

   public FromExp getFromClause()
   {
      return fromClause;
   }

   public QueryExp getWhereClause()
   {
      return whereClause;
   }
}
