/*
 * Updates a project's local server environment from a remote server. It picks an update scheme by
 * whether update.json can be opened, then downloads small descriptor files with short timeouts and
 * compares them with the copies kept from the last run (the .last files). Only the web and jar
 * packages flagged by that comparison are downloaded and unpacked. The JSON scheme finds jar zips
 * through XML lists holding <zip> tags, while the MD5 scheme fetches two whole archives. Every
 * transfer goes through the six-argument download helper, which applies the project's settings for
 * local zips, overwriting and clearing zips.
 */
package kd.cosmic.coding.assistant.project.init.mc;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.intellij.util.io.HttpRequests;
import com.intellij.util.io.RequestBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.util.ExceptionUtil;
import kd.cosmic.coding.assistant.util.FileUtils;
import kd.cosmic.coding.assistant.util.callback.Callback;
import kd.cosmic.coding.assistant.util.callback.CallbackWithMessage;
import kd.cosmic.coding.assistant.util.notification.NotificationUtil;
import kd.cosmic.coding.assistant.util.zip.Unzipper;

import org.jetbrains.annotations.NotNull;

public class MCClient {
    /**
     * Runs the update as a cancellable modal task. The inner downloadAndUnzip reports to the
     * callback before rethrowing, so the callback fires on failure even when silenceError hides
     * the notification.
     */
    public static void downloadAndUnzipBackground(String mcServerURL, Project project, Callback<Boolean> callback, boolean silenceError) {
        final String title = "正在更新" + project.getName() + "环境";
        ProgressManager.getInstance().run(new Task.Modal(project, title, true) {
            @Override
            public void run(@NotNull ProgressIndicator pi) {
                try {
                    // Switches to determinate mode so the fractions set by the update steps show
                    // as a progress bar.
                    pi.setIndeterminate(false);
                    downloadAndUnzip(mcServerURL, project, pi, callback);
                } catch (Exception e) {
                    // A cancel surfaces as ProcessCanceledException and gets a fixed cancellation
                    // message instead of the exception text.
                    String msg = (e instanceof ProcessCanceledException ? "更新操作已取消" : ExceptionUtil.getException(e, project));
                    if (!silenceError) {
                        NotificationUtil.showNotification(project, "更新" + project.getName() + "环境失败",
                                msg, NotificationType.ERROR);
                    }
                }
            }
        });
    }

    //region 判断是否有更新
    private static boolean equalsJsonFile(File f1, File f2) throws IOException {
        // A missing file counts as different, so having no update.json.last yet reports an update.
        if (!f1.exists() || !f2.exists()) {
            return false;
        }
        String s1 = FileUtils.readString(f1);
        String s2 = FileUtils.readString(f2);
        return s1.equals(s2);
    }

    /**
     * Checks for an update without unpacking anything. It downloads update.json with the fast
     * 2-second timeouts and compares it byte for byte with update.json.last. If that download
     * throws IOException, it falls back to comparing the cosmic and webapp MD5 values in
     * update.md5 and update.md5.last. A blank or null server URL means no update.
     */
    public static boolean hasUpdate(Project project) throws IOException {
        String mcServerURL = CosmicUtil.getMCServerURL(project);
        if (mcServerURL != null && mcServerURL.trim().length() != 0) {
            mcServerURL = normalizeURL(mcServerURL);
            String localPath = CosmicUtil.getLocalServerPath(project.getBasePath());
            File output = new File(localPath);
            Url jsonUrl = Urls.newFromEncoded(mcServerURL + "/update.json");
            try {
                downloadAndUnzip(jsonUrl.toString(), output, null, false, true, project);
                return !equalsJsonFile(new File(localPath + "/update.json"),
                        new File(localPath + "/update.json.last"));
            } catch (IOException e) {
                Url md5Url = Urls.newFromEncoded(mcServerURL + "/update.md5");
                downloadAndUnzip(md5Url.toString(), output, null, false, true, project);
                UpdateMD5 newEnv = new UpdateMD5(localPath + "/update.md5");
                UpdateMD5 lastEnv = new UpdateMD5(localPath + "/update.md5.last");
                boolean updateLib = !newEnv.getCosmicMD5().equals(lastEnv.getCosmicMD5());
                boolean updateWebapp = !newEnv.getWebappMD5().equals(lastEnv.getWebappMD5());
                return updateLib || updateWebapp;
            }
        }
        return false;
    }
    //endregion

    private static boolean isUpdateWithJson(String mcServerURL) {
        // Only probes whether the URL can be opened; the stream is closed at once. Any exception,
        // including a 404 or a network error, selects the MD5 scheme.
        Url jsonUrl = Urls.newFromEncoded(mcServerURL + "/update.json");
        try (InputStream inputStream = new URL(jsonUrl.toExternalForm()).openStream()) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //region 开始更新
    private static void downloadAndUnzip(String mcServerURL, Project project, ProgressIndicator indicator, Callback<Boolean> callback) throws Exception {
        try {
            // Picks the scheme, records the success statistic and reports true to the callback
            // only if the whole update finished without throwing.
            if (isUpdateWithJson(mcServerURL)) {
                downloadAndUnzipByJson(mcServerURL, project, indicator, callback);
            } else {
                downloadAndUnzipByMD5(mcServerURL, project, indicator, callback);
            }
            RuntimeStat.onUpdateCosmicEnvSuccess();
            if (callback != null) {
                callback.callback(true);
            }
        } catch (Exception e) {
            if (callback != null) {
                if (callback instanceof CallbackWithMessage) {
                    String msg = (e instanceof ProcessCanceledException ? "更新操作已取消" : ExceptionUtil.getException(e, project));
                    ((CallbackWithMessage) callback).callback(false, msg);
                } else {
                    callback.callback(false);
                }
            }
            // Rethrows so the background task can still show its error notification after the
            // callback has been told.
            throw e;
        }
    }

    /**
     * Updates in stages that the progress fraction tracks: the descriptor up to 0.2, webapp zips
     * to 0.3, XML lib lists to 0.4, jar zips up to 0.9. update.json is copied to update.json.last
     * only at the end, so a failed run compares against the old file next time.
     */
    private static void downloadAndUnzipByJson(String mcServerURL, Project project, ProgressIndicator indicator, Callback<Boolean> callback) throws Exception {
        String localPath = CosmicUtil.getLocalServerPath(project.getBasePath());
        File outputRootDir = new File(localPath);
        mcServerURL = normalizeURL(mcServerURL);
        Url jsonUrl = Urls.newFromEncoded(mcServerURL + "/update.json");
        String urlPrefix = mcServerURL.toLowerCase();
        int slashIndex = urlPrefix.substring("https://".length()).indexOf('/');
        if (slashIndex != -1) {
            urlPrefix = urlPrefix.substring(0, slashIndex + "https://".length());
        }
        //region 读取和解析update.json
        indicator.setText("下载与校验MD5...");
        indicator.setFraction(0.1D);
        downloadAndUnzip(jsonUrl.toString(), outputRootDir, indicator, false, true, project);
        UpdateJson newEnv = new UpdateJson(localPath + "/update.json");
        UpdateJson lastEnv = new UpdateJson(localPath + "/update.json.last");
        lastEnv.saveOnUpdated(newEnv);
        indicator.setFraction(0.2D);
        //endregion

        //region 检查和开始更新webapp
        Map<String, UpdateJson.ZipItem> newWebZipItemMap = newEnv.getWebZipItemMap();
        int total = newWebZipItemMap.size(), cur = 0;
        for (Map.Entry<String, UpdateJson.ZipItem> entry : newWebZipItemMap.entrySet()) {
            UpdateJson.ZipItem newItem = entry.getValue();
            // Each item's record is saved right after its own download. Items finished before a
            // failure or cancel have therefore already been passed to saveOnUpdated.
            if (lastEnv.shouldUpdateZipItem(newItem)) {
                ++cur;
                String url = urlPrefix + newItem.path;
                indicator.setText("更新webapp(" + cur + "/" + total + "): " + newItem.name + "...");
                downloadAndUnzip(url, new File(newItem.getDownloadOutPath(localPath)), indicator, true, false, project);
                lastEnv.saveOnUpdated(newItem);
            }
        }
        indicator.setFraction(0.3D);
        //endregion

        //region appstore配置文件下载与解析
        String[][] libs = new String[][]{newEnv.getBizLibs(), newEnv.getBosLibs(), newEnv.getTrdLibs()};
        String[] xmlPaths = new String[]{newEnv.getJarPathRoot() + "/biz", newEnv.getJarPathRoot() + "/bos", newEnv.getJarPathRoot() + "/trd"};
        Map<String, UpdateJson.ZipItem>[] maps = new Map[]{newEnv.getBizZipItemMap(), newEnv.getBosZipItemMap(), newEnv.getTrdZipItemMap()};
        int libIndex = 0;
        List<UpdateJson.ZipItem> includeZips = new ArrayList<>();
        total = 0;
        for (String[] lib : libs) {
            total += lib.length;
        }
        cur = 0;
        for (String[] lib : libs) {
            Map<String, UpdateJson.ZipItem> map = maps[libIndex];
            String jarPathRoot = xmlPaths[libIndex++];
            for (String xml : lib) {
                ++cur;
                // bos-qing has no XML list to fetch; its three zips are added by name directly.
                if ("bos-qing".equals(xml)) {
                    includeZips.add(map.get("bos-qing.zip"));
                    includeZips.add(map.get("bos-qing-web.zip"));
                    includeZips.add(map.get("bos-qing-trd.zip"));
                    continue;
                }
                String url = urlPrefix + jarPathRoot + "/" + xml;
                indicator.setText("获取app lib配置(" + cur + "/" + total + "): " + xml + "...");
                // The XML is saved in the root directory, where resolveInside checks that its name
                // cannot escape it. The finally block deletes the XML even when reading it fails.
                Path downloadFilePath = resolveInside(outputRootDir, xml).toPath();
                downloadAndUnzip(url, outputRootDir, indicator, false, true, project);
                try {
                    String content = FileUtils.readString(downloadFilePath.toFile());
                    Matcher matcher = zipPattern.matcher(content);
                    for (int start = 0; matcher.find(start); start = matcher.end()) {
                        // For example, a tag holding " Foo-Lib " yields "foo-lib.zip". A name
                        // missing from the map adds null, which the filter below drops.
                        String zipName = matcher.group(1).trim().toLowerCase() + ".zip";
                        includeZips.add(map.get(zipName));
                    }
                } finally {
                    downloadFilePath.toFile().delete();//删除临时下载文件
                }
            }
        }
        // Custom zips are always candidates; like the others, they are filtered by
        // shouldUpdateZipItem.
        includeZips.addAll(newEnv.getCusZipItemMap().values());
        List<UpdateJson.ZipItem> updateZipItems = new ArrayList<>(includeZips.size());
        for (UpdateJson.ZipItem zipItem : includeZips) {
            if (zipItem != null && lastEnv.shouldUpdateZipItem(zipItem)) {
                updateZipItems.add(zipItem);
            }
        }
        //endregion

        //region 更新jar包
        total = updateZipItems.size();
        cur = 0;
        indicator.setFraction(0.4D);
        // This splits 0.5 into n+1 steps so the jar loop ends below 0.9. With 4 items the step is
        // 0.1, giving 0.5, 0.6, 0.7 and 0.8.
        double step = 0.5D / (updateZipItems.size() + 1);
        boolean clearZipFiles = CosmicUtil.isClearDownloadZipFiles(project);
        for (UpdateJson.ZipItem zipItem : updateZipItems) {
            ++cur;
            indicator.setFraction(indicator.getFraction() + step);
            String url = urlPrefix + zipItem.path;
            indicator.setText("更新jar包(" + cur + "/" + total + "): " + zipItem.name + "...");
            File file = new File(zipItem.getDownloadOutPath(localPath));
            downloadAndUnzip(url, file, indicator, true, false, project);
            clearNonJarFile(file.getCanonicalPath(), clearZipFiles);
            lastEnv.saveOnUpdated(zipItem);
        }
        //endregion

        indicator.setFraction(0.9D);
        indicator.setText("更新完毕");
        //更新lastJson文件，供下次进行文件更新操作。
        Path dist = Path.of(localPath + "/update.json.last");
        // The old file is deleted first because Files.copy without a replace option fails when the
        // target exists.
        dist.toFile().delete();
        Files.copy(Path.of(localPath + "/update.json"), dist);
        indicator.setFraction(1.0D);
    }

    /**
     * Updates the lib and webapp parts independently, each only when its MD5 in update.md5 differs
     * from update.md5.last.
     */
    private static void downloadAndUnzipByMD5(String mcServerURL, Project project, ProgressIndicator indicator, Callback<Boolean> callback) throws Exception {
        String localPath = CosmicUtil.getLocalServerPath(project.getBasePath());
        File outputRootDir = new File(localPath);
        mcServerURL = normalizeURL(mcServerURL);
        Url md5Url = Urls.newFromEncoded(mcServerURL + "/update.md5");
        Url cosmicUrl = Urls.newFromEncoded(mcServerURL + "/cosmic.zip");
        Url webappUrl = Urls.newFromEncoded(mcServerURL + "/webapp.zip");
        //检查是否有更新
        indicator.setText("下载与校验MD5...");
        indicator.setFraction(0.1D);
        downloadAndUnzip(md5Url.toString(), outputRootDir, indicator, false, true, project);
        UpdateMD5 newMd5 = new UpdateMD5(localPath + "/update.md5");
        UpdateMD5 lastMd5 = new UpdateMD5(localPath + "/update.md5.last");
        boolean updateLib = !newMd5.getCosmicMD5().equals(lastMd5.getCosmicMD5());
        boolean updateWebapp = !newMd5.getWebappMD5().equals(lastMd5.getWebappMD5());
        //开始更新lib
        if (updateLib) {
            indicator.setText("下载cosmic.zip: " + cosmicUrl + "...");
            indicator.setFraction(0.4D);
            downloadAndUnzip(cosmicUrl.toString(), new File(localPath + "/cosmic"), indicator, true, false, project);
            String cosmicLibPath = localPath + "/cosmic";
            indicator.setText("解压lib zip: " + cosmicLibPath + "...");
            indicator.setFraction(0.6D);
            // At the root every zip is unpacked; subfolders then follow their XML lists.
            unzipLibsRecursive(cosmicLibPath, indicator, true, project);
            boolean clearZipFiles = CosmicUtil.isClearDownloadZipFiles(project);
            clearNonJarFile(cosmicLibPath, clearZipFiles);//删除非jar包文件，按设置保留zip文件
            // The cancel check comes before the MD5 is recorded, so a cancel here leaves the lib
            // marked as not updated.
            indicator.checkCanceled();
            lastMd5.setCosmicMD5(newMd5.getCosmicMD5());
            // Saving right after the lib update keeps it recorded even if the webapp step then
            // fails.
            lastMd5.save();
        }
        //开始更新Webapp
        if (updateWebapp) {
            indicator.setText("下载webapp.zip: " + webappUrl + "...");
            indicator.setFraction(0.8D);
            downloadAndUnzip(webappUrl.toString(), new File(localPath + "/webapp"), indicator, true, false, project);
            lastMd5.setWebappMD5(newMd5.getWebappMD5());
            lastMd5.save();
        }
        indicator.setFraction(1.0D);
    }

    /**
     * Descriptor files (isZip false) are always downloaded again. A zip is downloaded only if it
     * is missing or the override setting is on, and it is then unpacked into outputDir. With the
     * local-zip setting on, zip calls return at once without downloading or unpacking. The file is
     * named after the last URL segment.
     */
    private static void downloadAndUnzip(String url, File outputDir, ProgressIndicator indicator, boolean isZip, boolean fastTimeout, Project project) throws IOException {
        if (isZip && CosmicUtil.isUseLocalZipFiles(project)) {//使用本地zip文件时跳过下载与解压
            return;
        }
        outputDir.mkdirs();
        String name = url.substring(url.lastIndexOf('/') + 1);
        File distFile = resolveInside(outputDir, name);
        boolean overrideDownloadZipFiles = CosmicUtil.isOverrideDownloadZipFiles(project);
        if (!isZip || !distFile.exists() || overrideDownloadZipFiles) {//更新信息文件每次都下载；zip文件不存在，或选择覆盖模式
            if (distFile.exists()) {//zip文件已存在，删除后进行重新下载
                distFile.delete();
            }
            RequestBuilder request = HttpRequests.request(url);
            if (fastTimeout) {
                // Both timeouts are in milliseconds; only the small descriptor downloads request
                // them.
                request.connectTimeout(2000).readTimeout(2000);
            }
            request.saveToFile(distFile, indicator);
            if (indicator != null) {
                indicator.checkCanceled();
            }
        }
        if (isZip) {
            Unzipper.unzip(distFile.getCanonicalPath(), outputDir.getCanonicalPath(), indicator, project);
            // The zip is removed after unpacking only when the clear setting is on; otherwise it
            // stays and, without override, spares the next download.
            if (CosmicUtil.isClearDownloadZipFiles(project)) {
                distFile.delete();
            }
        }
    }

    /**
     * Captures the text between <zip> and </zip>, which callers trim, lowercase and suffix with
     * .zip.
     */
    private static final Pattern zipPattern = Pattern.compile("\\<zip\\>(.+)\\<\\/zip\\>");

    /**
     * In the root, every zip is unpacked. In a subfolder, only zips named in <zip> tags of that
     * folder's XML files are unpacked, or every zip when it holds no XML. qing zips are always
     * unpacked. Subdirectories in the listing are descended into recursively.
     */
    private static void unzipLibsRecursive(String curLibPath, ProgressIndicator indicator, boolean currentIsRoot, Project project) throws IOException {
        File root = new File(curLibPath);
        File[] files = root.listFiles();
        Set<String> unzipFileSet = new HashSet<>();//获取需要解压的zip文件
        if (!currentIsRoot) {
            boolean hasXML = false;
            for (File item : files) {
                indicator.setText(item.getName());
                if (!item.isFile() || !item.getName().toLowerCase().endsWith(".xml")) {
                    continue;
                }
                hasXML = true;
                try {
                    String content = FileUtils.readString(item);
                    Matcher matcher = zipPattern.matcher(content);
                    for (int start = 0; matcher.find(start); start = matcher.end()) {
                        unzipFileSet.add(matcher.group(1).trim().toLowerCase() + ".zip");
                    }//end for
                } catch (IOException e) {
                    throw new IOException("Read " + item.getCanonicalPath() + " error: " + e.getMessage(), e);
                }
            }//end for
            //该目录无xml，解压所有zip
            if (!hasXML) {
                for (File item : files) {
                    if (item.getName().toLowerCase().endsWith(".zip")) {
                        unzipFileSet.add(item.getName().toLowerCase());
                    }
                }//end for
            }
        }
        //解压zip、递归子目录
        for (File item : files) {
            if (item.isDirectory()) {
                unzipLibsRecursive(item.getCanonicalPath(), indicator, false, project);
                continue;
            }
            String name = item.getName().toLowerCase();
            if (name.endsWith(".zip") && (currentIsRoot || unzipFileSet.contains(name) || isQingZip(name))) {
                Unzipper.unzip(item.getCanonicalPath(), curLibPath, indicator, project);
            }
        }
    }

    /**
     * Names arrive lowercased, so the check is case-insensitive.
     */
    private static boolean isQingZip(String fileName) {
        return fileName.contains("bos-qing.") ||
                fileName.startsWith("bos-qing-") ||
                fileName.startsWith("trd-qing.") ||
                fileName.startsWith("trd-qing-");
    }

    /**
     * Recursively deletes every file that is not a .jar. .zip files are kept unless clearZipFiles
     * is set; directories themselves are never deleted.
     */
    private static void clearNonJarFile(String curLibPath, boolean clearZipFiles) throws IOException {
        File root = new File(curLibPath);
        for (File item : root.listFiles()) {
            if (item.isDirectory()) {
                clearNonJarFile(item.getCanonicalPath(), clearZipFiles);
                continue;
            }
            if (!item.getName().toLowerCase().endsWith(".jar") &&
                    (clearZipFiles || !item.getName().toLowerCase().endsWith(".zip"))) {
                item.delete();
            }
        }
    }

    //endregion

    //region 工具方法
    private static File resolveInside(File baseDir, String name) throws IOException {
        // Compares canonical paths so that ".." segments and links are resolved first. The
        // separator is appended so that a sibling such as "lib2" is not accepted as inside "lib".
        File file = new File(baseDir, name);
        String base = baseDir.getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * Removes every trailing slash, so "x//" becomes "x" and appending "/update.json" gives
     * exactly one slash.
     */
    private static String normalizeURL(String url) {
        url = url.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
    //endregion
}
