package kd.cosmic.coding.assistant.servermanager.action.tab.updown;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.StripeTable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

import kd.cosmic.coding.assistant.global.CosmicIcons;
import kd.cosmic.coding.assistant.servermanager.action.ServerManagerStore;
import kd.cosmic.coding.assistant.servermanager.action.SshClientCreator;
import kd.cosmic.coding.assistant.servermanager.action.tab.TabbedComponent;
import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.util.component.RowHeaderTable;
import kd.cosmic.coding.assistant.util.ssh.FileInfo;
import kd.cosmic.coding.assistant.util.ssh.SshClient;
import kd.cosmic.coding.assistant.util.ssh.SshUtil;
import kd.cosmic.coding.assistant.util.thread.SwingThread;

public class UpDownTab extends JBPanel implements TabbedComponent {

    private boolean inited = false;
    private JBTextField txtPath = new JBTextField();
    private JBLabel lblSearchKey = new JBLabel("");
    private JButton btnUp = new JButton("上传");
    private JButton btnDown = new JButton("下载");
    private DefaultTableModel tableModel = new DefaultTableModel() {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private StripeTable table = new StripeTable(tableModel);
    private RowHeaderTable rowHeaderTable;
    private Vector<Vector<Object>> dataVector = new Vector<>();
    private Vector<String> columnIdentifiers = new Vector<>();
    /**
     * Multiple selection is allowed for upload, but only files can be chosen, not folders.
     */
    private FileChooserDescriptor uploadDescriptor = new FileChooserDescriptor(true, false, true, false, false, true);
    private FileChooserDescriptor downloadDescriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();

    public UpDownTab() {
        initGUI();
    }

    private void initGUI() {
        setLayout(new BorderLayout(10, 5));

        JBPanel jp = new JBPanel(new BorderLayout(10, 5));
        jp.add(new JBLabel("当前路径"), BorderLayout.WEST);
        jp.add(txtPath, BorderLayout.CENTER);
        add(jp, BorderLayout.NORTH);


        JBScrollPane sp = new JBScrollPane(table);
        sp.setRowHeaderView(rowHeaderTable = new RowHeaderTable(table));
        add(sp, BorderLayout.CENTER);

        JBPanel jp1 = new JBPanel();
        jp1.add(btnUp);
        jp1.add(btnDown);
        JBPanel wrap = new JBPanel();
        wrap.setLayout(new BorderLayout());
        wrap.add(lblSearchKey, BorderLayout.CENTER);
        wrap.add(jp1, BorderLayout.SOUTH);
        add(wrap, BorderLayout.SOUTH);

        lblSearchKey.setToolTipText("下一个: F3  上一个: shift+F3");
        btnUp.addActionListener(e -> upload());
        btnDown.addActionListener(e -> download());

        txtPath.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    refresh();
                }
            }
        });

        columnIdentifiers.add("名称");
        columnIdentifiers.add("大小");
        columnIdentifiers.add("更新时间");
        columnIdentifiers.add("权限");
        tableModel.setDataVector(dataVector, columnIdentifiers);
        table.getColumnModel().getColumn(0).setCellRenderer(new FileNameCellRenderer());

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() >= 2) {
                    tablePerformAction();
                }
            }
        });

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    btnDown.setEnabled(!getSelectFiles().isEmpty());
                }
            }
        });

        // Enter acts on the selected row (keyReleased below): the table's own Enter would first move to the next row.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ENTER:
                        tablePerformAction();
                        break;
                    case KeyEvent.VK_BACK_SPACE:
                        // Backspace moves to the parent folder: "/a/b" becomes "/a", and "/a"
                        // (slash at index 0) becomes the root "/".
                        String path = SshUtil.formatPath(txtPath.getText());
                        int p = path.lastIndexOf('/');
                        if (p > 0) {
                            path = path.substring(0, p);
                        } else {
                            path = "/";
                        }
                        setCurrentPath(path);
                        break;
                    case KeyEvent.VK_HOME:
                        if (!table.isEmpty()) {
                            selectRow(0);
                        }
                        break;
                    case KeyEvent.VK_END:
                        if (!table.isEmpty()) {
                            selectRow(table.getRowCount() - 1);
                        }
                        break;
                    // Pressing a modifier alone must not touch the search label or keyword;
                    // otherwise Shift+F3 would first reset or extend the search.
                    case KeyEvent.VK_CONTROL:
                    case KeyEvent.VK_SHIFT:
                    case KeyEvent.VK_ALT:
                        break;
                    default:
                        showSearchLabel();
                        if (e.getKeyCode() == KeyEvent.VK_F3) {
                            // F3 repeats the current keyword without extending it, and Shift
                            // reverses the search direction.
                            SwingThread.invokeLater(() -> locateRow(PressedSearchKey.getKey(), !e.isShiftDown()));
                        } else {
                            // Every other key adds to the search keyword, which then selects the
                            // next matching row, starting just after the current selection.
                            PressedSearchKey.onKeyPress(e.getKeyChar(), key ->
                                    SwingThread.invokeLater(() -> locateRow(key, true)));
                        }
                }
            }
        });

        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(tableModel);
        // Size and permission are stored as display strings, so sorting them as text would give a
        // wrong order; only name and update time stay sortable.
        sorter.setSortable(1, false);
        sorter.setSortable(3, false);
        sorter.setStringConverter(new TableStringConverter() {
            @Override
            public String toString(TableModel model, int row, int column) {
                Object value = model.getValueAt(row, column);
                if (column == 0) {
                    // Prefixing "1" for files and "0" for directories makes the name column sort
                    // all directories before files, and only then by name.
                    value = (((FileInfo) value).isFile ? "1" : "0") + value;
                }
                return String.valueOf(value);
            }
        });
        table.setRowSorter(sorter);

        uploadDescriptor.setTitle("上传 - 选择文件");
        PathHistory.setup(txtPath, v -> SwingThread.invokeLater(this::refresh));
        showSearchLabel();
    }

    private void showSearchLabel() {
        SwingThread.invokeLater(() -> {
            String key = PressedSearchKey.getKey();
            if (key.isEmpty()) {
                lblSearchKey.setText("");
            } else {
                lblSearchKey.setText("关键字: " + key);
            }
        });
    }

    private void locateRow(String keyPrefix, boolean forward) {
        if (!keyPrefix.isEmpty()) {
            String lkey = keyPrefix.toLowerCase();
            int total = table.getRowCount();
            // With no selection this is -1, so a forward search starts at row 0 and a backward
            // search scans the whole table from the end.
            int cur = table.getSelectedRow();
            if (forward) {
                for (int i = cur + 1; i < total; i++) {
                    if (matchThenSelect(i, lkey)) return;
                }
                // The forward search wraps to the top and includes the current row, so a lone
                // match is found again rather than reported missing.
                for (int i = 0; i <= cur; i++) {
                    if (matchThenSelect(i, lkey)) return;
                }
            } else {
                for (int i = cur - 1; i >= 0; i--) {
                    if (matchThenSelect(i, lkey)) return;
                }
                // The backward wrap-around stops at the current row, so with a single match the
                // search lands back on the same row.
                for (int i = total - 1; i >= Math.max(cur, 0); i--) {
                    if (matchThenSelect(i, lkey)) return;
                }
            }
        }
    }

    private boolean matchThenSelect(int i, String lkey) {
        // The row index is a view index, so this goes through the sorter; the name column always
        // holds the FileInfo object, not a string.
        FileInfo fi = (FileInfo) table.getValueAt(i, 0);
        if (fi.name.toLowerCase().contains(lkey)) {
            selectRow(i);
            return true;
        }
        return false;
    }

    private void selectRow(int i) {
        table.getSelectionModel().setSelectionInterval(i, i);
        table.scrollRectToVisible(table.getCellRect(i, 0, true));
    }

    private void tablePerformAction() {
        int row = table.getSelectedRow();
        if (row != -1) {
            FileInfo fi = (FileInfo) table.getValueAt(row, 0);
            if (fi.isFile) {
                // Double-clicking or pressing Enter on a file downloads it; on a directory it
                // opens the directory through linkPath, so symlinked folders resolve to their
                // target.
                download(fi);
            } else {
                setCurrentPath(fi.linkPath);
            }
        }
    }

    /**
     * The path is saved only when the tab has been shown; otherwise the field is empty and would
     * overwrite the stored path.
     */
    public void close() {
        if (inited) {
            ServerManagerStore.setUpDownPath(txtPath.getText().trim());
        }
    }

    private static class FileNameCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable tab, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
            Component ret = super.getTableCellRendererComponent(tab, value, isSelected, hasFocus, r, c);
            if (ret instanceof JLabel) {
                JLabel lbl = (JLabel) ret;
                FileInfo fi = (FileInfo) value;
                if (fi.isFile) {
                    int p = fi.name.lastIndexOf('.');
                    if (p != -1) {
                        // The extension keeps its leading dot, e.g. "a.tar.gz" gives ".gz".
                        String ext = fi.name.substring(p);
                        lbl.setIcon(FileTypeIcons.getIcon(ext));
                    } else {
                        lbl.setIcon(AllIcons.FileTypes.Any_type);
                    }
                } else {
                    // An empty name marks the parent-directory entry, shown with an up arrow
                    // instead of a folder.
                    lbl.setIcon(fi.name.isEmpty() ? AllIcons.General.ArrowUp : AllIcons.Nodes.Folder);
                }
            }
            return ret;
        }
    }

    /**
     * The remote listing is loaded lazily the first time the tab is shown, so creating the tab
     * never opens an SSH connection.
     */
    @Override
    public void onSelected() {
        if (!inited) {
            inited = true;
            initData();
        }
    }

    private void initData() {
        String path = ServerManagerStore.getUpDownPath();
        if (path == null || path.length() == 0) {
            path = "/kingdee/nginx-appstatic/store/appstatic/appstore/cosmic/cus";
        }
        // If the default or stored path cannot be checked or is missing, the tab falls back to the
        // root folder instead of showing an error.
        try (SshClient ssh = SshClientCreator.sshClient()) {
            if (!SshUtil.exists(ssh, path)) {
                path = "/";
            }
            setCurrentPath(path);
        } catch (Exception e) {
            setCurrentPath("/");
        }
    }

    private void upload() {
        VirtualFile[] virtualFiles = FileChooser.chooseFiles(uploadDescriptor, null, null);
        if (virtualFiles.length == 0) return;
        File[] files = new File[virtualFiles.length];
        int i = 0;
        for (VirtualFile vf : virtualFiles) {
            files[i++] = new File(vf.getPresentableUrl());
        }
        try {
            String remotePath = txtPath.getText().trim();
            Set<String> remoteExists = new HashSet<>();
            try (SshClient ssh = SshClientCreator.sshClient()) {
                for (File file : files) {
                    // 100L << 20 is 100 × 1,048,576 = 104,857,600 bytes. One oversized file
                    // cancels the whole batch before anything is sent.
                    if (file.length() > 100L << 20) {
                        Messages.showWarningDialog("不支持大文件上传(>100M):" + file.getName(), "上传(" + files.length + ")");
                        return;
                    }
                    if (SshUtil.exists(ssh, remotePath + "/" + file.getName())) {
                        remoteExists.add(file.getName());
                    }
                }
            }
            // The first connection is closed before the dialog opens, so no SSH session stays open
            // while the user decides.
            if (!remoteExists.isEmpty() && Messages.CANCEL == Messages.showOkCancelDialog("将覆盖已存在的" + remoteExists.size() + "个文件，确定继续吗?\n"
                    + remoteExists, "上传提示(" + files.length + ")", "确定", "取消", CosmicIcons.cosmic_icon)) {
                return;
            }
            // A failure partway through the loop leaves the earlier files uploaded; the error
            // dialog reports only the exception message.
            try (SshClient ssh = SshClientCreator.sshClient()) {
                for (File file : files) {
                    ssh.upload(file.getPath(), remotePath);
                }
            }
            RuntimeStat.onUploadFile();
            refresh();
            Messages.showInfoMessage("共上传" + files.length + "个文件。", "上传完毕");
        } catch (Exception ex) {
            Messages.showErrorDialog(ex.getMessage(), "上传错误");
        }
    }

    private void download() {
        List<FileInfo> selectFiles = getSelectFiles();
        if (!selectFiles.isEmpty()) {
            download(selectFiles.toArray(new FileInfo[selectFiles.size()]));
        }
    }

    private void download(FileInfo... fis) {
        for (FileInfo fi : fis) {
            // Size is a display string, so any size shown in gigabytes is refused; this check
            // never sees a byte count.
            if (fi.size.contains("G")) {
                Messages.showWarningDialog("不支持大文件下载: " + fi.name, "下载(" + fis.length + ")");
                return;
            }
        }
        downloadDescriptor.setTitle("下载(" + fis.length + ") - 选择保存目录");
        VirtualFile[] virtualFiles = FileChooser.chooseFiles(downloadDescriptor, null, null);
        if (virtualFiles.length == 0) return;
        try {
            // Only the first chosen folder is used; the descriptor allows selecting just one
            // folder.
            String path = virtualFiles[0].getCanonicalPath();
            Set<String> localExists = new HashSet<>();
            for (FileInfo fi : fis) {
                if (new File(path + "/" + fi.name).exists()) {
                    localExists.add(fi.name);
                }
            }
            if (!localExists.isEmpty() && Messages.CANCEL == Messages.showOkCancelDialog("将覆盖已存在的" + localExists.size() + "个文件，确定继续吗?\n"
                    + localExists, "下载提示(" + fis.length + ")", "确定", "取消", CosmicIcons.cosmic_icon)) {
                return;
            }
            for (FileInfo fi : fis) {
                // Each file opens its own connection, so a failure on one file stops the rest, but
                // files already downloaded stay written.
                try (SshClient ssh = SshClientCreator.sshClient()) {
                    ssh.download(fi.linkPath, path);
                }
            }
            RuntimeStat.onDownloadFile();
            Messages.showInfoMessage("共下载" + fis.length + "个文件。", "下载完毕");
        } catch (Exception ex) {
            Messages.showErrorDialog(ex.getMessage(), "下载错误");
        }
    }

    /**
     * Changing folders clears the type-ahead keyword, so a search never carries over to another
     * listing.
     */
    private void refresh() {
        PressedSearchKey.reset();
        showSearchLabel();
        String path = txtPath.getText().trim();
        // An empty path is not listed; focus returns to the field so the user can type one.
        if (path.isEmpty()) {
            txtPath.requestFocus();
            return;
        }
        SwingThread.invokeLater(() -> {
            try (SshClient ssh = SshClientCreator.sshClient()) {
                List<FileInfo> fileInfos = SshUtil.listFiles(ssh, path);
                // The shared data vector is refilled in place and then the model is notified,
                // because the model was bound to this same vector during setup.
                dataVector.clear();
                for (FileInfo fi : fileInfos) {
                    Vector<Object> row = new Vector<>(5);
                    row.add(fi);
                    row.add(fi.size);
                    row.add(fi.lastModified);
                    row.add(fi.permission);
                    dataVector.add(row);
                }
                tableModel.fireTableDataChanged();
                rowHeaderTable.update();
                // The first row is selected so that keyboard navigation and Enter work straight
                // away after a refresh.
                if (!dataVector.isEmpty()) {
                    table.getSelectionModel().setSelectionInterval(0, 0);
                }
                btnDown.setEnabled(!getSelectFiles().isEmpty());
                table.requestFocus();
                // A path enters the history only after it lists successfully; a failed path is
                // removed so it is not offered again.
                PathHistory.addHistory(path);
            } catch (Exception e) {
                PathHistory.removeHistory(path);
                Messages.showErrorDialog(path + ": " + e.getMessage(), "执行ls错误");
            }
        });
    }

    public List<FileInfo> getSelectFiles() {
        List<FileInfo> ret = new ArrayList<>();
        int[] selectedIndices = table.getSelectionModel().getSelectedIndices();
        for (int i : selectedIndices) {
            // Selection indices are view indices; reading through the table maps them past the
            // sorter. Only regular files are returned, so selecting only directories leaves the
            // download button disabled.
            FileInfo fi = (FileInfo) table.getValueAt(i, 0);
            if (fi.isFile) {
                ret.add(fi);
            }
        }
        return ret;
    }

    /**
     * Every navigation goes through here, so the path field always shows the formatted form before
     * listing.
     */
    private void setCurrentPath(String path) {
        path = SshUtil.formatPath(path);
        txtPath.setText(path);
        refresh();
    }
}
