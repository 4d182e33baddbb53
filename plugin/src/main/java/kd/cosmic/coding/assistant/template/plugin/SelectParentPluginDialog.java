/*
 * Modal dialog that lets the user type a class name, filter the parent plugin catalogue by
 * keyword, pick one entry in a read-only table, and generate a Java class from the
 * inherited-plugin template. Each key release in the keyword field rebuilds the rows; key releases
 * in the name field and selection changes re-evaluate whether OK is enabled. Row data lives in
 * dataVector, shared by reference with the table model, so rows change by mutating it and firing a
 * change event. OK normalizes the name, fills template placeholders from the selected entry, and
 * closes only when creation succeeds.
 */
package kd.cosmic.coding.assistant.template.plugin;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.StripeTable;
import com.intellij.psi.PsiDirectory;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import kd.cosmic.coding.assistant.template.CreateJavaFileFromTemplate;
import kd.cosmic.coding.assistant.util.component.RowHeaderTable;
import kd.cosmic.coding.assistant.util.thread.SwingThread;

import org.jetbrains.annotations.Nullable;

/**
 * 选择插件基类
 * 
 **/
public class SelectParentPluginDialog extends DialogWrapper {
	private final Project project;
	private JBTextField txtKey = new JBTextField();
	/**
	 * Cells are not editable, so the table serves only as a selection list.
	 */
	private DefaultTableModel tableModel = new DefaultTableModel() {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private StripeTable table = new StripeTable(tableModel);
	/**
	 * Assigned in createCenterPanel, which super.init() runs before refresh schedules the task
	 * that calls update on it.
	 */
	private RowHeaderTable rowHeaderTable;
	/**
	 * Passed to the model by reference; column 0 holds the ParentPluginInfo itself and column 1
	 * its label.
	 */
	private Vector<Vector<Object>> dataVector = new Vector<>();
	private Vector<String> columnIdentifiers = new Vector<>();
	private JTextField txtClassName = new JTextField();
	private JBLabel lblClsName = new JBLabel();
	private PsiDirectory directory;

	public SelectParentPluginDialog(Project project, PsiDirectory directory) {
		super(true);
		this.project = project;
		this.directory = directory;
		setTitle("新建 继承插件");
		init();
	}

	@Override
	protected void init() {
		// The panels must exist before listeners and the first refresh are attached; OK starts
		// disabled until both a name and a row exist.
		super.init();
		setOKActionEnabled(false);
		columnIdentifiers.add("基类");
		columnIdentifiers.add("说明");
		tableModel.setDataVector(dataVector, columnIdentifiers);

		txtKey.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				refresh();
			}
		});

		txtClassName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				setOKEnabled();
			}
		});

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events while the selection is still adjusting, so the label
				// and OK state update once per settled selection.
				if (!e.getValueIsAdjusting()) {
					setOKEnabled();
					ParentPluginInfo info = getSelectRowValue();
					lblClsName.setText(info == null ? "" : info.name + "  " + info.label);
				}
			}
		});

		refresh();
	}

	private ParentPluginInfo getSelectRowValue() {
		int selectedRow = table.getSelectedRow();
		if (selectedRow != -1) {
			// Casts the first cell back to the catalogue entry that refresh stored there.
			return (ParentPluginInfo) dataVector.get(selectedRow).get(0);
		}
		return null;
	}

	@Override
	protected JComponent createCenterPanel() {
		JBScrollPane sp = new JBScrollPane(table);
		sp.setRowHeaderView(rowHeaderTable = new RowHeaderTable(table));

		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		JPanel myMainPanel = FormBuilder.createFormBuilder()
				.addLabeledComponent(new JBLabel("类名: "), txtClassName, 1, false)
				.addLabeledComponent(new JBLabel("查询关键字: "), txtKey, 1, false)
				.addComponentFillVertically(sp, 1)
				.addComponent(lblClsName)
				.getPanel();
		Dimension dim = new Dimension(600, 600);
		myMainPanel.setPreferredSize(dim);
		myMainPanel.setSize(dim);
		return myMainPanel;
	}

	@Nullable
	@Override
	public JComponent getPreferredFocusedComponent() {
		return txtClassName;
	}

	/**
	 * Reads the trimmed keyword now but rebuilds rows in a later UI task: the list is cleared,
	 * refilled with matching entries in catalogue order, the model and row header are refreshed,
	 * and the first row is selected if any, so OK can enable without a click.
	 */
	private void refresh() {
		String key = txtKey.getText().trim();
		SwingThread.invokeLater(() -> {
			dataVector.clear();
			for (ParentPluginInfo info : ParentPluginInfo.pluginInfos) {
				if (info.match(key)) {
					Vector<Object> row = new Vector<>(5);
					row.add(info);
					row.add(info.label);
					dataVector.add(row);
				}
			}
			tableModel.fireTableDataChanged();
			rowHeaderTable.update();
			if (!dataVector.isEmpty()) {
				table.getSelectionModel().setSelectionInterval(0, 0);
			}
			setOKEnabled();
		});
	}

	private void setOKEnabled() {
		setOKActionEnabled(!txtClassName.getText().trim().isEmpty() && table.getSelectedRow() != -1);
	}

	@Override
	protected void doOKAction() {
		String name = txtClassName.getText().trim();
		// Strips leading dots but keeps at least one character, so "..Foo" becomes "Foo" while "."
		// stays ".".
		while (name.startsWith(".") && name.length() > 1) {
			name = name.substring(1);
		}
		// A typed "Demo.java" becomes "Demo"; the suffix is removed once.
		if (name.endsWith(".java")) {
			name = name.substring(0, name.length() - 5);
		}
		// A blank field trims to "" and only returns focus to the name field.
		if (name.isEmpty()) {
			txtClassName.requestFocus();
			return;
		}
		ParentPluginInfo info = getSelectRowValue();
		if (info == null) {
			Messages.showInfoMessage("请选择插件基类。", "");
			return;
		}
		CreateJavaFileFromTemplate tpl = new CreateJavaFileFromTemplate(project, directory);
		// Keys are the literal ${...} placeholders, mapped to the selected entry's qualified name,
		// simple name and label.
		Map<String, String> varMap = new HashMap<>();
		varMap.put("${PARENT_FULL_NAME}", info.name);
		varMap.put("${PARENT_SIMPLE_NAME}", info.simpleName);
		varMap.put("${DESC}", info.label);
		// On failure the message is shown and the dialog stays open; only the success callback
		// calls super.doOKAction(), which closes it.
		tpl.create(name, "/template/plugin/CreateInheritPlugin.java", e -> {
			Messages.showInfoMessage(e, "");
			txtClassName.requestFocus();
		}, b -> super.doOKAction(), varMap);
	}
}
