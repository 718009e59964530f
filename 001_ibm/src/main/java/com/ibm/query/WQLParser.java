package com.ibm.query;

import com.ibm.cim.CIMException;

/**
 * Parses a WQL SELECT statement and hands out its select list, FROM
 * clause and WHERE clause.
 *
 */

public class WQLParser
{
   SelectExp selExp;

   /**
    * Package-private, so callers get instances only through make.
    */
   WQLParser(SelectExp selExp)
   {
      this.selExp = selExp;
   }

   /**
    * Parses the query; any statement that is not a valid SELECT throws a
    * QueryWqlParsingException.
    */
   public static WQLParser make(String query) throws CIMException
   {
      QueryParser parser;

      try {
         parser = new QueryParser(query, false);
      } catch (QueryWqlParsingException e) {
         throw e;
      } catch (CIMException e) {
         // The reason is the first parameter when there are parameters, else the exception ID.
         throw new QueryWqlParsingException(e.getParams() != null ? String.valueOf(e.getParams()[0]) : e.getID());
      } catch (NumberFormatException e) {
         throw new QueryWqlParsingException("Invalid number: " + e.getMessage());
      }

      // Any statement type other than 1 is rejected, with the whole query in the message.
      if (parser.getStmtType() != 1) {
         throw new QueryWqlParsingException("Only SELECT statements are supported: " + query);
      }
      return new WQLParser(parser.getSelectExp());
   }

   public QueryExp getWhereClause()
   {
      return selExp.getWhereClause();
   }

   public SelectList getSelectList()
   {
      return selExp.getSelectList();
   }

   public FromExp getFromClause()
   {
      return selExp.getFromClause();
   }
}
