// Stand-in for IntelliJ IDEA's JavaSdk: makes JDK entries; the version comes from the JDK's release file.
package com.intellij.openapi.projectRoots;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public abstract class JavaSdk extends SdkType {
    private static final JavaSdk INSTANCE = new JavaSdk("JavaSDK") {
    };

    public JavaSdk(String name) {
        super(name);
    }

    public static JavaSdk getInstance() {
        return INSTANCE;
    }

    /**
     * isJre is ignored here; IntelliJ uses it when adding the JDK's roots.
     */
    public Sdk createJdk(String jdkName, String home, boolean isJre) {
        Properties release = new Properties();
        try (Reader r = Files.newBufferedReader(Path.of(home, "release"))) {
            release.load(r);
        } catch (IOException e) {
            // no release file: version unknown
        }
        String version = "java version " + release.getProperty("JAVA_VERSION", "\"?\"");
        return new Sdk() {
            @Override
            public String getName() {
                return jdkName;
            }

            @Override
            public String getHomePath() {
                return home;
            }

            @Override
            public String getVersionString() {
                return version;
            }

            @Override
            public String toString() {
                return jdkName + " (" + version + ")";
            }
        };
    }
}
