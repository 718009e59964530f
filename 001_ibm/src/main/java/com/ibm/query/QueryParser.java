package com.ibm.query;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMValue;

import java.util.StringTokenizer;
import java.util.Vector;

/*
 * QueryParser.java 

 * This class provides a number of primitives to parse semi-complex SQL statements.
 * It implements a quasi recursive decent parsing mechanism to parse SQL SELECT, 
 * INSERT, DELETE, and UPDATE WQL statements (CIM) sequencing the execution of static
 * grammar driven methods. 
 *
 * This class leverages on the QueryTokenizer, which takes an input query string and
 * assists in the recognition of the various tokens it contains. 
 *
 * This class attempts to parse the complete input string as a valid grammar statement
 * of the type supported; the grammar is presented below by its BNF.
 *
 * Here is the BNF of the subset of the grammar - all caps represent terminals,
 * lowercase italics are non-terminals.
 * 
 * It should be noted that the following grammar is an extension of the
 * DMTF recommendation.
 *
 * <p><i>Modifications & Extensions to the DMTF Recommendation
 * <ul>
 * <li> The select * from&lt;class> is supported. 
 * </ul></i>
 * BNF Grammar: -----------------------------
 *<ul><pre><strong>
 * -- statement definition:
 * statement        ::= ALL_STMT EOS
 *
 * ALL_STMT         ::= SELECT_STMT
 * ALL_STMT         ::= INSERT_STMT
 * ALL_STMT         ::= DELETE_STMT
 * ALL_STMT         ::= UPDATE_STMT
 *
 * -- select statement definition:
 * SELECT_STMT      ::= SELECT &lt;TN><b>.</b>&lt;CN> SFROM WHERE SEARCH_CONDITION
 *
 * SFROM            ::= FROM &lt;TN>
 * <br>-- where definition:
 * WHERE            ::= WHERE
 * <br>-- search condition definition:
 * SEARCH_CONDITION ::= BOOLEAN_CONDITION 
 * <br>-- boolean condition definition:
 * BOOLEAN_CONDITION::= BOOLEAN_TERM
 * BOOLEAN_CONDITION::= BOOLEAN_TERM OR BOOLEAN_CONDITION
 * <br>-- boolean term definition:
 * BOOLEAN_TERM     ::= BOOLEAN_FACTOR
 * BOOLEAN_TERM     ::= BOOLEAN_FACTOR AND BOOLEAN_TERM
 * <br>-- boolean factor definition:
 * BOOLEAN_FACTOR   ::= BOOLEAN_TEST
 * BOOLEAN_FACTOR   ::= NOT BOOLEAN_TEST
 * <br>-- boolean test definition:
 * BOOLEAN_TEST     ::= BOOLEAN_PRIMARY
 * BOOLEAN_TEST     ::= BOOLEAN_PRIMARY IS [NOT] TRUTH_VALUE
 * TRUTH_VALUE      ::= TRUE | FALSE
 * <br>-- boolean primary definition:
 * BOOLEAN_PRIMARY  ::= PREDICATE
 * BOOLEAN_PRIMARY  ::= ( SEARCH_CONDITION )
 * <br>-- predicate definition:
 * PREDICATE        ::= COMPARITION_PREDICATE
 * <br>-- comparison predicate definition:
 * COMPARISON_PREDICATE ::= PROPERTY_NAME COMPARISON_OPERATOR PROPERTY_NAME
 * PROPERTY_NAME    ::= &lt;CN>
 * PROPERTY_NAME    ::= &lt;TN> . &lt;CN>
 * COMPARISON_OPERATOR ::= = | &lt;> | &lt; | > | &lt;= | >= | isa | like
 *
 * 
 * -- insert statement definition:
 * INSERT_STMT      ::= INSERT INTO &lt;CN> ( INSERT_COLUMN_LIST ) VALUES ( INSERT_VALUE_LIST
 * INSERT_COLUMN_LIST ::= &lt;CN> *[ , &lt;CN> ]
 * INSERT_VALUE_LIST ::= INSERT_VALUE *[ , INSERT_VALUE ]
 * INSERT_VALUE     ::= &lt;CV>
 * <br>
 * 
 * 
 * -- delete statement definition:
 * DELETE_STMT      ::= DELETE SFROM WHERE SEARCH_CONDITION
 * <br>
 * 
 * <br>-- update statement definition:
 * UPDATE_STMT      ::= UPDATE &lt;TN> SET UPDATE_SET_LIST WHERE SEARCH_CONDITION
 * UPDATE_SET_LIST  ::= &lt;CN> = INSERT_VALUE *[, &lt;CN> = INSERT_VALUE ]
 *
 *
 * <br>
 * -- non terminal tokens:
 * &lt;CN> ::= pcolumn 
 * &lt;qCN> ::= &lt;TN>.&lt;CN> 
 * &lt;TN> ::= tabaleurl_qualifier
 * &lt;CV> ::= pcolumn_value
 * 
 * <br>
 * -- terminal tokens:
 * SELECT ::= 'SELECT'
 * FROM ::= 'FROM'
 * INSERT ::= 'INSERT'
 * DELETE ::= 'DELETE'
 * INTO ::= 'INTO'
 * VALUES ::= 'VALUES'
 * UPDATE ::= 'UPDATE'
 * SET ::= 'SET'
 * WHERE ::= 'WHERE'
 * ISA ::= 'ISA'
 * LIKE ::= 'LIKE'
 * AND ::= 'AND'
 * OR ::= 'OR'
 * NOT ::= 'NOT'
 * IS ::= 'IS'
 * TRUE ::= 'TRUE'
 * FALSE ::= 'FALSE'
 * <br>
 * 
 * </strong></pre></ul>
 *
 */
class QueryParser extends QueryTokenizer {
  /**
   * When true, qualified names of the form qualifier.name are accepted, and so is the extra
   * comparison operator in compOp.
   */
  boolean     filterMode = false;

  /** Once parsed, the binary expression corresponding to the
   *  input query string.
   *  @see BinaryRelQueryExp
   *  @see AndQueryExp
   */
  SelectExp selExp = null;

  /** Once parsed, the binary expression corresponding to the
   *  input query string.
   *
   */
  InsertExp insExp = null;
  /** Once parsed, the binary expression corresponding to the
   *  input query string.
   *
   */
  DeleteExp delExp = null;
  /** Once parsed, the binary expression corresponding to the
   *  input query string.
   *
   */
  UpdateExp updExp = null;

  /**
   * the SQL statement type after
   * evaluation. Possible values are:
   * <ul>
   * <li> 1 - SELECT
   * <li> 2 - INSERT
   * <li> 3 - UPDATE
   * <li> 4 - DELETE
   * </ul>
   */
  int         stmtType = 0;

  /**
   * counter used to tag the trace output
   * of the nested parsing methods.
   */
  int         entryCount = 0;

  /**
   * the token type of the most 
   * recent truth value parsed.
   *
   */
  int         truthToken;

  /**
   * the value of the latest numeric token
   * and/or numeric expression
   *
   */
  long        opNum;

  /**
   * the value of the latest boolean token
   * and/or boolean expression
   *
   */
  boolean        opBool;

  /** A string representation for a number of important
   *  parsing tokens.
   *  <br>@param tokenValue - the token to return as a string.
   * 
   */
  public String tvToString(int tokenValue) {
      // Maps only the three logical token types used for tracing. Every other type prints "??".
      switch (tokenValue) {
      case 41               :  return "And";
      case 42               :  return "Or";
      case 36               :  return "Not";
      default               : return "??";
      }
  }

// BNF Grammar:
// <CV> ::= "character_string" | number

/** Parse a string expression.
 *  @return boolean - true is the token is correct.
 */
 boolean stringExpr() {
    switch (getTokenAndType()) {
    // Case: single instance comparison simple scalar expression.
    case 12:
       return true;
    default:
       retToken();
       return false;
   } // end switch (getToken())
}

/** Parse a null expression.
 *  @return boolean - true is the token is correct.
 */
 boolean nullExpr() {
    switch (getTokenAndType()) {
    // Case: single instance comparison simple scalar expression.
    case 37:
       return true;
    default:
       retToken();
       return false;
   } // end switch (getToken())
}


/** Parse a numeric expression.
 *  @return boolean - true is the token is correct.
 */
 boolean numExpr() {
int tokenType = 0;

    int signType = 0;
    tokenType = getTokenAndType();
    // An optional leading sign is consumed before the digits. If no number follows, only the last
    // token is pushed back and the sign stays consumed.
    if ((tokenType == tkMinus) || 
        (tokenType == tkPlus))
    {
        // Case: single instance comparison with sign.
        signType = tokenType;
        tokenType = getTokenAndType();
    }

    if (tokenType == 11) {
        // Case: single instance comparison simple scalar expression.
        // if a sign is detected, apply
        if (signType == tkMinus) {
            // Long.parseLong throws NumberFormatException, not a parsing exception, when the
            // digits exceed the long range.
            opNum = -Long.parseLong(token);
        } else {
          opNum = Long.parseLong(token);
        }
        return true;
    } else {
        retToken();
        return false;
    }
}

/** Parse a boolean expression.
 *  @return boolean - true is the token is correct.
 */
 boolean boolExpr() {

   truthToken = getTokenAndType();
   if (truthToken == 32) {
     // The two accepted token types map to false and true in opBool. truthToken keeps the raw type
     // so that callers can tell which one was read.
     opBool = false;
     return true;
   } else if (truthToken == 39) {
    opBool = true;
    return true;
  } else {
    retToken();
    return false;
  }
}



/** Parse a single comparison row value construct. 
 *  @return ValueExp - located on the left/right hand side of a comparison.
 *  @throws QueryWqlParsingException if the construct cannot be
 *		per the BNF grammar.
 */
 ValueExp rowValueConstr() throws QueryWqlParsingException  {
  int                   tokenType;
  NumericValue          leftSideIntOperand = null;
  AttributeExp	        leftSideAttribute = null;
  QualifiedAttributeExp qLeftSideAttribute = null;

  ValueExp		leftSideValue = null;

  // A leading identifier is an attribute, possibly qualified. Anything else is tried as a literal
  // in the order number, string, boolean, null. Each try pushes its token back when it fails, so
  // the next try sees the same token.
  if ((tokenType = getTokenAndType()) == 10) {
    // Case: single instance comparison simple scalar expression.
    leftSideAttribute = new AttributeExp(token);
    tokenType = getTokenAndType();

    // now check for a Qualified construct
    if (!(tokenType == tkPeriod)) {
       // No period follows, so the token just read belongs to the caller and is pushed back.
       retToken();
       leftSideValue = leftSideAttribute;
    } else {
      // this is a Qualified attribute construct
      while (tokenType == tkPeriod) {
        // make sure we have a filter always
        if (filterMode)  {
           if ((tokenType = getTokenAndType()) == 10) {
              qLeftSideAttribute = new QualifiedAttributeExp(
                     leftSideAttribute.getAttributeName(),
                     token);
              leftSideValue = qLeftSideAttribute;
	   } else  {
              throw new QueryWqlParsingException(
			      "Invalid qualified row construct");
           }
        } else  {
             throw new QueryWqlParsingException(
			     "Qualified row construct not supported");
        }
        tokenType = getTokenAndType();
      }
      // The token that ended the qualified chain is not a period and is returned for the caller.
      retToken();
    }
  } else  {
    retToken();
    if (numExpr())  {
       leftSideIntOperand = new NumericValue(opNum);
       leftSideValue = leftSideIntOperand;
    }  else if (stringExpr())  {
      leftSideValue = new StringValueExp(token);
    } else if (boolExpr()) {
      leftSideValue = new BooleanValue(opBool);
    } else if (nullExpr()) {
      leftSideValue = new NullValueExp();
    } else {
           throw new QueryWqlParsingException(
			   "Invalid row/value construct: " + token);
      }
  }
  return leftSideValue;
}

/** Parse a single table name. 
 *  @return boolean - true is the construct matches the BNF grammar.
 */
 boolean tableName() {
         return true;
	}

/** Parse a single column name. 
 *  @return boolean - true is the construct matches the BNF grammar.
 */
 boolean colName() {
         return true;
	}

 boolean truthValue() {

   truthToken = getTokenAndType();
   if ((truthToken == 39) || (truthToken == 32)) { 
    return true;
  } else {
    retToken();
    return false;
  }
}


 boolean nullPredicate() {
   int tokenType;

   // This checks the current token, tokenTv, rather than reading a new one. It returns false
   // without pushing back any tokens it has consumed.
   if (tokenTv == 35) {
     tokenType = getTokenAndType();
     if (tokenType == 37) {
        return true;
     } else if (tokenType == 36) {
             tokenType = getTokenAndType();
             if (tokenType == 37) {
                return true;
            }
        }
    }
     return false;
  }


  int compOp() throws QueryWqlParsingException {
int tokenComp = 0;

     // Two-character operators are recognised by peeking at the following token. When that token
     // is not the second character, it is pushed back and the single-character form is used.
     int tokenType = getTokenAndType();
     switch (tokenType) {
     case 9        : tokenComp = 65; break;
     case 13       : if (getTokenAndType() == 9) {
                        tokenComp = 68;
                     } else {
                        retToken();
                        tokenComp = 69;
                     }
                     break;
     case 14       : tokenType = getTokenAndType();
                     if (tokenType == 9) {
                        tokenComp = 70;
                     } else if (tokenType == 13) {
                        tokenComp = 66;
                     } else {
                        retToken();
                        tokenComp = 67;
                     }
                     break;
     case 15       : if (getTokenAndType() == 9) {
                        tokenComp = 66;
                     } else {
                        retToken();
                        tokenComp = 36;
                     }
                     break;
     case 35       : tokenComp = 73;
                     break;
     case 51       : tokenComp = 75;
                     break;
     // In filter mode this token type is an operator by itself. Otherwise it falls into the next
     // case and is valid only when followed by token type 51.
     case 34       : if (filterMode) { tokenComp = 71; break; }
                     // outside filter mode, falls through
     case 36       : if (getTokenAndType() == 51) {
                         tokenComp = 76;
                         break;
                     }
                     // The extra token is pushed back before the error so that token still names
                     // it in the message.
                     retToken();
                     // falls through to the error
     default : throw new QueryWqlParsingException(
		     "Invalid comparison operator: " + token +
                     "(" + tokenType + ")");
     }	// end switch
	return tokenComp;
}
	  
/** Parse a comparison predicate. 
 *  @return QueryExp - the comparison expression.
 *  @throws QueryWqlParsingException if the construct is not per the BNF grammar.
 */
 QueryExp compPredicate() throws QueryWqlParsingException {
  int compOp = 0;
  boolean compNot = false;
  ValueExp	leftSideValue = null;
  ValueExp	rightSideValue = null;

  QueryExp	retExp = null;

  try {
     // parse the left side row value construct
     leftSideValue = rowValueConstr();
     compOp =  compOp();
     // After operator code 73, an optional following token of type 36 negates the whole
     // comparison. The negation wraps the relation in a NotQueryExp instead of changing the
     // operator.
     if (compOp == 73) 
      if (getTokenAndType() == 36)
		 compNot = true;
        else  retToken();
 
     // The right side uses the same rules as the left, so a literal can appear on either side.
     rightSideValue = rowValueConstr();
     
     // construct the comparison expression BinaryRelQueryExp
     if (compNot) 
       retExp = new NotQueryExp(
	       new BinaryRelQueryExp(compOp, leftSideValue, rightSideValue));
     else 
        retExp = new BinaryRelQueryExp(compOp, leftSideValue, rightSideValue);
     return retExp;
  }   // end try
   catch (QueryWqlParsingException parsEx) {
           throw parsEx;
    }
  }

/**
 * Parse a predicate, according to the grammar:
   PREDICATE        ::= COMPARISON_PREDICATE
 * <br>
 * <br>
 */
QueryExp predicate() throws QueryWqlParsingException {
  QueryExp	retExp;

  try {

     retExp = compPredicate();
     return retExp;

   } catch (QueryWqlParsingException parsEx) {
        throw parsEx;
    }
}


/**
 * Parse a boolean primary. according to the grammar:
   BOOLEAN_PRIMARY  ::= PREDICATE
   BOOLEAN_PRIMARY  ::= ( SEARCH_CONDITION )
 * <br>
 * <br>
 */
QueryExp booleanPrimary() throws QueryWqlParsingException {
  // The entry counter matches each trace line on entry with the same number on exit, across
  // recursive calls.
  int thisEntry = entryCount++;
  QueryExp	leftSideValue = null;

  int tokenType = getTokenAndType();
  if (traceEntry) System.err.println("..>   " + thisEntry + 
		" booleanPrimary(): " + token);

 try {

   // A parenthesised group recurses into searchCondition and must be closed by a matching
   // parenthesis. Otherwise the token is returned and a single predicate is parsed.
   if (tokenType == tkOpenParent) {
      leftSideValue = searchCondition();
      tokenType = getTokenAndType();
      if (tokenType != tkCloseParent)
         throw new QueryWqlParsingException("Primary: closing parentehis missing " + token);
      if (traceExit) System.err.println("..<   " + thisEntry + " booleanPrimary().");
      return leftSideValue;
   }
   retToken();

   if (traceExit) System.err.println("..<   " + thisEntry + " booleanPrimary()");
   return predicate();
  }  catch (QueryWqlParsingException parsEx) {
         throw parsEx;
    }
}


/**
 *  Parser a boolean test, according to the grammar:
   BOOLEAN_TEST     ::= BOOLEAN_PRIMARY
   BOOLEAN_TEST     ::= BOOLEAN_PRIMARY IS [NOT] TRUTH_VALUE

 * <br>
 * <br>
 */
QueryExp booleanTest() throws QueryWqlParsingException {
  int thisEntry = entryCount++;
  int tokenType;
  QueryExp	leftSideValue = null;
  boolean	testNot = false;

  if (traceEntry) System.err.println("..>   " + thisEntry + " booleanTest()");

  try {

    leftSideValue = booleanPrimary();

    tokenType = getTokenAndType();
    // Handles the IS [NOT] truth-value suffix. The result is negated when exactly one of NOT and
    // the second truth-value type (32) is present, so IS NOT 39 and IS 32 both wrap the expression
    // in a NotQueryExp.
    if (tokenType == 35) {
      tokenType = getTokenAndType();
      if (tokenType == 36) {
	  testNot = true;
      } else retToken();

      if (truthValue()) {
         if (testNot) {
		if (truthToken == 39)
			return (new NotQueryExp(leftSideValue));
		else
        		if (traceExit) 
			   System.err.println("..<   " + thisEntry + " booleanTest().");
			return leftSideValue;
         } else  
                if (truthToken == 32)
			return (new NotQueryExp(leftSideValue));
                else
     	         return leftSideValue;

      } else {
        throw new QueryWqlParsingException("Test: invalid IS [NOT] clause");      
      }

    } else {  // end of if IS token
       // There is no IS suffix, so the lookahead token is returned unconsumed.
       retToken();
       if (traceExit) System.err.println("..<   " + thisEntry + " booleanTest()");
       return leftSideValue;
    }
 
   } catch (QueryWqlParsingException parsEx) {
        throw parsEx;
    }

 }


/**
 * Parse a boolean factor, according to the grammar:
   BOOLEAN_FACTOR   ::= BOOLEAN_TEST
   BOOLEAN_FACTOR   ::= NOT BOOLEAN_TEST
 * <br>
 * <br>
 */
QueryExp booleanFactor() throws QueryWqlParsingException {
int tokenType = 0;

  int thisEntry = entryCount++;
  QueryExp	leftSideValue = null;
  boolean	testNot = false;

  tokenType = getTokenAndType();

  if (traceEntry) System.err.println("..>   " + thisEntry + 
		" booleanFactor(): " + token);

  try {

    // A leading NOT (type 36) applies to the whole boolean test that follows and is applied after
    // that test has been parsed.
    if (tokenType == 36)
      testNot = true;
    else retToken();

    leftSideValue = booleanTest();

    if (testNot == true)
      return (new NotQueryExp(leftSideValue));
    if (traceExit) System.err.println("..<   " + thisEntry + " booleanFactor(): " + token);
    return leftSideValue;

 } catch (QueryWqlParsingException parsEx) {
     throw parsEx;
   }
  }


/**
 * Parse a boolean term, according to the grammar:
   BOOLEAN_TERM     ::= BOOLEAN_FACTOR *[ AND BOOLEAN_FACTOR ]
 * <br>
 * <br>
 */
QueryExp booleanTerm() throws QueryWqlParsingException {
QueryExp	leftSideValue;
int tokenType = 0;

  int thisEntry = entryCount++;
  if (traceEntry) System.err.println("..>   " + thisEntry + " booleanTerm()");
  try {

    leftSideValue = booleanFactor();

    tokenType = getTokenAndType();
    // AND terms are folded to the left, so a AND b AND c becomes And(And(a,b),c). Because OR is
    // handled one level up, AND binds tighter than OR.
    while (tokenType == 41) {
           QueryExp	rightSideValue = booleanFactor();
           QueryExp	newConst = new AndQueryExp(leftSideValue, rightSideValue);
           leftSideValue = newConst;
     tokenType = getTokenAndType();
    }
   // The token that ended the loop is pushed back so that the OR level or the caller can examine
   // it.
   retToken();
  } catch (QueryWqlParsingException parsEx) {
     throw parsEx;
   }
   if (traceExit) System.err.println("..<   " + thisEntry + " booleanTerm()");
   return leftSideValue;
  }
/**
 * Parse a boolean condition, according to the grammar:
   BOOLEAN_CONDITION::= BOOLEAN_TERM *[ OR BOOLEAN_TERM ]
 * <br>
 * <br>
 */
QueryExp booleanCondition() throws QueryWqlParsingException {
QueryExp	leftSideValue;
int tokenType = 0;

  int thisEntry = entryCount++;
  if (traceEntry) System.err.println("..>   " + thisEntry + " booleanCondition()");
  try {

    leftSideValue = booleanTerm();

    tokenType = getTokenAndType();
    // OR terms are folded to the left in the same way, over complete AND terms.
    while (tokenType == 42) {
           QueryExp	rightSideValue = booleanTerm();
           QueryExp	newConst = new OrQueryExp(leftSideValue, rightSideValue);
           leftSideValue = newConst;
     tokenType = getTokenAndType();
    }
   retToken();
  } catch (QueryWqlParsingException parsEx) {
     throw parsEx;
   }
   if (traceExit) System.err.println("..>   " + thisEntry + " booleanCondition()");
   return leftSideValue;
  }


/**
 * Parse a search condition definition.
 * Searc Condition ::= 
        BOOLEAN_TERM |
        BOOLEAN_TERM {OR | AND} BOOLEAN_TERM |
 * @return QueryExp - non-null if the neasted BNF construct has been succesfully parsed.
 * @throws QueryWqlParsingException if a problem arise.
 */
QueryExp searchCondition() throws QueryWqlParsingException {
  int thisEntry = entryCount++;
  QueryExp	leftSideValue;

  if (traceEntry) System.err.println("..>   " + thisEntry + " searchCondition()");

  try  {

   leftSideValue = booleanCondition();
   if (traceExit) System.err.println("..<   " + thisEntry + " searchCondition()");
   return leftSideValue;
  }
    catch (QueryWqlParsingException parsEx) {
      throw parsEx;
    }

}


/** Parse a select list: either * or a comma separated list of
 *  property names, qualified ones only in filter mode.
 * @return SelectList - the parsed select list.
 * @throws QueryWqlParsingException if a problem arise.
 */
SelectList selectList() throws QueryWqlParsingException {
  String  	currentIdentifier;
  int 	tokenType = getTokenAndType();
  SelectList	retList = new SelectList();

    if (traceEntry) System.err.println("...   selectList()");
  
   // Check the two valid sequences
   // Case: | *  
   if (tokenType == tkAst) {
     retList.addAttr(new AttributeExp(token));
   // Case: | PN.PN [ , PN.PN]  
   } else if (tokenType == 10) { 
     while (tokenType == 10) {
       currentIdentifier = token;
       tokenType = getTokenAndType();
       if (tokenType == tkPeriod) {
        int numberQlf = 0;
        // Only one qualifier is allowed, and only in filter mode. numberQlf rejects a second
        // period, so a.b.c is invalid here even though rowValueConstr accepts it.
        while (tokenType == tkPeriod) {
           // Make sure we have a filter always
           if (filterMode && getTokenAndType() == 10 &&  numberQlf == 0) {
             retList.addAttr(new QualifiedAttributeExp(currentIdentifier, token));
           }  else 
                throw new QueryWqlParsingException("Invalid select list");
	   numberQlf++;
           tokenType = getTokenAndType();
         }
       } else {
        retList.addAttr(new AttributeExp(currentIdentifier));
       }
      // A comma continues the list. Any other token ends it and is pushed back after the loop.
      if (tokenType != tkComma)
         break;
      tokenType = getTokenAndType();

   } // end while loop
   retToken();
  } 
  return retList;
  }

FromExp fromClause() throws QueryWqlParsingException {
  int 	tokenType = getTokenAndType();

    if (traceEntry) System.err.println("...   fromClause()");

    if (tokenType == 10) {
       // The FROM target must be a single identifier, which is wrapped as a qualified attribute
       // with no qualifier.
       return (new NonJoinExp( new QualifiedAttributeExp(token))); 
     } else {
        throw new QueryWqlParsingException("Invalid from clause");
    }
}

/** Parse a where clause of a SQL statement.
 *  <br>@return QueryExp - the parsed search condition.
 *  <br>@throws QueryWqlParsingException if anything goes wrong with the parsing.
 */
QueryExp parseWhere() throws QueryWqlParsingException  {
  int           tokenType;
  QueryExp retExp = null;
  if (traceEntry) System.err.println("...   parsingWhere()");
  
  try  {
    retExp = searchCondition();		// retrieve the search condition
    tokenType = getTokenAndType();
    // A WHERE condition must run to the end of input. Trailing tokens cause an error instead of
    // being ignored.
    if (tokenType != tkEos)  		// LAST token must be an EOS
      throw new QueryWqlParsingException("Where end-of-statement expected: " + token);	

     if (traceExit) System.err.println("...   parsingWhere(): " + tokenType);
     return retExp;

    } catch (QueryWqlParsingException parsEx)   {
	throw parsEx;
    }
}

/**
 * Parse a select statement
 *
 */
SelectExp parseSelect() throws QueryWqlParsingException   {

  int tokenType;
  SelectList leftSideSelectList = null;
  FromExp  leftSideFromExp = null;
  QueryExp rightSide = null;

  if (traceEntry) {
    System.err.println("...   parseSelect()");
  }
  try  {
   leftSideSelectList = selectList();

   tokenType = getTokenAndType();
   // FROM is accepted either by token type or by a case-insensitive match on the text.
   if (!((tokenType == 33) || (token.equalsIgnoreCase("from"))))
      throw new QueryWqlParsingException("Select from clause expected");	

   leftSideFromExp = fromClause();
   tokenType = getTokenAndType();
   // Type 0 after the FROM target marks a statement with no WHERE clause, which gets a
   // NullWhereExp instead of a condition.
   if (!((tokenType == 0) || 
        (tokenType == 40) ||  
        (token.equalsIgnoreCase("where")) ))
      throw new QueryWqlParsingException("Select where clause expected");	

    // now we have a null where clause!
   if (tokenType == 0) {
      NullWhereExp retEx = new NullWhereExp();
      return (new SelectExp(leftSideSelectList,
                        leftSideFromExp, retEx));

   }
	
   rightSide= parseWhere();
   if (traceEntry) System.err.println("... QueryExp: " + rightSide.toString());
   return (new SelectExp(leftSideSelectList,
                        leftSideFromExp, rightSide));
  }   catch (QueryWqlParsingException parsEx) {
     throw parsEx;
    }
 }

/**
 * Parse a Insert statement
 *
 */
InsertExp parseInsert() throws  CIMException 
{
 int tokenType;
 String leftSideFromExp = null;
 String attrName = null;
 Vector  leftSideSelectList = new Vector();
 Vector rightSide = new Vector();

  if (traceEntry) {
    System.err.println("...   parseInsert()");
  }
 
  tokenType = getTokenAndType();

  // The tkEos check comes before the text comparison, so end of input is never taken as the INTO
  // keyword.
  if (tokenType != tkEos && ((tokenType == 45) || (token.equalsIgnoreCase("into"))))  {
    tokenType = getTokenAndType();
    if (tokenType == 10)  {
      leftSideFromExp  = token;
      tokenType = getTokenAndType();
      if ((tokenType == tkOpenParent))  {
        tokenType  = getTokenAndType();
        // The column list may be empty. An empty list goes straight to the closing parenthesis
        // check.
        while (tokenType == 10) {
           leftSideSelectList.add(token);
           tokenType = getTokenAndType();
           if (tokenType != tkComma)      break;
           tokenType  = getTokenAndType();
        }
        if (tokenType != tkCloseParent)
            throw new CIMException("Invalid Insert property list");
        tokenType  = getTokenAndType();
        if (tokenType != tkEos && ((tokenType == 48) || (token.equalsIgnoreCase("values"))))  {
           // got until here, now check values
           tokenType = getTokenAndType();
           if (tokenType != tkOpenParent) 
                        throw new CIMException("Invalid Insert values list");
          // Values may only be numbers or quoted strings. Numbers are boxed as Long, and booleans
          // and null are rejected here, unlike in conditions.
          while (tokenType != tkEos)  {
                if (numExpr())  {
                     rightSide.add(new CIMValue(new Long(opNum)));
                }  else if (stringExpr())  {
                    attrName = token;
                    rightSide.add(new CIMValue(attrName));
                } else {
                    throw new CIMException("Invalid Insert value type");
                }

                tokenType = getTokenAndType();
                // A comma continues the list. Any other token must be the closing parenthesis. The
                // column and value counts are not compared.
                if (tokenType != tkComma)    
                    break;
            }
            if (tokenType != tkCloseParent)
                   throw new CIMException("Invalid Insert values list");
		return (new InsertExp(leftSideFromExp,
                        leftSideSelectList, rightSide));
         } else throw new CIMException("Insert values expected");
        } else throw new CIMException("Invalid Insert property list");
      } else throw new CIMException("Insert class name expected");
  }	  
  throw new CIMException("Insert into clause expected");
 }


/**
 * Parse a Delete statement
 *
 */
DeleteExp parseDelete() throws  CIMException 
{
 int tokenType;
 FromExp leftSideFromExp = null;
 QueryExp rightSide = null;

  if (traceEntry) {
    System.err.println("...   parseDelete()");
  }
 
  tokenType = getTokenAndType();

  // DELETE has the same FROM and optional WHERE structure as SELECT, but it reuses fromClause
  // without a select list.
  if (tokenType != tkEos && ((tokenType == 33) ||  
      (token.equalsIgnoreCase("from")) ))  {
     leftSideFromExp = fromClause();
    tokenType = getTokenAndType();
    if (!((tokenType == 0) || 
        (tokenType == 40) ||  
        (token.equalsIgnoreCase("where")) ))
      throw new QueryWqlParsingException("Select where clause expected");	

    // now we have a null where clause!
   if (tokenType == 0) {
      NullWhereExp retEx = new NullWhereExp();
      return (new DeleteExp(leftSideFromExp, retEx));
   } else {
     rightSide= parseWhere();
     if (traceEntry) System.err.println("... QueryExp: " + rightSide.toString());
     return (new DeleteExp(leftSideFromExp, rightSide));
   }
  }  
  else throw new CIMException("Delete from clause expected");
}

/**
 * Parse a Update statement: UPDATE &lt;tablename> SET UPDATE_SET_LIST WHERE-COND
 *
 */

UpdateExp parseUpdate() throws  CIMException 
{
 int tokenType;
 String leftSideFromExp = null;
 Vector  leftSideSelectList = new Vector();
 Vector rightSide = new Vector();
 String attrName = null;
 QueryExp  whereClause = null;

  if (traceEntry) {
    System.err.println("...   parseUpdate()");
  }
 
  tokenType = getTokenAndType();
  if (tokenType == 10)  {
    leftSideFromExp  = token;

    tokenType = getTokenAndType();
    if (tokenType != tkEos && ((tokenType == 46) || (token.equalsIgnoreCase("set"))))  {
       tokenType = getTokenAndType();
       // Each pass reads name = value and then expects either a comma or the end of the set list.
       // The names and values are kept in two parallel vectors.
       while ((tokenType != tkEos))   {

        if (tokenType == 10)  {
           leftSideSelectList.add(token);
           tokenType = getTokenAndType();
        } else throw new CIMException("Update property name expected");

        if (tokenType == 9) {
             // got until here, now check values
             if (numExpr())  {
                rightSide.add(new CIMValue(new Long(opNum)));
             }  else if (stringExpr())  {
                    attrName = token;
                    rightSide.add(new CIMValue(attrName));
             } else {
                      throw new CIMException("Invalid Insert value type");
                 }
           }  else throw new CIMException("Update set assignement expected");
 
           tokenType = getTokenAndType();
           if (tokenType != tkComma)  {	
                break;
           }
           // move past the comma to the next property name
           tokenType = getTokenAndType();
      } // end while
      // The token after the set list decides the form. Type 0 means no WHERE clause, and anything
      // else must be WHERE.
      if (tokenType != 0) {
       if ((tokenType == 40) ||  (token.equalsIgnoreCase("where")))  {
    	  whereClause = parseWhere();
          if (traceEntry) System.err.println("... QueryExp: " + whereClause.toString());
          return (new UpdateExp(leftSideFromExp,
                          whereClause, leftSideSelectList, rightSide));
      } else throw new QueryWqlParsingException("Select where clause expected");	
      } else { // tokenType = EOS
              NullWhereExp where = new NullWhereExp();
              return (new UpdateExp(leftSideFromExp,
                              where, leftSideSelectList, rightSide));
          }
    } else throw new CIMException("Update set list expected");
  } else throw new CIMException("Update class name expected");
}

/** Returns the SELECT expression built after parsing the input WQL statement.
 *  @return SelectExp - the select expression.
 */
public SelectExp getSelectExp() {
    return selExp;
}

/** Returns the statement type found after parsing the input WQL statement.
 *  @return int - the statement type.
 */
public int getStmtType() {
    return stmtType;
}
/** Returns the insert expression built after parsing the input WQL statement.
 *  @return InsertExp - the insert expression.
 */
public InsertExp getInsertExp() {
    return insExp;
}
/** Returns the delete expression built after parsing the input WQL statement.
 *  @return DeleteExp - the delete expression.
 */
public DeleteExp getDeleteExp() {
    return delExp;
}
/** Returns the update expression built after parsing the input WQL statement.
 *  @return UpdateExp - the update expression.
 */
public UpdateExp getUpdateExp() {
    return updExp;
}

/* ***************************************************
 * 
 * TOP LEVEL METHODS
 *
 * ****************************************************
 */

public QueryParser(String inSqlString, boolean filterMode)
	throws CIMException
{
      // let's make sure that this string is "conditioned"
      // before being parsed
  String conditionedString = conditionString(inSqlString);
  // The tokenizer is built with returnDelims set to true, so every delimiter comes back as a token
  // of its own. This is what lets the parsing methods see periods, commas, parentheses and
  // operators as separate tokens.
  st = new StringTokenizer(conditionedString, delim, true);
  // filterMode must be set before any parse method runs. rowValueConstr, selectList and compOp
  // read it to decide whether qualified names and the case-34 operator are accepted.
  this.filterMode = filterMode;

  try  {
  
      int tokenType = getTokenAndType();
      // A leading "TRACE" token is consumed here and is not part of the statement. The next token
      // is read in its place, so the statement-type checks below see the real first keyword.
      if (token.equals("TRACE"))  {
          tokenType = getTokenAndType();
          traceEntry = true;
          traceExit = true;
          System.err.println("...   QueryParser(): " + inSqlString);
       }  else {
         traceEntry = false;
         traceExit = false;
      }
      // Each statement type is recognised either by its token type or by a case-insensitive match
      // on the token text. stmtType is set only after the sub-parser returns, so it stays 0 when
      // parsing throws.
      if (tokenType == 38 || (token.equalsIgnoreCase("select")) ) {
         selExp = parseSelect();
         stmtType = 1;
      } else if (tokenType == 44 ||  (token.equalsIgnoreCase("insert")) ) {
           insExp = parseInsert();
           stmtType = 2;
       } else  if (tokenType == 43 ||  (token.equalsIgnoreCase("delete")) ) {
           delExp = parseDelete();
           stmtType = 4;
       } else  if (tokenType == 47 || (token.equalsIgnoreCase("update")) ) {
           updExp = parseUpdate();
           stmtType = 3;
      } else {
          // Any other first token, including end of input, rejects the whole statement.
          throw new CIMException("Invalid WQL statement");
       } 
   } catch (CIMException cimEx) {
   	throw cimEx;
   }
}

}
