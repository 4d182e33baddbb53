package kd.cosmic.coding.assistant.project.init.mc;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.cosmic.coding.assistant.util.FileUtils;

public final class UpdateJson {
    private transient JSONObject json;

    enum ZipItemType {
        web, biz, bos, trd, cus
    }

    static class ZipItem {
        ZipItemType type;
        String name;
        String md5;
        String path;

        String getDownloadOutPath(String localPathRoot) {
            String path = null;
            switch (type) {
                case web:
                    path = localPathRoot + "/webapp";
                    break;
                case biz:
                    path = localPathRoot + "/cosmic/biz";
                    break;
                case bos:
                    path = localPathRoot + "/cosmic/bos";
                    break;
                case trd:
                    path = localPathRoot + "/cosmic/trd";
                    break;
                case cus:
                    path = localPathRoot + "/cosmic/cus";
                    break;
            }
            return path;
        }
    }

    private Map<String, ZipItem> webZipItemMap = new HashMap<>();
    private Map<String, ZipItem> bizZipItemMap = new HashMap<>();
    private Map<String, ZipItem> bosZipItemMap = new HashMap<>();
    private Map<String, ZipItem> trdZipItemMap = new HashMap<>();
    private Map<String, ZipItem> cusZipItemMap = new HashMap<>();
    private String[] bizLibs = new String[0];
    private String[] bosLibs = new String[0];
    private String[] trdLibs = new String[0];
    private String webAppPath, appStorePath;
    private final String path;

    public UpdateJson(String path) throws IOException {
        this.path = path;
        File file = new File(path);
        if (file.exists()) {
            json = JSON.parseObject(FileUtils.readString(file));
            parseZipItem();
        }
    }

    public boolean isFileExists() {
        return json != null;
    }

    private void parseZipItem() {
        JSONObject webapp = json.getJSONObject("webapp");
        if (webapp != null) {
            webAppPath = webapp.getString("path");
            JSONObject files = webapp.getJSONObject("files");
            for (String name : files.keySet()) {
                String md5 = files.getString(name);
                ZipItem zipItem = new ZipItem();
                zipItem.type = ZipItemType.web;
                zipItem.name = name;
                zipItem.md5 = md5;
                zipItem.path = webAppPath + "/" + name;
                webZipItemMap.put(name, zipItem);
            }//end for
        }
        JSONObject appstore = json.getJSONObject("appstore");
        if (appstore != null) {
            appStorePath = appstore.getString("path");
            String[] libs = new String[]{"biz", "bos", "trd", "cus"};
            Map<String, ZipItem>[] maps = new Map[]{bizZipItemMap, bosZipItemMap, trdZipItemMap, cusZipItemMap};
            ZipItemType[] types = new ZipItemType[]{ZipItemType.biz, ZipItemType.bos, ZipItemType.trd, ZipItemType.cus};
            int i = 0;
            for (String lib : libs) {
                JSONObject files = appstore.getJSONObject(lib);
                if (files == null || files.keySet().isEmpty()) {
                    i++;
                    continue;
                }
                ZipItemType type = types[i];
                Map<String, ZipItem> map = maps[i++];
                for (String name : files.keySet()) {
                    String md5 = files.getString(name);
                    ZipItem zipItem = new ZipItem();
                    zipItem.type = type;
                    zipItem.name = name;
                    zipItem.md5 = md5;
                    zipItem.path = appStorePath + "/" + lib + "/" + name;
                    map.put(name, zipItem);
                }//end for
            }//end for
        }//end if
        JSONObject appEnv = json.getJSONObject("app_env");
        if (appEnv != null) {
            bizLibs = appEnv.getString("BIZLIBS").split(",");
            bosLibs = appEnv.getString("BOSLIBS").split(",");
            trdLibs = appEnv.getString("TRDLIBS").split(",");
        }
    }

    public Map<String, ZipItem> getWebZipItemMap() {
        return webZipItemMap;
    }

    public Map<String, ZipItem> getBizZipItemMap() {
        return bizZipItemMap;
    }

    public Map<String, ZipItem> getBosZipItemMap() {
        return bosZipItemMap;
    }

    public Map<String, ZipItem> getTrdZipItemMap() {
        return trdZipItemMap;
    }

    public Map<String, ZipItem> getCusZipItemMap() {
        return cusZipItemMap;
    }

    public String[] getBizLibs() {
        return bizLibs;
    }

    public String[] getBosLibs() {
        return bosLibs;
    }

    public String[] getTrdLibs() {
        return trdLibs;
    }

    public String getJarPathRoot() {
        return appStorePath;
    }

    public boolean shouldUpdateZipItem(ZipItem item) {
        if (!isFileExists()) {
            return true;
        }
        ZipItem old = getZipItemMap(item.type).get(item.name);
        if (old == null) {
            return true;
        }
        return !old.md5.equals(item.md5);
    }

    private Map<String, ZipItem> getZipItemMap(ZipItemType type) {
        switch (type) {
            case web:
                return webZipItemMap;
            case biz:
                return bizZipItemMap;
            case bos:
                return bosZipItemMap;
            case trd:
                return trdZipItemMap;
            case cus:
                return cusZipItemMap;
        }//end switch
        throw new RuntimeException("Unknown ZipItemType: " + type);
    }

    public void saveOnUpdated(UpdateJson other) throws IOException {
        bizLibs = other.bizLibs;
        bosLibs = other.bosLibs;
        trdLibs = other.trdLibs;
        appStorePath = other.appStorePath;
        webAppPath = other.webAppPath;
        saveWithMD5();
    }

    public void saveOnUpdated(ZipItem zipItem) throws IOException {
        getZipItemMap(zipItem.type).put(zipItem.name, zipItem);
        saveWithMD5();
    }

    private void saveWithMD5() throws IOException {
        JSONObject root = new JSONObject();
        JSONObject webapp = new JSONObject();
        root.put("webapp", webapp);
        webapp.put("path", webAppPath);
        webapp.put("files", toMD5Map(webZipItemMap));

        JSONObject appstore = new JSONObject();
        root.put("appstore", appstore);
        appstore.put("path", appStorePath);
        appstore.put("biz", toMD5Map(bizZipItemMap));
        appstore.put("bos", toMD5Map(bosZipItemMap));
        appstore.put("trd", toMD5Map(trdZipItemMap));
        appstore.put("cus", toMD5Map(cusZipItemMap));
        String jsonText = root.toJSONString();
        try (FileOutputStream os = new FileOutputStream(path)) {
            os.write(jsonText.getBytes());
        }
    }

    private Map<String, String> toMD5Map(Map<String, ZipItem> map) {
        Map<String, String> ret = new HashMap<>();
        for (ZipItem item : map.values()) {
            ret.put(item.name, item.md5);
        }
        return ret;
    }
}
