package kd.cosmic.coding.assistant.util.zip;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kd.cosmic.coding.assistant.setting.AppSettingsState;

public class Unzipper {
    /**
     * 解压zip到destDir，文件名按设置的字符集解码，拒绝解压到destDir之外的条目
     */
    public static void unzip(String zip, String destDir, ProgressIndicator indicator, Project project) throws IOException {
        File dest = new File(destDir).getCanonicalFile();
        // The trailing separator stops a sibling folder from passing the prefix test. With dest
        // "/tmp/out", an entry resolving to "/tmp/outx/a" starts with "/tmp/out" but not with
        // "/tmp/out/".
        String base = dest.getPath().endsWith(File.separator) ? dest.getPath() : dest.getPath() + File.separator;
        Charset charset = Charset.forName(AppSettingsState.getInstance().unzipperCharset);
        try (ZipFile zipFile = new ZipFile(new File(zip), charset)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dest, entry.getName());
                // The check runs on the canonical path, after ".." and links resolve and before
                // anything is written. An entry resolving to dest itself also fails.
                if (!file.getCanonicalPath().startsWith(base)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (indicator != null) {
                    indicator.checkCanceled();
                    indicator.setText2(entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made here because an archive need not list them as entries.
                file.getParentFile().mkdirs();
                try (InputStream is = zipFile.getInputStream(entry)) {
                    Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
