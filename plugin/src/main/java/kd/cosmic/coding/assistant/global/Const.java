/*
 * Holds the plugin's fixed identifiers, display names, default server, cluster, tenant and project
 * settings, paths inside the bundled project template, the placeholder tokens found in that
 * template, and typed keys for values set in the project wizard.
 */
package kd.cosmic.coding.assistant.global;

import com.intellij.openapi.util.Key;

public class Const {

    public final static String PLUGIN_ID = "kingdee.cosmic.coding.assistant";

    public final static String APPLICATION_NAME = "苍穹开发助手";

    public final static String COSMIC_PRODUCT_NAME = "金蝶云·苍穹";


    public final static String DEFAULT_MC_SERVER_URL = "http://localhost:8090/appstore/dev_env";
    public final static String DEFAULT_MC_SERVER_TIP = "[格式] http://苍穹服务IP地址:8090/appstore/dev_env";


    public final static String DEFAULT_PROJECT_NAME = "cosmic";

    public static String DEFAULT_CLUSTER_NUMBER = "cosmic";


    public static String DEFAULT_TENANT_NUMBER = "cosmic-simple";


    /**
     * Backslashes become forward slashes, so a home directory of "C:\Users\a" gives
     * "C:/Users/a/kingdee/cosmic".
     */
    public final static String DEFAULT_PROJECT_PATH =
                    (System.getProperty("user.home")).replace('\\', '/') + "/kingdee/cosmic";

    public final static String PROJECT_LIB_NAME = "cosmic-lib";


    public final static String PROJECT_TEMPLATE_FILE = "/template/project.zip";


    public final static String PROJECT_TEMPLATE_README_FILE_PATH = "/README.MD";


    public final static String PROJECT_TEMPLATE_APPLICATION_FILE_PATH = "/src/main/java/kd/cosmic/Application.java";


    /**
     * The tokens are matched literally, including the "${" and "}" marks.
     */
    public final static String PROJECT_TEMPLATE_VAR_SERVER_IP = "${serverIP}";

    public final static String PROJECT_TEMPLATE_VAR_APP_NAME = "${appName}";

    public final static String PROJECT_TEMPLATE_VAR_WEB_PATH = "${webPath}";


    /**
     * The key name is this package's name plus a suffix, giving
     * "kd.cosmic.coding.assistant.global.wizard.mcServerURL".
     */
    public final static Key<String> WIZARD_MC_SERVER_URL = Key.create(Const.class
        .getPackage().getName() + ".wizard.mcServerURL");


    public final static Key<Boolean> WIZARD_CREATE_GIT_REPOSITORY = Key.create(Const.class
        .getPackage().getName() + ".wizard.createGitRepository");


    /**
     * CosmicUtil resolves this name against the project base path, and the file's presence is what
     * marks a project as a Cosmic project.
     */
    public final static String PROJECT_CONFIG_FILE = "cosmic.properties";

}
