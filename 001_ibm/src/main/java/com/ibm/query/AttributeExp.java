/*
 * Turns one attribute name into a typed value expression, either by asking a PropertyAccessor for
 * it or by reading the named property of a CIM instance. The instance path unwraps the property,
 * its value and the raw object, then picks a numeric, string, date-time or boolean expression from
 * the object's Java type, with embedded instances and classes reduced to their class name.
 */
package com.ibm.query;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDateTime;
import com.ibm.cim.CIMElement;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt64;

/**
 * Represents a named attribute in a query.
 *
 */

public class AttributeExp extends ValueExp
{
   String attr;

   public AttributeExp()
   {
   }

   public AttributeExp(String attr)
   {
      this.attr = attr;
   }

   public String getAttributeName()
   {
      return attr;
   }

   public ValueExp apply(PropertyAccessor pa) throws CIMException
   {
      return pa.getValue(attr);
   }

   public ValueExp apply(CIMElement ce) throws CIMException
   {
      // The element must be a CIMInstance; any other CIMElement fails this cast with
      // ClassCastException rather than returning null.
      CIMProperty cp = ((CIMInstance)ce).getProperty(attr);

      // A missing property, a property with no value and a null raw value all give null, which
      // callers treat as an absent operand.
      if (cp == null) {
         return null;
      }

      CIMValue cv = cp.getValue();

      if (cv == null)
      {
         return null;
      }

      Object v = cv.getValue();

      if (v == null)
      {
         return null;
      }
      
      // UnsignedInt64 keeps its own constructor so values above the long range are not
      // truncated; any other Number is narrowed to long here.
      if (v instanceof UnsignedInt64)
      {
         return new NumericValue((UnsignedInt64)v);
      }
      else if (v instanceof Number)
      {
         return new NumericValue(((Number)v).longValue());
      }
      else if (v instanceof String)
      {
         return new StringValueExp((String)v);
      }
      else if (v instanceof CIMDateTime)
      {
         return new DateTimeExp((CIMDateTime)v);
      }
      else if (v instanceof CIMInstance)
      {
         CIMInstance ci = (CIMInstance)v;
         return new StringValueExp(ci.getClassName());
      }
      else if (v instanceof CIMClass)
      {
         CIMClass cc = (CIMClass)v;
         return new StringValueExp(cc.getName());
      }
      else if (v instanceof Boolean)
      {
        return new BooleanValue(((Boolean)v).booleanValue());
      }
      else
      {
        // Fallback text kept when toXml itself fails, so the exception message can still be built.
        String xml = "<Unknown>";
        
        try
        {
          xml = cp.toXml();
        }
        catch (Exception e)
        {
        }
      
        throw new CIMException("--- AttributeExp(): Type not supported: " + xml);
      }
   }

   public String toString()
   {
      return attr;
   }
}
