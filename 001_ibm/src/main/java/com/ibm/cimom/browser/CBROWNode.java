package com.ibm.cimom.browser;

import com.ibm.cim.CIMClass;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

class CBROWNode
   extends DefaultMutableTreeNode
{
   int index = 0;

   public CBROWNode(String s)
   {
      super(s);
      index = 0;
   }

   /**
    * Depth-first search for a node named super1, ignoring case; the new child goes after earlier
    * children added this way.
    */
   public boolean insertIntoSuper(String name, String super1)
   {
      for (int i = 0; i < getChildCount(); i++)
      {
         CBROWNode n = (CBROWNode)getChildAt(i);
         if (((String)n.getUserObject()).equalsIgnoreCase(super1))
         {
            // The node's own index counts children placed through this class, giving the slot for
            // the next insertion.
            n.insert(new CBROWNode(name), n.index++);
            return true;
         }
         if (n.insertIntoSuper(name, super1))
            return true;
      }
      return false;
   }

   /**
    * Places a class under its superclass; if the superclass is not yet in the tree but waits in
    * ccvect, it is placed first, recursively.
    */
   public void addCIMClass(CIMClass ncc, Vector ccvect)
   {
      String name = ncc.getName();
      if (ncc.getSuperClass() != null && ncc.getSuperClass().length() != 0)
      {
         String super1 = ncc.getSuperClass();
         //search all nodes for a set parent
         if (insertIntoSuper(name, super1))
            return;
         else //search for this name in unorphaned list
         {
            // If the superclass is neither in the tree nor in ccvect, the class is not added at
            // all.
            for (int k = 0; k < ccvect.size(); k++)
            {
               CIMClass tn = (CIMClass)ccvect.elementAt(k);

               if (tn.getName().equalsIgnoreCase(super1))
               {
                  // Removing the parent before the recursive call keeps it from being added twice
                  // and stops endless recursion through ccvect.
                  ccvect.removeElementAt(k); //remove from vector
                  //call me recursively to process this element
                  addCIMClass(tn, ccvect);
                  insertIntoSuper(name, super1); //the parent is placed in the 
                  //tree, lets try and place this node
                  return;
               } //if tn.getName
            } // for
         }//else
      }
      else
      {
         // Classes with no superclass become direct children of this node.
         insert(new CBROWNode(name), index++);
      }
   } // addCIMClass

   public int getChildCount()
   {
      return super.getChildCount();
   }
} //CBROWNode
