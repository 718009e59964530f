/*
 * Splits a query clause into tokens with a StringTokenizer and classifies each one as punctuation,
 * keyword, variable, number or quoted string, using the integer codes declared here. Callers drive
 * it through getTokenAndType, which keeps the current token, the one before it and a one-slot
 * pushback filled by retToken. The st field must be assigned before the first read, since getToken
 * uses it directly. Relational operator codes come with a negation table and short text codes for
 * output.
 */
package com.ibm.query;

import java.util.StringTokenizer;

abstract class QueryTokenizer {
  public static boolean traceEntry = false;
  public static boolean traceExit = false;

  String clause;
  String nxtTk = null;
  boolean nxtIsString = false;
  StringTokenizer st = null;
  String delim = new String(" !\"()*+,-.<=>/");
  boolean isString = false;
  String token = " ";
  String prevToken = null;
  int tokenTv = 0;

  static int tkEos = 0;
  static int tkOpenParent = 1;
  static int tkCloseParent = 2;
  static int tkSlash = 3;
  static int tkAst = 4;
  static int tkPeriod = 5;
  static int tkComma = 6;
  static int tkPlus = 7;
  static int tkMinus = 8;
  static final int tkEquals = 9;
  static final int tkVar = 10;
  static final int tkNum = 11;
  static final int tkStr = 12;
  static final int tkGrt = 13;
  static final int tkLwt = 14;
  static final int tkNot = 15;
  static final int tkIdent = 16;
  static final int tkBool = 17;
  static final int tkRef = 18;

  static final int tvFalse = 32;
  static final int tvFrom = 33;
  static final int tvIsa = 34;
  static final int tvIs = 35;
  static final int tvNot = 36;
  static final int tvNull = 37;
  static final int tvSelect = 38;
  static final int tvTrue = 39;
  static final int tvWhere = 40;
  static final int tvAnd = 41;
  static final int tvOr = 42;
  static final int tvDelete = 43;
  static final int tvInsert = 44;
  static final int tvInto = 45;
  static final int tvSet = 46;
  static final int tvUpdate = 47;
  static final int tvValues = 48;
  static final int tvBetween = 49;
  static final int tvIn = 50;
  static final int tvLike = 51;

  /**
   * The trailing null ends the search loop in getType; keyWordsTk is parallel, so entry i of both
   * arrays must describe the same word.
   */
  static String[] keyWords = { "and", "delete", "false", "from", "insert",
    "into", "is", "isa", "like", "not", "null", "or", "set", "select", "true",
    "update", "values", "where", null };

  static int[] keyWordsTk = { tvAnd, tvDelete, tvFalse, tvFrom, tvInsert,
    tvInto, tvIs, tvIsa, tvLike, tvNot, tvNull, tvOr, tvSet, tvSelect, tvTrue,
    tvUpdate, tvValues, tvWhere };

  // relational operator codes; negOps maps each operator to its negation

  static final int toFirst = 65;
  static final int toEquals = 65;
  static final int toNotEquals = 66;
  static final int toLessThan = 67;
  static final int toGreaterThanOrEquals = 68;
  static final int toGreaterThan = 69;
  static final int toLessThanOrEquals = 70;
  static final int toIsa = 71;
  static final int toNotIsa = 72;
  static final int toIs = 73;
  static final int toNotIs = 74;
  static final int toLike = 75;
  static final int toNotLike = 76;
  /**
   * Indexed by operator code minus toFirst; for example toLessThan (67) gives index 2, whose entry
   * is toGreaterThanOrEquals.
   */
  static int[] negOps = { toNotEquals, toEquals, toGreaterThanOrEquals,
    toLessThan, toLessThanOrEquals, toGreaterThan, toNotIsa, toIsa, toNotIs,
    toIs, toNotLike, toLike };

  /**
   * A pushed-back token is returned first, with its string flag restored; otherwise the next token
   * that is not a single space is returned, or null when input runs out.
   */
  String getToken() {
    String ret = null;
    prevToken = token;
    if (nxtTk != null) {
      isString = nxtIsString;
      ret = nxtTk;
      nxtTk = null;
      return ret;
    }

    isString = false;
    while (st.hasMoreTokens()) {
      String tok = st.nextToken(delim);
      if (tok.equals(" ")) {
        continue;
      }

      // A quote switches the delimiter set to the quote alone so the literal's contents, spaces
      // included, come back as one token.
      if (tok.charAt(0) == '"') {
        tok = st.nextToken("\"");
        // Getting the quote again means nothing lay between the quotes, so the token becomes the
        // empty string.
        if (tok.charAt(0) == '"') {
          tok = ""; // null string
        } else if (st.hasMoreTokens()) {
          // One further token, normally the closing quote, is read and discarded; this also
          // restores the normal delimiter set.
          st.nextToken(delim);
        }
        isString = true;
      }
      ret = tok;
      break;
    }

    return ret;
  }

  /**
   * The initial token of " " lets the first call proceed; the first end of input yields tkEos, and
   * every later call returns -1 because token is then null.
   */
  int getTokenAndType() {
    if (token == null) {
      return -1;
    }

    token = getToken();
    if (token != null) {
      tokenTv = getType(token);
    } else {
      tokenTv = tkEos;
    }

    return tokenTv;
  }

  /**
   * Only one token can be pushed back, and token steps back just one place to prevToken; a second
   * push before a read ends the process with status 5.
   */
  void retToken()
  {
    if (nxtTk != null) {
      System.err.println("--- retToken(): overflow");
      System.exit(5);
    }
    nxtTk = token;
    nxtIsString = isString;
    token = prevToken;
  }

  int getType(String token) {
    int typValue = -1;

    // Checked first so a quoted word such as "and" stays a string, and so an empty literal never
    // reaches charAt(0).
    if (isString) {
      return tkStr;
    }

    int tokLen = token.length();
    char firstChar = token.charAt(0);
    if (tokLen == 1) {
      switch (firstChar) {
      case '=':
        return tkEquals;
      case '.':
        return tkPeriod;
      case '-':
        return tkMinus;
      case '+':
        return tkPlus;
      case '/':
        return tkSlash;
      case '*':
        return tkAst;
      case '(':
        return tkOpenParent;
      case ')':
        return tkCloseParent;
      case ',':
        return tkComma;
      case '<':
        return tkLwt;
      case '>':
        return tkGrt;
      case '!':
        return tkNot;
      }
    }

    if (Character.isLetter(firstChar)) {
      for (int cnt = 0; keyWords[cnt] != null; ++cnt) {
        if (token.equalsIgnoreCase(keyWords[cnt])) {
          typValue = keyWordsTk[cnt];
          return typValue;
        }
      }
      return tkVar;
    }
    if (Character.isDigit(firstChar)) {
      return tkNum;
    }

    return typValue;
  }

  /**
   * Each backslash is removed and the character after it is kept without being rescanned. For
   * example, a, backslash, backslash, b becomes a, backslash, b.
   */
  String conditionString(String token) {
    char[] tb = token.toCharArray();
    int len = tb.length;
    int ix = 0;

    while (ix < len) {
      if (tb[ix] == '\\') {
        System.arraycopy(tb, ix + 1, tb, ix, (len - 1) - ix);
        --len;
      }
      ++ix;
    }

    return new String(tb, 0, len);

  }

  /**
   * toIs and toNotIs have no case, so they return "??".
   */
  public static String getRelCode(int condition) {
    switch (condition) {
    case toEquals:
      return "EQ";
    case toNotEquals:
      return "NEQ";
    case toLessThan:
      return "LT";
    case toGreaterThanOrEquals:
      return "GTE";
    case toLessThanOrEquals:
      return "LTE";
    case toGreaterThan:
      return "GT";
    case toIsa:
      return "ISA";
    case toNotIsa:
      return "NISA";
    case toLike:
      return "LIKE";
    case toNotLike:
      return "NLIKE";
    default:
      return "??";
    }
  }
}
