// Stand-in for IntelliJ IDEA's StripeTable: a table whose unselected rows alternate background colours.
package com.intellij.openapi.ui;

import com.intellij.ui.table.JBTable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class StripeTable extends JBTable {
    private static final Color STRIPE = new Color(0xF2F5F9);

    public StripeTable(TableModel model) {
        super(model);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (!isRowSelected(row)) {
            c.setBackground(row % 2 == 1 ? STRIPE : getBackground());
        }
        return c;
    }
}
