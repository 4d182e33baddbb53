// Sample SDK of the MC stand-in: a published class with published, internal, deprecated and non-public members.
package kd.bos.form.plugin;

import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class AbstractFormPlugin {
    public String formId = "";
    int state;

    @SdkPublic
    public String getFormId() {
        return formId;
    }

    @SdkInternal
    public void bindInternal() {
        state = 1;
    }

    @SdkDeprecated
    public void refreshAll() {
        state = 2;
    }

    void reset() {
        state = 0;
    }
}
