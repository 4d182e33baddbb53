package kd.cosmic.coding.assistant.util.component;

import com.intellij.ide.BrowserUtil;
import com.intellij.ui.components.BrowserLink;

import java.awt.event.ActionListener;
import java.util.function.Supplier;

public class ComponentUtil {
    /**
     * 点击链接时打开url.get()的地址，替代创建时的固定地址
     */
    public static void replaceURL(BrowserLink link, Supplier<String> url) {
        // Every existing listener is removed, not only the one that opens the fixed address, so
        // the old URL is not opened as well.
        for (ActionListener l : link.getActionListeners()) {
            link.removeActionListener(l);
        }
        link.addActionListener(e -> BrowserUtil.browse(url.get()));
    }
}
