package kd.cosmic.coding.assistant.util.component;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * 行号表格，用于JScrollPane.setRowHeaderView，与主表格共用选择模型
 */
public class RowHeaderTable extends JTable {
    private final JTable table;

    public RowHeaderTable(JTable table) {
        this.table = table;
        // One column of 1-based row numbers. The row count is read live from the main table.
        setModel(new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return table.getRowCount();
            }

            @Override
            public int getColumnCount() {
                return 1;
            }

            @Override
            public Object getValueAt(int row, int column) {
                return row + 1;
            }

            @Override
            public Class<?> getColumnClass(int column) {
                return Integer.class;
            }
        });
        // With a shared selection model, clicking a row number selects that row in the main table,
        // and the reverse.
        setSelectionModel(table.getSelectionModel());
        // Not focusable, so keyboard focus stays on the main table.
        setFocusable(false);
        // 40 px wide. A height of 0 leaves the height to the scroll pane.
        setPreferredScrollableViewportSize(new Dimension(40, 0));
        update();
    }

    /**
     * 主表格数据变化后刷新行数
     */
    public void update() {
        // The row height is copied so each number lines up with its row. Call update after the
        // main table's rows or row height change.
        setRowHeight(table.getRowHeight());
        ((AbstractTableModel) getModel()).fireTableDataChanged();
    }
}
