// Stand-in for IntelliJ IDEA's GitRepositoryInitializer: runs `git init`; null when git is absent.
package com.intellij.openapi;

import com.intellij.openapi.application.IdeEventLog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public interface GitRepositoryInitializer {
    void initRepository(Project project, VirtualFile root);

    static GitRepositoryInitializer getInstance() {
        return Git.AVAILABLE ? (project, root) -> {
            int code = Git.run(new File(root.getPath()), "git", "init");
            IdeEventLog.add("git", "git init " + root.getPath() + (code == 0 ? "" : " failed: " + code));
        } : null;
    }

    final class Git {
        static final boolean AVAILABLE = run(null, "git", "--version") == 0;

        static int run(File dir, String... cmd) {
            try {
                return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
            } catch (Exception e) {
                return -1;
            }
        }
    }
}
