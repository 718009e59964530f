package com.ibm.query;

import com.ibm.cim.CIMElement;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMProperty;

import java.util.Hashtable;

/**
 * Represents an attribute named with a qualifier, qualifier.attr: the
 * qualifier is an embedded instance property (such as SourceInstance in
 * an indication filter) or the class of the element itself. Without a
 * qualifier it names a class, as in the FROM clause.
 *
 */

class QualifiedAttributeExp extends AttributeExp
{
   /**
    * Null when the attribute is unqualified; apply and toString then treat it as a plain
    * attribute.
    */
   String qualifier;

   public QualifiedAttributeExp(String name)
   {
      super(name);
   }

   public QualifiedAttributeExp(String qualifier, String attr)
   {
      super(attr);
      this.qualifier = qualifier;
   }

   public ValueExp apply(CIMElement ce) throws CIMException
   {
      // Without a qualifier the attribute is read from the element itself.
      if (qualifier == null) {
         return super.apply(ce);
      }

      // With a qualifier the element must be an instance, or the cast throws ClassCastException.
      CIMInstance ci = (CIMInstance)ce;
      CIMProperty cp = ci.getProperty(qualifier);

      // An embedded instance in the named property wins over a class name match. For example,
      // SourceInstance.Name reads Name from the embedded instance.
      if (cp != null && cp.getValue() != null &&
          cp.getValue().getValue() instanceof CIMInstance)
      {
         return new AttributeExp(attr).apply((CIMInstance)cp.getValue().getValue());
      }

      // The class name matches regardless of case.
      if (qualifier.equalsIgnoreCase(ci.getClassName()))
      {
         return super.apply(ce);
      }
      // The qualifier names neither a property holding an instance nor this class.
      return null;
   }

   /**
    * props maps a qualifier to the PropertyAccessor of its object; pa
    * answers for the attributes of an unknown qualifier.
    */
   public ValueExp apply(PropertyAccessor pa, Hashtable props) throws CIMException
   {
      PropertyAccessor qa = null;

      if (props != null && qualifier != null) {
         qa = (PropertyAccessor)props.get(qualifier);
      }
      // A null props, a null qualifier or an unlisted qualifier all fall back to pa.
      return (qa != null ? qa : pa).getValue(attr);
   }

   public String toString()
   {
      return qualifier == null ? attr : qualifier + "." + attr;
   }
}
