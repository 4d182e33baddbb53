// Stand-in for IntelliJ IDEA's JBTable: a plain JTable.
package com.intellij.ui.table;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JBTable extends JTable {
    public JBTable(TableModel model) {
        super(model);
    }

    public boolean isEmpty() {
        return getRowCount() == 0;
    }
}
