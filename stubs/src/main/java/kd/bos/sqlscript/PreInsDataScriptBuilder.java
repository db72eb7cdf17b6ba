/* Host stand-in: writes the stored rows of a table as INSERT statements (the where text is used as given). */
package kd.bos.sqlscript;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DBRoute;
import standin.Db;

public class PreInsDataScriptBuilder {
    public Map<String, Object> genInsertSQLScript(DBRoute route, String table, String selectFields, String where,
                                                  String orderBy, Object extra) {
        List<Object[]> rows = Db.rows("SELECT " + selectFields + " FROM " + table + " WHERE " + where
                + (orderBy == null ? "" : " ORDER BY " + orderBy));
        StringBuilder sql = new StringBuilder();
        for (Object[] row : rows) {
            sql.append("INSERT INTO ").append(table).append(" (").append(selectFields).append(") VALUES (");
            for (int i = 0; i < row.length; i++) {
                sql.append(i == 0 ? "" : ",").append(literal(row[i]));
            }
            sql.append(");\r\n");
        }
        Map<String, Object> result = new HashMap<>();
        result.put("sql", sql.toString());
        return result;
    }

    private static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "'1'" : "'0'";
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
