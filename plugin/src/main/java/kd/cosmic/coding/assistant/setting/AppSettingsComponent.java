/*
 * Builds the Swing form for the plugin's application settings and exposes each control through
 * getter and setter pairs. The checkboxes report their state as it is. The two text getters
 * normalize what was typed: blank text becomes a default, and the documentation prefix always ends
 * with a slash. AppSettingsConfigurable copies values into and out of this form, so these
 * normalized values are what gets compared and stored.
 */
package kd.cosmic.coding.assistant.setting;

import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class AppSettingsComponent {

    private final JPanel mainPanel;

    private final JBCheckBox autoCheckUpdateEnv=new JBCheckBox("自动检测更新开发环境");
    private final JBCheckBox tipSdkApi=new JBCheckBox("启用SDK API提示");
    private final JBCheckBox nonSdkApiMarkWarn=new JBCheckBox("使用非SDK API标识删除线");
    private final JBCheckBox nonSdkApiMarkError=new JBCheckBox("使用非SDK API标识红色波浪线");
    /**
     * Holds one or more package prefixes separated by commas, as the tooltip tells the user.
     */
    private final JBTextField protectedSdkClassPackagePrefixes=new JBTextField();
    private final JBTextField sdkDocApiUrlPrefix=new JBTextField();
    /**
     * Each charset box starts with UTF-8 selected, because it is the first item added to an empty
     * model.
     */
    private final JComboBox<String> httpCharset=new JComboBox<>();
    private final JComboBox<String> unzipCharset=new JComboBox<>();
    public AppSettingsComponent() {
        httpCharset.addItem("UTF-8");
        httpCharset.addItem("GBK");
        httpCharset.addItem("ISO8859-1");
        unzipCharset.addItem("UTF-8");
        unzipCharset.addItem("GBK");
        unzipCharset.addItem("ISO8859-1");
        // Each row has a top inset of 1, and each text field gets its label on the left. The
        // trailing empty panel fills the remaining height so the rows stay packed at the top of
        // the page.
        mainPanel = FormBuilder.createFormBuilder()
                .addComponent(autoCheckUpdateEnv,1)
                .addComponent(tipSdkApi,1)
                .addComponent(nonSdkApiMarkWarn,1)
                .addComponent(nonSdkApiMarkError,1)
                .addLabeledComponent(new JBLabel("SDK包名前缀"),protectedSdkClassPackagePrefixes,1,false)
                .addLabeledComponent(new JBLabel("SDK API文档服务"),sdkDocApiUrlPrefix,1,false)
                .addComponentFillVertically(new JBPanel(), 0)
                .getPanel();
        protectedSdkClassPackagePrefixes.setToolTipText("多个用英文逗号分隔");
    }

    public JPanel getPanel() {
        return mainPanel;
    }

    /**
     * Keyboard focus starts on the first checkbox when the page opens.
     */
    public JComponent getPreferredFocusedComponent() {
        return autoCheckUpdateEnv;
    }

    public void setTipSdkApi(boolean selected) {
        tipSdkApi.setSelected(selected);
    }
    public boolean isTipSdkApi(){
        return tipSdkApi.isSelected();
    }
    public void setNonSdkApiMarkWarn(boolean selected) {
        nonSdkApiMarkWarn.setSelected(selected);
    }
    public boolean isNonSdkApiMarkWarn(){
        return nonSdkApiMarkWarn.isSelected();
    }
    public void setNonSdkApiMarkError(boolean selected){
        nonSdkApiMarkError.setSelected(selected);
    }
    public boolean isNonSdkApiMarkError(){
        return nonSdkApiMarkError.isSelected();
    }
    public void setAutoCheckUpdateEnv(boolean selected){
        autoCheckUpdateEnv.setSelected(selected);
    }
    public boolean isAutoCheckUpdateEnv(){
        return autoCheckUpdateEnv.isSelected();
    }
    /**
     * Trims the text and substitutes the default prefix kd. when nothing is left, so a field
     * holding only spaces reads as kd.; the text is not split or checked here.
     */
    public String getProtectedSdkClassPackagePrefixes() {
        String s =protectedSdkClassPackagePrefixes.getText().trim();
        if (s.length()==0){
            s="kd.";
        }
        return s;
    }

    public void setProtectedSdkClassPackagePrefixes(String protectedSdkClassPackagePrefixes) {
        this.protectedSdkClassPackagePrefixes.setText(protectedSdkClassPackagePrefixes);
    }

    public String getSdkDocApiUrlPrefix() {
        String s =sdkDocApiUrlPrefix.getText().trim();
        if (s.length()==0 || !s.toLowerCase().startsWith("http")){
            s="https://dev.vendor.example/sdk/{version}/";
        }
        if(!s.endsWith("/")){
            s=s+"/";
        }
        return s;
    }
    public void setSdkDocApiUrlPrefix(String sdkDocApiUrlPrefix) {
        this.sdkDocApiUrlPrefix.setText(sdkDocApiUrlPrefix);
    }
    public void setHttpCharset(String charset){
        httpCharset.setSelectedItem(charset);
    }
    public String getHttpCharset(){
        // The cast holds because only String items are ever added to the box.
        return (String) httpCharset.getSelectedItem();
    }
    public void setUnzipCharset(String charset){
        unzipCharset.setSelectedItem(charset);
    }
    public String getUnzipCharset(){
        return (String) unzipCharset.getSelectedItem();
    }
}
