// Sample SDK of the MC stand-in: a published business class extending the published base class.
package kd.biz.sample;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class SampleBillPlugin extends AbstractFormPlugin {
    @SdkPublic
    public String getBillNo() {
        return getFormId() + "-001";
    }
}
