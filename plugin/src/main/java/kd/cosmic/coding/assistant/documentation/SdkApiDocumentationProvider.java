package kd.cosmic.coding.assistant.documentation;

import com.intellij.lang.java.JavaDocumentationProvider;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.impl.source.PsiJavaFileImpl;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import kd.cosmic.coding.assistant.documentation.sdkdoc.SdkDocApi;
import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.setting.AppSettingsState;
import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.util.PsiUtil;
import kd.cosmic.coding.assistant.util.sdk.AnnotationUtil;

public class SdkApiDocumentationProvider extends JavaDocumentationProvider
{
    /**
     * Per-project cache shared across threads; the key stays until clearSdkTipEnabled is called or
     * its project is gone.
     */
    private static Map<Project, Boolean> enabledCache = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Call when settings change so each project re-reads tipSdkApi and its project check.
     */
    public static void clearSdkTipEnabled()
    {
        enabledCache.clear();
    }

    public static boolean isSdkTipEnabled(Project project)
    {
        Boolean b = enabledCache.get(project);
        if (b == null)
        {
            b = AppSettingsState.getInstance().tipSdkApi && CosmicUtil.isCosmicProject(project);
            enabledCache.put(project, b);
        }
        return b;
    }

    @Override
    public List<String> getUrlFor(PsiElement element, PsiElement originalElement)
    {

        if (!isSdkTipEnabled(element.getProject()))
        {
            return null;
        }

        // 仅支持在类里使用

        PsiElement parent = element.getParent();
        // Returns null when the element sits inside a Java source file; proceeds only when a
        // directory is reached first or the chain ends.
        while (parent != null)
        {
            if (parent instanceof PsiJavaFileImpl)
            {
                return null;
            }
            else if (parent instanceof PsiDirectory)
            {
                break;
            }
            parent = parent.getParent();
        }

        if (element instanceof PsiClass)
        {
            PsiClass cls = (PsiClass)element;
            if (AnnotationUtil.isKingdeeSdkClass(cls))
            {
                String clsName = cls.getQualifiedName();
                RuntimeStat.onTipSdkApi("class:" + clsName);
                return Collections.singletonList(SdkDocApi.getClassURL(clsName));
            }
            return null;
        }

        if (element instanceof PsiMember)
        {
            PsiMember member = (PsiMember)element;
            // Members count only when their caller class passes isKingdeeSdkClass.
            if (!AnnotationUtil.isKingdeeSdkClass(PsiUtil.getCallerClass(member)))
            {
                return null;
            }

            // Unlike completion, protected members get no link here, only public ones.
            if (!member.getModifierList().hasModifierProperty(PsiModifier.PUBLIC))
            {
                return null;
            }

            boolean publish = true;
            for (PsiAnnotation an : member.getAnnotations())
            {
                String name = an.getQualifiedName();
                if (AnnotationUtil.isUnRecommendedAnnotation(name))
                {
                    // 废弃，或者未推荐，都不显示。
                    publish = false;
                    break;
                }
            }
            if (publish)
            {
                if (member instanceof PsiMethod)
                {
                    RuntimeStat.onTipSdkApi("method:" + member.getName());
                    return SdkDocApi.getMethodURL((PsiMethod)member);
                }
                else if (member instanceof PsiField)
                {
                    RuntimeStat.onTipSdkApi("field:" + member.getName());
                    return SdkDocApi.getFieldURL((PsiField)member);
                }
            }
            // Members that are neither methods nor fields, or are unrecommended, get no URL.
            return null;
        }

        return null;
    }

}
