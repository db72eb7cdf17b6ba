/* Host stand-in: the grid of an entry, with cell styles and row colours. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.report.CellStyle;
import kd.bos.form.IFormView;

public class EntryGrid extends Control {
    private List<CellStyle> cellStyles = new ArrayList<>();
    private final Map<Integer, String> rowBackColors = new LinkedHashMap<>();

    public EntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public void setCellStyle(List<CellStyle> styles) {
        this.cellStyles = styles;
        trace("cell styles", styles);
    }

    public void setRowBackcolor(String color, int[] rows) {
        for (int row : rows) {
            rowBackColors.put(row, color);
        }
        trace("row colour " + color, Arrays.toString(rows));
    }

    public List<CellStyle> getCellStyles() {
        return cellStyles;
    }

    public Map<Integer, String> getRowBackColors() {
        return rowBackColors;
    }
}
