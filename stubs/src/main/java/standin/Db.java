/*
 * Stand-in host internals: the store, an H2 database in memory. Tables are made from metadata on
 * first use; QFilters become SQL with every value bound as a parameter.
 */
package standin;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Each read goes through rows, which first makes the tables of every entity, so seed SQL and plain
 * queries always find them. Records come back as DynamicObjects ordered by FID, with timestamps
 * turned into Dates. save merges by FID and gives a record with a null or 0 id a new one from a
 * single sequence that starts at 100000. reset drops everything, and the next call opens a new
 * connection and makes the sequence again.
 */
public final class Db {
    private static Connection connection;
    private static final Set<String> MADE = new HashSet<>();

    private Db() {
    }

    static synchronized Connection conn() {
        try {
            if (connection == null) {
                connection = DriverManager.getConnection("jdbc:h2:mem:standin;DB_CLOSE_DELAY=-1");
                connection.createStatement().execute("CREATE SEQUENCE IF NOT EXISTS SEQ_ID START WITH 100000");
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops every table and value (tests start afresh). */
    public static synchronized void reset() {
        execute("DROP ALL OBJECTS");
        connection = null;
        MADE.clear();
    }

    private static Meta meta(String entity) {
        Meta meta = Meta.of(entity);
        if (meta == null) {
            throw new IllegalArgumentException("no metadata for " + entity);
        }
        ensure(meta);
        return meta;
    }

    static synchronized void ensure(Meta meta) {
        if (!MADE.add(meta.id)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + meta.table + " (FID BIGINT PRIMARY KEY");
        meta.fields.forEach((key, type) -> sql.append(", ").append(meta.column(key)).append(' ').append(sqlType(type)));
        List<String> localized = meta.list("localized");
        StringBuilder localizedSql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + meta.table
                + "_L (FPKID BIGINT PRIMARY KEY, FID BIGINT, FLOCALEID VARCHAR(20)");
        localized.forEach(key -> localizedSql.append(", ").append(meta.column(key)).append(" VARCHAR"));
        execute(sql + ")");
        if (!localized.isEmpty()) {
            execute(localizedSql + ")");
        }
    }

    /** Makes the tables of every entity, so that seed files can fill them. */
    public static void ensureAll() {
        Meta.all().forEach(Db::ensure);
    }

    private static String sqlType(String type) {
        switch (type.contains(":") ? type.substring(0, type.indexOf(':')) : type) {
            case "boolean": return "BOOLEAN";
            case "decimal": return "DECIMAL(23,10)";
            case "date":
            case "datetime": return "TIMESTAMP";
            case "basedata": return "BIGINT";
            default: return "VARCHAR";
        }
    }

    private static void execute(String sql) {
        try (Statement st = conn().createStatement()) {
            st.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    /** Runs a seed file of SQL statements, each ending with ';' at the end of a line. */
    public static void runScript(Path file) throws Exception {
        ensureAll();
        StringBuilder statement = new StringBuilder();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().startsWith("--")) {
                continue;
            }
            statement.append(line).append('\n');
            if (line.trim().endsWith(";")) {
                execute(statement.toString().trim().replaceAll(";$", ""));
                statement.setLength(0);
            }
        }
    }

    public static long newId() {
        return (Long) rows("SELECT NEXT VALUE FOR SEQ_ID").get(0)[0];
    }

    /** Rows of a given SQL text (the stand-in's own reads and the SQL export's given where clauses). */
    public static List<Object[]> rows(String sql, Object... params) {
        ensureAll();
        try (PreparedStatement ps = conn().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            List<Object[]> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    public static DynamicObject load(String entity, Object pk) {
        if (pk == null || pk.toString().isEmpty()) {
            return null;
        }
        List<DynamicObject> rows = select(entity, new QFilter("id", "=", Long.valueOf(pk.toString())).toArray());
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static List<DynamicObject> select(String entity, QFilter[] filters) {
        Meta meta = meta(entity);
        List<Object> params = new ArrayList<>();
        String where = where(meta, filters, params);
        List<Object[]> rows = rows("SELECT * FROM " + meta.table + where + " ORDER BY FID", params.toArray());
        List<String> keys = new ArrayList<>(meta.fields.keySet());
        List<DynamicObject> result = new ArrayList<>();
        for (Object[] row : rows) {
            DynamicObject obj = new DynamicObject(meta.type());
            obj.set("id", row[0]);
            for (int i = 0; i < keys.size(); i++) {
                obj.set(keys.get(i), row[i + 1] instanceof Timestamp ? new Date(((Timestamp) row[i + 1]).getTime()) : row[i + 1]);
            }
            result.add(obj);
        }
        return result;
    }

    public static void save(DynamicObject obj) {
        Meta meta = meta(obj.getDataEntityType().getName());
        if (obj.getPkValue() == null || Long.valueOf(0L).equals(obj.getPkValue())) {
            obj.set("id", newId());
        }
        List<Object> values = new ArrayList<>();
        StringBuilder cols = new StringBuilder("FID");
        values.add(obj.getPkValue());
        for (Map.Entry<String, String> field : meta.fields.entrySet()) {
            cols.append(',').append(meta.column(field.getKey()));
            values.add(toColumn(field.getValue(), obj.getValues().get(field.getKey())));
        }
        update("MERGE INTO " + meta.table + " (" + cols + ") KEY (FID) VALUES (" + "?,".repeat(values.size() - 1) + "?)", values);
        List<String> localized = meta.list("localized");
        if (!localized.isEmpty()) {
            // Localized text is kept for the zh_CN locale only: each save replaces that one row
            // and writes no other language.
            update("DELETE FROM " + meta.table + "_L WHERE FID = ? AND FLOCALEID = 'zh_CN'", List.of(obj.getPkValue()));
            List<Object> localizedValues = new ArrayList<>(List.of(newId(), obj.getPkValue(), "zh_CN"));
            StringBuilder localizedCols = new StringBuilder("FPKID,FID,FLOCALEID");
            for (String key : localized) {
                localizedCols.append(',').append(meta.column(key));
                localizedValues.add(obj.getString(key));
            }
            update("INSERT INTO " + meta.table + "_L (" + localizedCols + ") VALUES (" + "?,".repeat(localizedValues.size() - 1) + "?)", localizedValues);
        }
        Trace.add(null, "saved " + meta.id + " " + obj.getPkValue());
    }

    public static int delete(String entity, QFilter[] filters) {
        Meta meta = meta(entity);
        List<Object> params = new ArrayList<>();
        int n = update("DELETE FROM " + meta.table + where(meta, filters, params), params);
        Trace.add(null, "deleted " + n + " " + meta.id);
        return n;
    }

    private static int update(String sql, List<Object> params) {
        try (PreparedStatement ps = conn().prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    /** A value as its column holds it: a record as its id, a date as a timestamp (cut to the day for date fields). */
    public static Object toColumn(String type, Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || type == null) {
            return value;
        }
        if (type.startsWith("basedata:") || "long".equals(type)) {
            return value.toString().isEmpty() ? null : Long.valueOf(value.toString());
        }
        if ("boolean".equals(type) && !(value instanceof Boolean)) {
            return "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
        }
        if (value instanceof Date) {
            return new Timestamp("date".equals(type) ? day((Date) value).getTime() : ((Date) value).getTime());
        }
        if ("decimal".equals(type) && !value.toString().isEmpty()) {
            return new BigDecimal(value.toString());
        }
        return type.startsWith("combo") || "text".equals(type) ? value.toString() : value;
    }

    public static Date day(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Filters in the array are joined with AND, and each filter adds only its getAnds chain; the
     * or parts that the platform's QFilter can carry are not turned into SQL in this stub.
     */
    private static String where(Meta meta, QFilter[] filters, List<Object> params) {
        List<String> parts = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    parts.add(condition(meta, filter, params));
                }
            }
        }
        return parts.isEmpty() ? "" : " WHERE " + String.join(" AND ", parts);
    }

    private static String condition(Meta meta, QFilter filter, List<Object> params) {
        String property = filter.getProperty();
        String key = property.endsWith(".id") ? property.substring(0, property.length() - 3) : property;
        String column = "1".equals(property) ? "1" : meta.column(key);
        String type = meta.fields.get(key);
        String op = filter.getCP().toLowerCase(Locale.ROOT).trim();
        Object value = filter.getValue();
        String sql;
        if (op.endsWith("null")) {
            sql = column + " " + op.toUpperCase(Locale.ROOT);
        } else if ("in".equals(op)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : List.of(value);
            if (values.isEmpty()) {
                sql = "1=0";
            } else {
                values.forEach(v -> params.add(toColumn(type, v)));
                sql = column + " IN (" + "?,".repeat(values.size() - 1) + "?)";
            }
        } else {
            params.add("1".equals(property) ? value : toColumn(type, value));
            sql = column + " " + ("!=".equals(op) ? "<>" : op.toUpperCase(Locale.ROOT)) + " ?";
        }
        StringBuilder all = new StringBuilder("(" + sql);
        for (QFilter and : filter.getAnds()) {
            all.append(" AND ").append(condition(meta, and, params));
        }
        return all.append(")").toString();
    }
}
