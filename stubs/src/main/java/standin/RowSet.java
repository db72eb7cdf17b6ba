/*
 * Stand-in host internals: the in-memory DataSet. filter() understands "a op b" conditions joined by
 * AND or OR (a name, a quoted text, a number or a named parameter on each side); addField() a
 * simple CASE expression. Each row set counts as open until closed, so a test can see one left open.
 */
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;

public class RowSet implements DataSet {
    private static final Pattern CONDITION = Pattern.compile("\\s*(\\S+?)\\s*(!=|<>|>=|<=|=|>|<)\\s*(\\S+)\\s*");
    private static final Pattern WHEN = Pattern.compile("when\\s+'([^']*)'\\s+then\\s+'([^']*)'", Pattern.CASE_INSENSITIVE);
    private final List<Map<String, Object>> rows;
    private static int open;
    private int position;
    private boolean closed;

    public RowSet(List<Map<String, Object>> rows) {
        this.rows = rows;
        open++;
    }

    /** How many row sets are made and not yet closed. */
    public static int open() {
        return open;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            open--;
        }
    }

    /** The records as rows of the listed fields (dotted paths read through references). */
    public static RowSet of(List<DynamicObject> records, String fields) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject record : records) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : fields.split(",")) {
                Object value = record.get(field.trim());
                row.put(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            rows.add(row);
        }
        return new RowSet(rows);
    }

    @Override
    public RowMeta getRowMeta() {
        String[] names = rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]);
        return () -> names;
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        return new MapRow(rows.get(position++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    private List<Map<String, Object>> rest() {
        List<Map<String, Object>> rest = new ArrayList<>(rows.subList(position, rows.size()));
        position = rows.size();
        return rest;
    }

    @Override
    public DataSet filter(String expr) {
        return filter(expr, Map.of());
    }

    @Override
    public DataSet filter(String expr, Map<String, Object> params) {
        List<Map<String, Object>> kept = new ArrayList<>();
        for (Map<String, Object> row : rest()) {
            boolean any = false;
            for (String alternative : expr.split("(?i)\\s+or\\s+")) {
                boolean all = true;
                for (String part : alternative.split("(?i)\\s+and\\s+")) {
                    all &= test(part, row, params);
                }
                any |= all;
            }
            if (any) {
                kept.add(row);
            }
        }
        return new RowSet(kept);
    }

    private static boolean test(String condition, Map<String, Object> row, Map<String, Object> params) {
        Matcher m = CONDITION.matcher(condition);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported condition: " + condition);
        }
        Object left = operand(m.group(1), row, params);
        Object right = operand(m.group(3), row, params);
        if (left == null || right == null) {
            return false;
        }
        int cmp = left instanceof Number && right instanceof Number
                ? new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()))
                : left.toString().compareTo(right.toString());
        switch (m.group(2)) {
            case "=": return cmp == 0;
            case ">": return cmp > 0;
            case "<": return cmp < 0;
            case ">=": return cmp >= 0;
            case "<=": return cmp <= 0;
            default: return cmp != 0;
        }
    }

    private static Object operand(String token, Map<String, Object> row, Map<String, Object> params) {
        if (token.startsWith("'")) {
            return token.substring(1, token.length() - 1);
        }
        if (row.containsKey(token)) {
            return row.get(token);
        }
        if (params.containsKey(token)) {
            return params.get(token);
        }
        return new BigDecimal(token);
    }

    @Override
    public DataSet select(String fields) {
        List<Map<String, Object>> projected = new ArrayList<>();
        for (Map<String, Object> row : rest()) {
            Map<String, Object> p = new LinkedHashMap<>();
            for (String field : fields.split(",")) {
                p.put(field.trim(), row.get(field.trim()));
            }
            projected.add(p);
        }
        return new RowSet(projected);
    }

    @Override
    public DataSet addField(String expr, String alias) {
        Matcher subject = Pattern.compile("(?i)case\\s+(\\w+)").matcher(expr);
        if (!subject.find()) {
            throw new IllegalArgumentException("unsupported expression: " + expr);
        }
        Map<String, String> cases = new LinkedHashMap<>();
        Matcher when = WHEN.matcher(expr);
        while (when.find()) {
            cases.put(when.group(1), when.group(2));
        }
        List<Map<String, Object>> added = new ArrayList<>();
        for (Map<String, Object> row : rest()) {
            Map<String, Object> a = new LinkedHashMap<>(row);
            a.put(alias, cases.get(String.valueOf(row.get(subject.group(1)))));
            added.add(a);
        }
        return new RowSet(added);
    }

    private static final class MapRow implements Row {
        private final Map<String, Object> values;

        MapRow(Map<String, Object> values) {
            this.values = values;
        }

        @Override
        public Object get(String field) {
            return values.get(field);
        }

        @Override
        public String getString(String field) {
            Object v = values.get(field);
            return v == null ? null : v.toString();
        }

        @Override
        public Long getLong(String field) {
            Object v = values.get(field);
            return v == null ? null : Long.valueOf(v.toString());
        }

        @Override
        public BigDecimal getBigDecimal(String field) {
            Object v = values.get(field);
            return v == null ? null : new BigDecimal(v.toString());
        }
    }
}
