/*
 * Holds the plugin's application-wide settings as public fields, which the platform's XML
 * serializer saves to the named storage file and restores from it. getState returns this object
 * itself. loadState copies the restored values onto it and then pushes the SDK doc version and SDK
 * package prefixes into their static holders, so code that reads those holders sees the stored
 * values after startup.
 */
package kd.cosmic.coding.assistant.setting;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import kd.cosmic.coding.assistant.documentation.sdkdoc.SdkDocApi;
import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.util.sdk.AnnotationUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supports storing the application settings in a persistent way.
 * The {@link State} and {@link Storage} annotations define the name of the data and the file name where
 * these persistent application settings are stored.
 */
@State(
        name = "kd.cosmic.coding.assistant.setting.AppSettingsState",
        storages = @Storage("KingdeeCosmicSettings.xml")
)
public class AppSettingsState implements PersistentStateComponent<AppSettingsState> {
    public String defaultMCServerUrl =Const.DEFAULT_MC_SERVER_URL;
    public boolean autoCheckUpdateEnv =true;
    public boolean tipSdkApi =true;
    public boolean nonSdkApiMarkError =false;
    public boolean nonSdkApiMarkWarn =false;
    public String protectedSdkClassPackagePrefixes ="kd.";
    public String sdkDocApiUrlPrefix ="https://dev.vendor.example/sdk/{version}/";
    public int serverManagerFrameWidth;
    public int serverManagerFrameHeight;
    /**
     * Read from SdkDocApi when the object is built; a stored value replaces it in loadState.
     */
    public String sdkDocApiVersion = SdkDocApi.getVersion();
    public String httpCharset = "UTF-8";
    public String unzipperCharset = "GBK";
    /**
     * Returns the application-level service instance that the platform creates and manages.
     */
    public static AppSettingsState getInstance() {
        return ApplicationManager.getApplication().getService(AppSettingsState.class);
    }


    @Nullable
    @Override
    public AppSettingsState getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull AppSettingsState state) {
        // The copy comes first so this instance matches the stored state; the static helpers are
        // then synced from the loaded values.
        XmlSerializerUtil.copyBean(state, this);

        // 加载sdkDoc api版本
        SdkDocApi.setVersion(state.sdkDocApiVersion);

        // 加载SDK API包名
        AnnotationUtil.updateSdkPackagePrefixes(state.protectedSdkClassPackagePrefixes);
    }

}
