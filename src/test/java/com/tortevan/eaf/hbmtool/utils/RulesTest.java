/*
 * Pins the rules that map SQL types to Java classes, find and rewrite named SQL parameters, and
 * turn names into camel or Pascal case. Each test calls static helpers of DatabaseUtils,
 * QueryUtils and StringUtils with fixed input and compares the exact result.
 */
package com.tortevan.eaf.hbmtool.utils;

import static org.junit.Assert.assertEquals;

import java.sql.Types;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;

public class RulesTest {

    @Test
    public void dataTypeToJavaTypeMapsSizesAndDecimals() {
        // The second argument is the size and the third the decimal digits: INTEGER of size 11
        // still gives Integer, while BIGINT gives Long.
        assertEquals("java.lang.Integer", DatabaseUtils.dataTypeToJavaType(Types.INTEGER, 11, 0));
        assertEquals("java.lang.Long", DatabaseUtils.dataTypeToJavaType(Types.BIGINT, 12, 0));
        // NUMERIC of size 10 with no decimals gives Integer, but DECIMAL with 2 decimals gives
        // Double.
        assertEquals("java.lang.Integer", DatabaseUtils.dataTypeToJavaType(Types.NUMERIC, 10, 0));
        assertEquals("java.lang.Double", DatabaseUtils.dataTypeToJavaType(Types.DECIMAL, 10, 2));
        assertEquals("java.lang.Double", DatabaseUtils.dataTypeToJavaType(Types.DOUBLE, 22, 0));
        assertEquals("java.lang.String", DatabaseUtils.dataTypeToJavaType(Types.CLOB, 0, 0));
    }

    @Test
    public void namedParametersKeepTheirOrderAndEndAtSeparators() {
        // Each name appears once, in first-seen order, and a name ends at a closing parenthesis or
        // a comma.
        assertEquals(Arrays.asList("ids", "name"), new LinkedList<String>(QueryUtils.getSqlNamedParameters(
                "select * from t where id in (:ids) and (name = :name, x = :ids)")));
    }

    @Test
    public void runableSqlNullsParametersDropsBlocksAndReturnsNoRows() throws Exception {
        // Each parameter becomes null, a <<...>> block is removed, and the statement is wrapped in
        // a subquery aliased trun with WHERE 1 = 0 so it runs yet returns no rows.
        assertEquals("SELECT * FROM (select a from t where a = null ) trun WHERE 1 = 0",
                QueryUtils.toRunableSQL("select a from t where a = :a <<and b = :b>>"));
        // :idx is replaced as a whole, not as :id followed by x.
        assertEquals("SELECT * FROM (select a from t where a = null or a > null) trun WHERE 1 = 0",
                QueryUtils.toRunableSQL("select a from t where a = :id or a > :idx"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void runableSqlOfEmptySqlThrows() throws Exception {
        QueryUtils.toRunableSQL("");
    }

    @Test
    public void toPascalCaseSplitsWordsAndKeepsMixedCase() {
        assertEquals("UserName", StringUtils.toPascalCase("USER_NAME", true));
        assertEquals("userName", StringUtils.toPascalCase("user_name", false));
        assertEquals("userId", StringUtils.toPascalCase("userId", false));
        // Spaces split words just as underscores do.
        assertEquals("FindUsersByName", StringUtils.toPascalCase("find users by name", true));
    }
}
