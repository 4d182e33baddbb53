package kd.cosmic.coding.assistant.template;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.impl.file.PsiDirectoryImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.cosmic.coding.assistant.TestIde;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

class CreateJavaFileFromTemplateTest {

    private static CreateJavaFileFromTemplate in(Project p, Path dir) {
        return new CreateJavaFileFromTemplate(p, new PsiDirectoryImpl(p, LocalFileSystem.getInstance().findFileByNioFile(dir)));
    }

    @Test
    void refusesBadNamesAndExistingFilesAndWritesNoPackageLineInDefaultPackage() throws Exception {
        Project p = TestIde.javaProject();
        Path src = Path.of(p.getBasePath(), "src/main/java"), taken = src.resolve("kd/cosmic/demo/Taken.java");
        Files.writeString(taken, "mine");
        List<String> errors = new ArrayList<>();
        // The names cover a leading digit, a dot, a Java keyword and an existing file. The success
        // callback fails the test, so each one must only report an error.
        for (String name : List.of("1bad", "a.b", "class", "Taken")) {
            in(p, taken.getParent()).create(name, "/template/service/CreateService.java", errors::add, b -> fail(name), null);
        }
        assertEquals(List.of("无效的类名: 1bad", "无效的类名: a.b", "无效的类名: class", "文件已存在: Taken.java"), errors);
        // The existing file stays untouched and no other file is written next to it.
        assertEquals("mine", Files.readString(taken));
        try (var files = Files.list(taken.getParent())) {
            assertEquals(1, files.count());
        }

        // src is the source root, so Root lands in the default package. The map fills each
        // template placeholder.
        in(p, src).create("Root", "/template/plugin/CreateInheritPlugin.java", errors::add, b -> {},
                Map.of("${PARENT_FULL_NAME}", "kd.bos.form.plugin.AbstractFormPlugin", "${PARENT_SIMPLE_NAME}", "AbstractFormPlugin", "${DESC}", "动态表单"));
        String text = Files.readString(src.resolve("Root.java"));
        assertFalse(text.contains("package") || text.contains("null") || text.contains("${"), text);
        assertTrue(text.contains("public class Root extends AbstractFormPlugin {"), text);
        // Still 4 errors: creating Root added none.
        assertEquals(4, errors.size());
    }
}
