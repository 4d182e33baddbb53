// Stand-in for IntelliJ IDEA's PasswordSafe: passwords kept in a Properties file under the config folder.
package com.intellij.ide.passwordSafe;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.openapi.application.PathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public abstract class PasswordSafe {
    private static final PasswordSafe INSTANCE = new PasswordSafe() {
    };

    public static PasswordSafe getInstance() {
        return INSTANCE;
    }

    public synchronized String getPassword(CredentialAttributes attributes) {
        return load().getProperty(attributes.getServiceName());
    }

    public synchronized void setPassword(CredentialAttributes attributes, String password) {
        Properties p = load();
        if (password == null) {
            p.remove(attributes.getServiceName());
        } else {
            p.setProperty(attributes.getServiceName(), password);
        }
        File file = file();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static File file() {
        return new File(PathManager.getConfigPath(), "passwords.properties");
    }

    private static Properties load() {
        Properties p = new Properties();
        if (file().isFile()) {
            try (InputStream in = new FileInputStream(file())) {
                p.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return p;
    }
}
