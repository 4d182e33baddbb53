// Stand-in for IntelliJ IDEA's RequestBuilder: a real download with URLConnection, reporting to the progress indicator.
package com.intellij.util.io;

import com.intellij.openapi.progress.ProgressIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public abstract class RequestBuilder {
    private final String url;
    private int connectTimeout = 10_000;
    private int readTimeout = 60_000;

    RequestBuilder(String url) {
        this.url = url;
    }

    public RequestBuilder connectTimeout(int value) {
        connectTimeout = value;
        return this;
    }

    public RequestBuilder readTimeout(int value) {
        readTimeout = value;
        return this;
    }

    public File saveToFile(File file, ProgressIndicator indicator) throws IOException {
        URLConnection c = new URL(url).openConnection();
        c.setConnectTimeout(connectTimeout);
        c.setReadTimeout(readTimeout);
        // An error status raises a plain IOException here, whereas IntelliJ IDEA raises
        // HttpStatusException, a subclass of IOException.
        if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() >= 400) {
            throw new IOException("Request failed with status code " + ((HttpURLConnection) c).getResponseCode() + ": " + url);
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        long total = c.getContentLengthLong();
        boolean done = false;
        try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            if (indicator != null) {
                indicator.setIndeterminate(total <= 0);
            }
            byte[] buf = new byte[64 * 1024];
            long count = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                count += n;
                if (indicator != null) {
                    indicator.checkCanceled();
                    if (total > 0) {
                        indicator.setFraction((double) count / total);
                    }
                }
            }
            done = true;
        } finally {
            if (!done) {
                file.delete();
            }
        }
        return file;
    }
}
