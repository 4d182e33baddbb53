package kd.cosmic.coding.assistant.util;

import com.intellij.openapi.project.Project;

import java.io.PrintWriter;
import java.io.StringWriter;

import kd.cosmic.coding.assistant.global.CosmicUtil;

public class ExceptionUtil {
    /**
     * 错误信息；项目配置showDetailError=true时返回完整堆栈
     */
    public static String getException(Exception e, Project project) {
        if (CosmicUtil.isShowDetailError(project)) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            return sw.toString();
        }
        // Falls back to toString when the message is null, so the result is never null.
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
