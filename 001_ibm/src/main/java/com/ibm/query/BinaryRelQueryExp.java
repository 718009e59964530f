/*
 * Evaluates one relational comparison between two value expressions against a CIM element or a
 * PropertyAccessor. Each operand that is an attribute is first resolved to a concrete value, and
 * literal operands are used as they are. applyOp then compares the pair by operator code,
 * returning false whenever the operand types differ or the code has no case for them. Resolution
 * errors are printed and also give false, so a failed lookup never makes the comparison true.
 */
package com.ibm.query;

import com.ibm.cim.CIMDateTime;
import com.ibm.cim.CIMElement;
import com.ibm.cim.CIMException;

import java.util.Hashtable;

/**
 * Represents a relational expression consisting of two value expressions
 * (left and right) and an operator.
 *
 */

class BinaryRelQueryExp extends QueryExp 
{
  /**
   * Operator code from the list above applyOp; negate subtracts 65 from it to index the negation
   * table, so it must be at least 65 there.
   */
  int op = 0;
  ValueExp lval;
  ValueExp rval;

  public BinaryRelQueryExp(int op, ValueExp lval, ValueExp rval)
  {
    type = 0;
    this.op = op;
    this.lval = lval;
    this.rval = rval;
  }

  public String toString()
  {
    return "(" + (lval != null ? lval.toString() : "null") + " " + 
           QueryTokenizer.getRelCode(op) + " " + 
           (rval != null ? rval.toString() : "null") + ")";
  }


  public int getOperator()
  {
    return op;
  }


  public ValueExp getLeftValue()
  {
    return lval;
  }


  public ValueExp getRightValue()
  {
    return rval;
  }

  public BinaryRelQueryExp negate()
  {
    // Looks up the opposite operator in QueryTokenizer.negOps at the code minus 65, so equal (65)
    // reads slot 0; the new expression holds the same operand objects.
    return new BinaryRelQueryExp(QueryTokenizer.negOps[op - 65],
                                 lval, rval);
  }

  public boolean apply(PropertyAccessor pa)
  {
    // Same resolution as the element version, except attribute lookups go to the accessor and
    // qualified attributes get a null property table.
    return apply(pa, null);
  }

  public boolean apply(CIMElement ce)
  {
    ValueExp l = null;
    ValueExp r = null;

    try
    {
      // Qualified attributes are tested first and resolved through their own apply; any other
      // non-attribute operand is a literal and is used unchanged.
      if (lval instanceof QualifiedAttributeExp) {
        l = ((QualifiedAttributeExp)lval).apply(ce);
      } else if (lval instanceof AttributeExp) {
        l = ((AttributeExp)lval).apply(ce);
        // For codes 71 and 72 an attribute with no value is replaced by its own name as a string
        // literal, so there is still an operand; for other codes l stays null and applyOp returns
        // false unless the code is 73.
        if (l == null && 
            (op == 71 || op == 72)) 
        {
          l = new StringValueExp(lval.toString());
        }
      } else {
        l = lval;
      }

      if (rval instanceof QualifiedAttributeExp) {
        r = ((QualifiedAttributeExp)rval).apply(ce);
      } else if (rval instanceof AttributeExp) {
        r = ((AttributeExp)rval).apply(ce);
        if (r == null && 
            (op == 71 || op == 72)) 
        {
          r = new StringValueExp(rval.toString());
        }
      } else {
        r = rval;
      }
    }
    catch(CIMException e)
    {
      // A resolution error is reported on standard error and makes the expression false instead of
      // propagating.
      System.err.println("--- Bin problem: " + e);
      e.printStackTrace();
      return false;
    }
    return applyOp(l, r);
  }

  public boolean apply(PropertyAccessor pa, Hashtable props)
  {
    ValueExp l = null;
    ValueExp r = null;

    try
    {
      if (lval instanceof QualifiedAttributeExp) {
        l = ((QualifiedAttributeExp)lval).apply(pa, props);
      } else if (lval instanceof AttributeExp) {
        l = ((AttributeExp)lval).apply(pa);

        if (l == null && 
            (op == 71 || op == 72)) 
        {
          l = new StringValueExp(lval.toString());
        }
      } else {
        l = lval;
      }

      if (rval instanceof QualifiedAttributeExp) {
        r = ((QualifiedAttributeExp)rval).apply(pa, props);
      } else if (rval instanceof AttributeExp) {
        r = ((AttributeExp)rval).apply(pa);
        if (r == null && 
            (op == 71 || op == 72)) 
        {
          r = new StringValueExp(rval.toString());
        }
      } else {
        r = rval;
      }
    }
    catch(CIMException e)
    {
      System.err.println("--- Bin problem: " + e);
      e.printStackTrace();
      return false;
    }

    return applyOp(l, r);
  }


  // Operator codes: 65 equal, 66 not equal, 67 less, 68 greater or equal,
  // 69 greater, 70 less or equal, 73 is (NULL), 75 like, 76 not like.
  boolean applyOp(ValueExp l, ValueExp r) 
  {
    // IS NULL holds when the attribute has no value.
    if (op == 73 && r instanceof NullValueExp) {
      return l == null;
    }
    if (l instanceof NumericValue) {
      if (r instanceof NumericValue) {
        // When either side holds a big value, both are compared through bigValue so nothing is
        // truncated; otherwise plain long comparison is used.
        if (((NumericValue)l).isBigValue() || ((NumericValue)r).isBigValue()) 
        {
          int comp = ((NumericValue)l).bigValue().compareTo(((NumericValue)r).bigValue());
          
          switch (op) 
          {
            case 65:
                   return comp == 0;
            case 66:
                   return comp != 0;
            case 67:
                   return comp < 0;
            case 68:
                   return comp >= 0;
            case 69:
                   return comp > 0;
            case 70:
                   return comp <= 0;
          }          
        }
        else
        {
          long lv = ((NumericValue)l).longValue();
          long rv = ((NumericValue)r).longValue();

          switch (op) 
          {
            case 65:
                   return (lv == rv);
            case 66:
                   return (lv != rv);
            case 67:
                   return (lv < rv);
            case 68:
                   return (lv >= rv);
            case 69:
                   return (lv > rv);
            case 70:
                   return (lv <= rv);
          }
        }
      }
    } else if (l instanceof StringValueExp) {
      // Strings compare with compareTo, so the comparison is case-sensitive and lexicographic by
      // character code; codes 75 and 76 run the pattern matcher with the right operand as the
      // pattern.
      if (r instanceof StringValueExp) {
        String lv = ((StringValueExp)l).getValue();
        String rv = ((StringValueExp)r).getValue();

        switch (op) {
          case 65:
                  return (lv.compareTo(rv) == 0);
          case 66:
                  return (lv.compareTo(rv) != 0);
          case 67:
                  return (lv.compareTo(rv) < 0);
          case 68:
                  return (lv.compareTo(rv) >= 0);
          case 69:
                  return (lv.compareTo(rv) > 0);
          case 70:
                  return (lv.compareTo(rv) <= 0);
          case 75:
                  return processLike(lv, rv);
          case 76:
                  return !processLike(lv, rv);
        }

      }
    } else if (l instanceof DateTimeExp) {
      CIMDateTime lv = ((DateTimeExp)l).getValue();
      CIMDateTime rv = null;

      if (r instanceof DateTimeExp) {
         rv = ((DateTimeExp)r).getValue();
      } else {
         // A right operand that is not a date is taken as a string and parsed into a CIMDateTime,
         // so a date attribute can be compared with a quoted literal.
         rv = new CIMDateTime(((StringValueExp)r).getValue());
      }

      switch (op) {
       case 65:
            return lv.equals(rv);
       case 66:
            return !lv.equals(rv);
       case 67:
            return lv.before(rv);
       case 68:
            return (lv.after(rv) || lv.equals(rv));
       case 69:
            return lv.after(rv);
       case 70:
            return (lv.before(rv) || lv.equals(rv));
      }
    } else if (l instanceof BooleanValue) {
      // Booleans are ordered false before true: with code 67 only false against true holds.
      if (r instanceof BooleanValue) {
        boolean lv = ((BooleanValue)l).getValue();
        boolean rv = ((BooleanValue)r).getValue();

        switch (op) {
          case 65:
                  return (lv == rv);
          case 66:
                  return (lv != rv);
          case 67:
                  return (!lv && rv);
          case 68:
                  return (lv || !rv);
          case 69:
                  return (lv && !rv);
          case 70:
                  return (!lv || rv);
        }
      }
    }

    // Mismatched operand types, null operands and codes with no case in the matching branch all
    // end here as false.
    return false;
  }


  /**
   * Matches src against a pattern in which '%' is the only wildcard, standing for any run of
   * characters. Text before the first '%' must be a prefix, and each middle segment must appear in
   * order after the previous match. Text after the last '%' must be a suffix. Example: pattern
   * "ab%cd%" on "abXcdY" matches prefix "ab" and sets del to 2, then finds "cd" at 3 and returns
   * true at the trailing '%'.
   */
  boolean processLike(String src, String pat)
  {
    int start = 0;
    // Search position in src just past the last matched segment.
    int del = 0;
    // Stays true while a prefix still has to match at position 0 of src.
    boolean startr = true;
    int len = pat.length();

    if (pat.charAt(0) == '%')
    {
      startr = false;
      start++;
    }

    for (int i = start; i < len; i++)
    {
      if (pat.charAt(i) == '%')
      {
        String s = pat.substring(start,i);

        if (startr)
        {
          if (src.startsWith(s))
          {
            startr = false;

            if (i == len-1) return true;
          }
          else
          {
            return false;
          }
        }
        else
        {
          del = src.indexOf(s,del);

          if (del == -1) return false;
          if (i == len-1) return true;
        }

        start = i+1;
        del += s.length();
      }
    }

    // No '%' was seen, so the pattern must equal src exactly.
    if (startr)
    {
      return src.equals(pat);
    }
    
    String s1 = pat.substring(start,pat.length());
    
    // The suffix has to fit after the last matched segment. Example: "%ab%b" against "ab" finds
    // "ab" ending at 2, which leaves no room for the final "b", so the result is false even though
    // src ends with "b".
    if ((src.length()-del) < s1.length()) return false;
    
    return src.endsWith(pat.substring(start,pat.length()));
  }
}
