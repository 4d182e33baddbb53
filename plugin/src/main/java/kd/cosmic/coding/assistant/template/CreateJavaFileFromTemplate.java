package kd.cosmic.coding.assistant.template;

import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaDirectoryService;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiPackage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.lang.model.SourceVersion;

import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.util.callback.Callback;
import kd.cosmic.coding.assistant.util.string.ReplaceUtil;

/**
 * Writes &lt;name&gt;.java into a directory from a template resource, filling ${PACKAGE_NAME},
 * ${NAME} and the given variables.
 */
public class CreateJavaFileFromTemplate {
    private final Project project;
    private final PsiDirectory directory;

    public CreateJavaFileFromTemplate(Project project, PsiDirectory directory) {
        this.project = project;
        this.directory = directory;
    }

    public void create(String name, String templateResource, Callback<String> onError, Callback<Boolean> onSuccess,
                       Map<String, String> vars) {
        // isName accepts qualified names and rejects keywords, so "Foo" passes while "com.Foo" and
        // "class" are refused.
        if (!SourceVersion.isName(name) || name.contains(".")) {
            onError.callback("无效的类名: " + name);
            return;
        }
        File file = new File(directory.getVirtualFile().getPath(), name + ".java");
        // An existing file is never overwritten.
        if (file.exists()) {
            onError.callback("文件已存在: " + file.getName());
            return;
        }
        try {
            List<String> lines;
            // A missing template resource makes this throw, and the failure is reported through
            // onError.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(
                    getClass().getResourceAsStream(templateResource), StandardCharsets.UTF_8))) {
                lines = br.lines().collect(Collectors.toCollection(ArrayList::new));
            }
            PsiPackage pkg = JavaDirectoryService.getInstance().getPackage(directory);
            String pkgName = pkg == null ? "" : pkg.getQualifiedName();
            if (pkgName.isEmpty()) {
                // default package: no package statement
                lines.removeIf(line -> line.startsWith("package "));
            }
            // Copied, so the caller's map is never modified. Keys are the full placeholder text,
            // including ${ and }.
            Map<String, String> varMap = vars == null ? new HashMap<>() : new HashMap<>(vars);
            // Put after the copy, so these two always win over caller entries with the same keys.
            varMap.put("${PACKAGE_NAME}", pkgName);
            varMap.put("${NAME}", name);
            byte[] content = ReplaceUtil.replaceVar(lines, varMap).getBytes(StandardCharsets.UTF_8);
            WriteAction.run(() -> {
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(content);
                }
                // A synchronous, non-recursive refresh, so the IDE knows the new file before it is
                // opened below.
                directory.getVirtualFile().refresh(false, false);
            });
        } catch (Exception e) {
            onError.callback("创建失败: " + e.getMessage());
            return;
        }
        CosmicUtil.openFileInEditor(project, file.getPath());
        onSuccess.callback(true);
    }
}
