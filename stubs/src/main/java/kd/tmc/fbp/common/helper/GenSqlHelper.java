/* Stand-in for the outside treasury library: the iteration number of scripts and script/XML downloads. */
package kd.tmc.fbp.common.helper;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import kd.bos.form.IFormView;
import standin.FormView;
import standin.Settings;

public final class GenSqlHelper {

    private GenSqlHelper() {
    }

    /** The "iteration" setting, 0 when it is not set. */
    public static long getIteration() {
        String value = Settings.get("iteration", null);
        if (value == null || value.isBlank()) {
            return 0L;
        }
        return Long.parseLong(value.trim());
    }

    /** Offers the content to the user as a download with this file name. */
    public static void exportSql(IFormView view, byte[] content, String fileName) {
        ((FormView) view).download(fileName, content);
    }

    /** Downloads name + ".xml": a LongText document with one Row holding the map's "sql" text. */
    public static void exportLongTextXml(IFormView view, Map<String, Object> sqlMap, String name) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<LongText>\n");
        if (sqlMap != null && sqlMap.get("sql") != null) {
            appendRow(xml, sqlMap.get("sql"));
        }
        xml.append("</LongText>\n");
        exportSql(view, xml.toString().getBytes(StandardCharsets.UTF_8), name + ".xml");
    }

    private static void appendRow(StringBuilder xml, Object value) {
        String text = value == null ? "" : String.valueOf(value);
        // a "]]>" inside the text is split over two CDATA sections
        xml.append("  <Row><![CDATA[").append(text.replace("]]>", "]]]]><![CDATA[>")).append("]]></Row>\n");
    }
}
