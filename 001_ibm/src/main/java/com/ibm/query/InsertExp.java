package com.ibm.query;

import java.util.Vector;

/**
 * A parsed INSERT statement: the class, the property names and their values.
 *
 */

class InsertExp
{
   String className;
   /**
    * Property names, paired by index with the entries of values.
    */
   Vector names;
   Vector values;

   public InsertExp(String className, Vector names, Vector values)
   {
      this.className = className;
      this.names = names;
      this.values = values;
   }
}
