/*
 * Parses WQL text with WQLParser.make and applies the parsed select list and WHERE clause to one
 * hand-built IBMTS_Disk instance. Each test builds a new parser. Queries the parser rejects must
 * fail with a CIMException whose XML code is CIM_ERR_INVALID_QUERY.
 */
package com.ibm.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ibm.cim.CIMDateTime;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt64;

import org.junit.Test;

/**
 * The WQL parser's select list, FROM and WHERE clauses, applied to hand-built instances as
 * XMLExecQuery and SVCProvider use them.
 */
public class WQLParserTest {

    /**
     * Returns a new instance on each call, so a select list that hands back its own input can be
     * checked with assertSame. Capacity holds 18446744073709551615, which is 2^64−1 and lies above
     * Long.MAX_VALUE. Label holds the keyword "and" inside a quoted value.
     */
    static CIMInstance disk() {
        CIMInstance ci = new CIMInstance("IBMTS_Disk");
        ci.setProperty("Name", new CIMValue("disk1"));
        ci.setProperty("Size", new CIMValue(new UnsignedInt16(100)));
        ci.setProperty("Online", new CIMValue(Boolean.TRUE));
        ci.setProperty("Capacity", new CIMValue(new UnsignedInt64("18446744073709551615")));
        ci.setProperty("Created", new CIMValue(new CIMDateTime("20050601120000.000000+000")));
        ci.setProperty("Label", new CIMValue("a b and c"));
        return ci;
    }

    /**
     * Adds a fixed SELECT and FROM in front of the text, so each string in the tests is only a
     * WHERE condition. A parse error comes out as a CIMException and fails the calling test.
     */
    static boolean matches(String where) throws CIMException {
        return WQLParser.make("select * from IBMTS_Disk where " + where).getWhereClause().apply(disk());
    }

    @Test
    public void selectListAndFromClause() throws Exception {
        // A query without WHERE still has a WHERE clause, and applying it gives true. A "*" select
        // list returns the very same instance object.
        WQLParser all = WQLParser.make("SELECT * FROM IBMTS_Disk");
        assertEquals("IBMTS_Disk", ((NonJoinExp) all.getFromClause()).getTableName());
        assertEquals(true, all.getWhereClause().apply(disk()));
        CIMInstance ci = disk();
        assertSame(ci, all.getSelectList().apply(ci));

        // A named select list keeps the order of the query text, so Size is element 1. Applying it
        // builds an instance holding only the named properties.
        WQLParser some = WQLParser.make("select Name, Size from IBMTS_Disk where Size > 1");
        assertEquals(2, some.getSelectList().size());
        assertEquals("Size", ((AttributeExp) some.getSelectList().elementAt(1)).getAttributeName());
        CIMInstance part = (CIMInstance) some.getSelectList().apply(disk());
        assertEquals(2, part.getProperties().size());
        assertNotNull(part.getProperty("Name"));
        assertNull(part.getProperty("Online"));
    }

    @Test
    public void whereClauseOnInstance() throws Exception {
        // Each of these must match. They cover both spellings of inequality, a literal on the
        // left, property against property, nested parentheses, LIKE with %, IS NULL on a property
        // the instance lacks, and a datetime compared with a string literal.
        String[] yes = {
            "Name = \"disk1\"", "Name != \"disk2\"", "Name <> \"disk2\"", "Label = \"a b and c\"",
            "Size > 50 and Size <= 100", "Size >= 100 and not Size < 100", "5 < Size", "Label != Name",
            "(Size = 1 or Name = \"disk1\") and Online = true", "Size = 1 or Size = 2 or Size = 100",
            "Capacity > 9223372036854775807", "Size > -5",
            "Name like \"di%1\"", "Name not like \"%2\"",
            "Missing is null", "Name is not null",
            "Created > \"20000101000000.000000+000\"",
        };
        // "Missing = \"\"" must be false even though "Missing is null" is true, so an absent
        // property is not equal to the empty string.
        String[] no = {
            "Name = \"disk2\"", "Name <> \"disk1\"", "not Size = 100", "Online = false",
            "Size < 50 or Size > 100", "Size = 100 and (Online = false or Name = \"x\")",
            "Name like \"%2\"", "Name is null", "Missing = \"\"", "Name = Label",
        };
        // The condition text is the assertion message, so a failure names the condition that
        // broke.
        for (int i = 0; i < yes.length; i++) {
            assertEquals(yes[i], true, matches(yes[i]));
        }
        for (int i = 0; i < no.length; i++) {
            assertEquals(no[i], false, matches(no[i]));
        }
    }

    @Test
    public void emptyStringBeforeAnotherToken() throws Exception {
        // An empty string literal sits directly before ")". The first query is true through Size =
        // 100. The second is false because Label is not empty.
        assertEquals(true, matches("(Size = 100 or Name = \"\")"));
        assertEquals(false, matches("Size = 100 and (Label = \"\")"));
    }

    @Test
    public void rejectedQueriesAreInvalidQueries() {
        // These must all be rejected. 99999999999999999999 is larger than 2^64−1.
        String[] bad = {
            "delete from IBMTS_Disk", "update IBMTS_Disk set Size = 1", "list IBMTS_Disk",
            "select * IBMTS_Disk", "select * from IBMTS_Disk where", "select * from IBMTS_Disk where Name =",
            "select * from IBMTS_Disk where (Size = 1", "select * from IBMTS_Disk where Size = 1 Name",
            "select a.b from IBMTS_Disk", "select * from IBMTS_Disk where Size = 99999999999999999999",
        };
        for (int i = 0; i < bad.length; i++) {
            try {
                WQLParser.make(bad[i]);
                fail(bad[i]);
            } catch (CIMException e) {
                assertEquals(bad[i], CIMException.CIM_ERR_INVALID_QUERY, e.getXmlCode());
            }
        }
    }
}
