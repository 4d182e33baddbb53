// Stand-in for IntelliJ IDEA's FileChooser: picks local files or folders with a JFileChooser (empty when cancelled).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.KeyboardFocusManager;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

public class FileChooser {
    /**
     * The project argument is ignored here; IntelliJ uses it to parent the dialog.
     */
    public static VirtualFile[] chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
        JFileChooser fc = new JFileChooser(toSelect == null ? null : toSelect.getPath());
        fc.setDialogTitle(descriptor.getTitle());
        fc.setFileSelectionMode(!descriptor.isChooseFolders() ? JFileChooser.FILES_ONLY
                : descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY);
        fc.setMultiSelectionEnabled(descriptor.isChooseMultiple());
        List<VirtualFile> ret = new ArrayList<>();
        if (fc.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == JFileChooser.APPROVE_OPTION) {
            for (File f : descriptor.isChooseMultiple() ? fc.getSelectedFiles() : new File[]{fc.getSelectedFile()}) {
                VirtualFile vf = LocalFileSystem.getInstance().findFileByIoFile(f);
                if (vf != null) {
                    ret.add(vf);
                }
            }
        }
        return ret.toArray(new VirtualFile[0]);
    }

    public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
        VirtualFile[] files = chooseFiles(descriptor, project, toSelect);
        return files.length == 0 ? null : files[0];
    }
}
