package com.ibm.query;

import java.util.Vector;

/**
 * A parsed UPDATE statement: the class, the WHERE clause and the property
 * names with their new values.
 *
 */

class UpdateExp
{
   String className;
   QueryExp whereClause;
   Vector names;
   Vector values;

   /**
    * Keeps the given vectors themselves, so later changes to them show here.
    */
   public UpdateExp(String className, QueryExp whereClause, Vector names, Vector values)
   {
      this.className = className;
      this.whereClause = whereClause;
      this.names = names;
      this.values = values;
   }
}
