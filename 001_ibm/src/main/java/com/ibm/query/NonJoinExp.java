/*
 * Wraps one qualified attribute as a FROM clause; the table name it reports is that attribute's
 * name.
 */
package com.ibm.query;

/**
 * A FROM clause naming a single class.
 *
 */

public class NonJoinExp extends FromExp
{
   QualifiedAttributeExp table;

   public NonJoinExp(QualifiedAttributeExp table)
   {
      this.table = table;
   }

   public String getTableName()
   {
      return table.getAttributeName();
   }

   public String toString()
   {
      return table.toString();
   }
}
