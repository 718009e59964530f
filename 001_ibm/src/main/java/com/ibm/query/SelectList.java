package com.ibm.query;

import com.ibm.cim.CIMInstance;

import java.util.Vector;

/**
 * The select list of a query: the AttributeExp of each selected property,
 * or the single attribute "*" for all of them.
 *
 */

public class SelectList extends Vector
{
   public SelectList()
   {
   }

   void addAttr(AttributeExp attr)
   {
      addElement(attr);
   }

   /**
    * Returns the instance with the selected properties only; for "*" the
    * instance itself.
    */
   public Object apply(CIMInstance ci)
   {
      // An empty list passes an empty name array to filterProperties.
      String[] names = new String[size()];

      for (int i = 0; i < size(); i++) {
         names[i] = ((AttributeExp)elementAt(i)).getAttributeName();
         // A "*" anywhere wins over any names listed with it. The instance itself is returned
         // then, not a filtered one.
         if (names[i].equals("*")) {
            return ci;
         }
      }
      return ci.filterProperties(names, true, true);
   }
}
