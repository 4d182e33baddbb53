/*
 * Sets up a project for the Cosmic SDK when it is created and refreshes that setup later.
 * initEnvOnCreate works in a fixed order: it reports the creation, applies the project template,
 * stores MCServerURL in a properties file, and writes the build DTD and build XML into the base
 * directory. It then starts a Git init in the background if the caller asked for one. updateEnv
 * reads the stored MCServerURL and passes the download to MCClient. Its callback links the SDK
 * library, refreshes the project files and reports the outcome to finishedCallback, which also
 * receives false if an exception is caught.
 */
package kd.cosmic.coding.assistant.project.init;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.GitRepositoryInitializer;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.RefreshQueue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.project.init.lib.CosmicLibrary;
import kd.cosmic.coding.assistant.project.init.mc.MCClient;
import kd.cosmic.coding.assistant.project.init.template.ProjectTemplate;
import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.util.ExceptionUtil;
import kd.cosmic.coding.assistant.util.callback.Callback;
import kd.cosmic.coding.assistant.util.callback.CallbackWithMessage;
import kd.cosmic.coding.assistant.util.notification.NotificationUtil;
import kd.cosmic.coding.assistant.util.string.ReplaceUtil;
import kd.cosmic.coding.assistant.util.thread.SwingThread;

import org.jetbrains.annotations.NotNull;

/**
 * 项目初始化
 */
public class ProjectInitializer {

    /**
     * 创建项目，并初始化项目环境
     */
    public static void initEnvOnCreate(com.intellij.openapi.module.Module module, String mcServerURL, boolean initGit) throws IOException {

        // 项目创建上报
        RuntimeStat.onCreateCosmicProject();

        // 初始化项目模板
        ProjectTemplate.init(module, mcServerURL);

        // 配置文件
        createConfigFile(module.getProject(), mcServerURL);

        // 脚本配置文件
        createBuildFile(module.getProject());

        // 初始化GIT库
        if (initGit) {
            // The init task is started only after the template and build files have been written
            // into the base directory.
            initGit(module.getProject());
        }
    }

    /**
     * 初始化Git库
     */
    private static void initGit(Project project) {
        // The task is cancellable (the true argument) and runs through the progress manager, so
        // project creation does not wait for Git.
        ProgressManager.getInstance().run(new Task.Backgroundable(project, "初始化Git库", true) {
            @Override
            public void run(@NotNull ProgressIndicator pi) {
                // refreshAndFind makes the virtual file system register the base directory, so Git
                // gets a VirtualFile for it.
                VirtualFile projectBaseDirectory = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Path.of(project.getBasePath()));
                GitRepositoryInitializer.getInstance().initRepository(project, projectBaseDirectory);
            }
        });
    }

    /**
     * 创建配置文件
     */
    private static void createConfigFile(Project project, String mcServerURL) throws IOException {
        Properties ps = new Properties();
        ps.setProperty("MCServerURL", mcServerURL);
        CosmicUtil.storeConfigFile(project, ps);
    }

    /**
     * 创建打包文件
     */
    private static void createBuildFile(Project project) throws IOException {
        // The DTD is copied byte for byte from the plugin's classpath, replacing any file of the
        // same name in the base path.
        try (InputStream is = ProjectInitializer.class.getResourceAsStream("/cosmic.build.dtd");
             FileOutputStream fos = new FileOutputStream(project.getBasePath() + "/cosmic.build.dtd")) {
            FileUtil.copy(is, fos);
        }
        // The template is read line by line and written back as UTF-8.
        try (InputStream is = ProjectInitializer.class.getResourceAsStream("/cosmic.build.xml");
             BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            // The lines are collected so ReplaceUtil can substitute variables. For example, in a
            // project named demo, a line holding ${projectName} takes the value demo.
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
            // The keys include the ${ } delimiters, so the literal placeholder text in the
            // template is what gets matched.
            Map<String, String> varMap = new HashMap<>();
            varMap.put("${projectName}", project.getName());
            String content = ReplaceUtil.replaceVar(lines, varMap);

            try (FileOutputStream fos = new FileOutputStream(project.getBasePath() + "/cosmic.build.xml")) {
                fos.write(content.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * 更新项目环境
     */
    public static void updateEnv(final Project project, Callback<Boolean> finishedCallback, boolean silenceError) {
        String name = project.getName();

        try {
            // 检查配置文件中的MCServerURL，然后在后台下载并解压本地服务文件
            String mcServerURL = CosmicUtil.getMCServerURL(project);
            // A missing or blank URL only shows a warning and returns, and finishedCallback is not
            // called on this path.
            if (mcServerURL == null || mcServerURL.trim().length() == 0) {
                NotificationUtil.showNotification(project, "", name + "/cosmic.properties: MCServerURL未设置。", NotificationType.WARNING);
                return;
            }

            // silenceError is passed through unchanged. The anonymous callback receives the
            // success flag and a message from the download.
            MCClient.downloadAndUnzipBackground(mcServerURL, project, new CallbackWithMessage<Boolean>() {
                @Override
                public void callback(Boolean back, String msg) {
                    try {

                        // The refresh is queued whether or not the download succeeded, so the file
                        // tree is refreshed even after a failed update.
                        SwingThread.invokeLaterOnWriteThread(() -> {
                            if (back) {
                                // Cosmic SDK依赖
                                CosmicLibrary.createOrUpdateCosmicLibrary(project);

                                NotificationUtil.showNotification(project, "", name + "环境更新完毕", NotificationType.INFORMATION);
                            }

                            // 刷新项目
                            refreshProject(project);
                        });

                    } finally {
                        // Because this is in finally, the caller hears the download result even if
                        // queuing the work throws. A CallbackWithMessage also receives msg.
                        if (finishedCallback != null) {
                            if (finishedCallback instanceof CallbackWithMessage) {
                                ((CallbackWithMessage) finishedCallback).callback(back, msg);
                            } else {
                                finishedCallback.callback(back);
                            }
                        }
                    }
                }
            }, silenceError);

        } catch (Exception e) {
            // This catches failures from reading the URL or starting the download, and shows them
            // on the UI thread.
            SwingThread.invokeLater(() -> {
                NotificationUtil.showNotification(project, "更新环境失败", ExceptionUtil.getException(e, project), NotificationType.ERROR);
            });

            // A failure here reports false, with the exception message for callers that accept
            // one.
            if (finishedCallback != null) {
                if (finishedCallback instanceof CallbackWithMessage) {
                    ((CallbackWithMessage) finishedCallback).callback(false, e.getMessage());
                } else {
                    finishedCallback.callback(false);
                }
            }
        }
    }


    /**
     * 刷新项目目录
     */
    private static void refreshProject(Project project) {
        File moduleFile = new File(project.getBasePath());
        VirtualFile vf = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(moduleFile);
        // This asynchronous, recursive refresh of the base directory has no completion action, so
        // it picks up the files that were unpacked or written.
        RefreshQueue.getInstance().refresh(true, true, null, vf);
    }
}
