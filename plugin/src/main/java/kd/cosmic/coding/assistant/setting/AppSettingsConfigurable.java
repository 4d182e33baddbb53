/*
 * Connects the settings form to the persisted application state inside the IDE settings dialog.
 * The platform calls createComponent first, then reset to load stored values, isModified to enable
 * Apply, apply to write the form back, and disposeUIResources on close. settingsComponent is
 * non-null only between creation and disposal. After each apply, the new prefixes go to the SDK
 * package helper, and the cached enablement flags of the inspections and the documentation
 * provider are cleared so they pick up the change.
 */
package kd.cosmic.coding.assistant.setting;

import com.intellij.openapi.options.Configurable;

import javax.swing.JComponent;

import kd.cosmic.coding.assistant.documentation.SdkApiDocumentationProvider;
import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.inspection.NonSdkApiErrorInspection;
import kd.cosmic.coding.assistant.inspection.NonSdkApiWarnInspection;
import kd.cosmic.coding.assistant.util.sdk.AnnotationUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Supports creating and managing a {@link javax.swing.JPanel} for the Settings Dialog.
 */
public class AppSettingsConfigurable implements Configurable {
    private AppSettingsComponent settingsComponent;

    @Override
    public String getDisplayName() {
        return Const.APPLICATION_NAME;
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
        // Valid only after createComponent; before that call, or after disposal, settingsComponent
        // is null.
        return settingsComponent.getPreferredFocusedComponent();
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        settingsComponent = new AppSettingsComponent();
        return settingsComponent.getPanel();
    }

    @Override
    public boolean isModified() {
        AppSettingsState settings = AppSettingsState.getInstance();
        // Compares through the component's normalized getters, so a blank prefix field matches a
        // stored kd. and does not count as a change.
        boolean modified = settingsComponent.isAutoCheckUpdateEnv()!=settings.autoCheckUpdateEnv;
        modified |= settingsComponent.isTipSdkApi()!=settings.tipSdkApi;
        modified |= settingsComponent.isNonSdkApiMarkError() !=settings.nonSdkApiMarkError;
        modified |= settingsComponent.isNonSdkApiMarkWarn() !=settings.nonSdkApiMarkWarn;
        modified |= !settingsComponent.getProtectedSdkClassPackagePrefixes().equals(settings.protectedSdkClassPackagePrefixes);
        modified |= !settingsComponent.getSdkDocApiUrlPrefix().equals(settings.sdkDocApiUrlPrefix);
        return modified;
    }

    @Override
    public void apply() {
        AppSettingsState settings = AppSettingsState.getInstance();
        settings.autoCheckUpdateEnv=settingsComponent.isAutoCheckUpdateEnv();
        settings.tipSdkApi=settingsComponent.isTipSdkApi();
        settings.nonSdkApiMarkError =settingsComponent.isNonSdkApiMarkError();
        // Error marking wins. When both boxes are ticked, the warn box is cleared in the form
        // before it is read, so the stored flags are never both true after apply.
        if (settings.nonSdkApiMarkError){
            settingsComponent.setNonSdkApiMarkWarn(false);
        }
        settings.nonSdkApiMarkWarn=settingsComponent.isNonSdkApiMarkWarn();
        settings.protectedSdkClassPackagePrefixes=settingsComponent.getProtectedSdkClassPackagePrefixes();
        settings.sdkDocApiUrlPrefix=settingsComponent.getSdkDocApiUrlPrefix();
        // The stored prefixes are already normalized, so the helper gets the same text that
        // isModified compares against.
        AnnotationUtil.updateSdkPackagePrefixes(settings.protectedSdkClassPackagePrefixes);
        // 刷新非sdkapi 标识
        NonSdkApiWarnInspection.clearEnabledCache();
        NonSdkApiErrorInspection.clearEnabledCache();
        // 刷新sdk api标识
        SdkApiDocumentationProvider.clearSdkTipEnabled();
    }

    @Override
    public void reset() {
        // The platform runs this after createComponent and when the user reverts changes, so
        // settingsComponent must already exist.
        AppSettingsState settings = AppSettingsState.getInstance();

        settingsComponent.setAutoCheckUpdateEnv(settings.autoCheckUpdateEnv);
        settingsComponent.setTipSdkApi(settings.tipSdkApi);
        settingsComponent.setNonSdkApiMarkError(settings.nonSdkApiMarkError);
        settingsComponent.setNonSdkApiMarkWarn(settings.nonSdkApiMarkWarn);
        settingsComponent.setProtectedSdkClassPackagePrefixes(settings.protectedSdkClassPackagePrefixes);
        settingsComponent.setSdkDocApiUrlPrefix(settings.sdkDocApiUrlPrefix);
    }

    @Override
    public void disposeUIResources() {
        // Dropping the form here means any later call that reads settingsComponent needs
        // createComponent to run again first.
        settingsComponent = null;
    }

}
