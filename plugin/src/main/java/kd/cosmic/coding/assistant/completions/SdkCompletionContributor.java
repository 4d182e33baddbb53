package kd.cosmic.coding.assistant.completions;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResult;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.JavaMethodCallElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.VariableLookupItem;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;
import com.intellij.ui.JBColor;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.cosmic.coding.assistant.global.CosmicIcons;
import kd.cosmic.coding.assistant.setting.AppSettingsState;
import kd.cosmic.coding.assistant.util.PsiUtil;
import kd.cosmic.coding.assistant.util.sdk.AnnotationUtil;

import org.jetbrains.annotations.NotNull;

public class SdkCompletionContributor extends CompletionContributor
{
    private final Color highlightColor = JBColor.isBright() ? JBColor.ORANGE.darker() : JBColor.ORANGE;

    @Override
    public void fillCompletionVariants(
        @NotNull CompletionParameters parameters,
        @NotNull CompletionResultSet result)
    {

        if (!AppSettingsState.getInstance().tipSdkApi)
        {
            return;
        }

        LinkedHashSet<CompletionResult> elements = new LinkedHashSet<>();
        // Collects every result from later contributors so they can be re-emitted, possibly
        // decorated; the LinkedHashSet keeps their original order.
        result.runRemainingContributors(parameters, r -> elements.add(r), true);

        // When no candidate belongs to a class carrying a recommended annotation, results pass
        // through unchanged.
        if (!withSdkApi(elements))
        {
            for (CompletionResult r : elements)
            {
                result.passResult(r);
            }
            return;
        }

        Map<PsiClass, Boolean> sdkClsMap = new HashMap<>();
        Map<CompletionResult, LookupElement> unwrapMap = new HashMap<>(elements.size());

        for (CompletionResult r : elements)
        {
            LookupElement e = r.getLookupElement();
            // Decorators can nest, so unwrap down to the innermost element to test its real type.
            while (e instanceof LookupElementDecorator)
            {
                e = ((LookupElementDecorator)e).getDelegate();
            }

            unwrapMap.put(r, e);
            if (!(e instanceof JavaMethodCallElement || e instanceof VariableLookupItem)
                || !(e.getPsiElement() instanceof PsiMember))
            {
                continue;
            }
            // First pass fills sdkClsMap for every caller class and its supertypes before any
            // member is checked in the second pass.
            markSdkCls(sdkClsMap, PsiUtil.getCallerClass((PsiMember)e.getPsiElement()), false);
        }

        for (CompletionResult r : elements)
        {
            LookupElement e = unwrapMap.get(r);
            AtomicBoolean unRecommended = new AtomicBoolean();
            // Only method and variable lookups are decorated; any other element is passed on as
            // is.
            if (e instanceof JavaMethodCallElement || e instanceof VariableLookupItem)
            {
                if (!(e.getPsiElement() instanceof PsiMember))
                {
                    result.passResult(r);
                    continue;
                }

                PsiMember psi = (PsiMember)e.getPsiElement();
                // isSdkApi reads sdkClsMap by caller class, so this relies on the first pass
                // having marked that class.
                boolean published = isSdkApi(psi, sdkClsMap);// 是发布的
                boolean protectedSdkClass =
                    AnnotationUtil.isProtectedSdkClass(PsiUtil.getCallerClass(psi).getQualifiedName());

                unRecommended.set(isUnRecommended(psi.getAnnotations()));
                // Wraps the original, still-decorated element so existing rendering is kept and
                // then adjusted.
                e = new LookupElementDecorator(r.getLookupElement())
                {
                    @Override
                    public void renderElement(LookupElementPresentation presentation)
                    {
                        super.renderElement(presentation);
                        // Unrecommended members render grey and lose bold; strikeout is added only
                        // when either non-SDK warning or error marking is on.
                        if (unRecommended.get())
                        {
                            if (AppSettingsState.getInstance().nonSdkApiMarkWarn
                                || AppSettingsState.getInstance().nonSdkApiMarkError)
                            {
                                presentation.setStrikeout(true);
                            }

                            presentation.setItemTextBold(false);
                            presentation.setItemTextForeground(Color.GRAY);
                        }
                        else if (published && protectedSdkClass)
                        {
                            presentation.setTypeIconRightAligned(true);
                            presentation.setItemTextForeground(highlightColor);
                            presentation.setTypeText(presentation.getTypeText(), CosmicIcons.cosmic_icon);
                        }
                    }
                };

                // 未推荐、未发布、类不是推荐的SDK API都不显示
                if (published && protectedSdkClass && !unRecommended.get())
                {
                    // 可用sdk、Sdk匹配
                    Set<String> set = r.getLookupElement().getAllLookupStrings();
                    // Adding these lookup strings lets typing "sdk" match published SDK members.
                    set.add("sdk");
                    set.add("Sdk");
                }

                // Rewrap with the original prefix matcher and sorter so matching and ordering stay
                // as before.
                r = CompletionResult.wrap(e, r.getPrefixMatcher(), r.getSorter());
            }
            result.passResult(r);
        }

        result.addLookupAdvertisement("Highlight: SDK API");
    }

    /**
     * Returns true as soon as one candidate's caller class carries a recommended annotation; false
     * on empty input.
     */
    private boolean withSdkApi(LinkedHashSet<CompletionResult> elements)
    {
        for (CompletionResult r : elements)
        {

            LookupElement e = r.getLookupElement();
            while (e instanceof LookupElementDecorator)
            {
                e = ((LookupElementDecorator)e).getDelegate();
            }

            if (!(e instanceof JavaMethodCallElement || e instanceof VariableLookupItem))
            {
                continue;
            }

            if (!(e.getPsiElement() instanceof PsiMember))
            {
                continue;
            }

            for (PsiAnnotation annotation : PsiUtil.getCallerClass((PsiMember)e.getPsiElement()).getAnnotations())
            {
                if (AnnotationUtil.isRecommendedAnnotation(annotation.getQualifiedName()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 标记sdkClass
     */
    private void markSdkCls(Map<PsiClass, Boolean> sdkClsMap, PsiClass cls, boolean setSDKByInherit)
    {

        // Skip when the class is already marked, unless the call propagates true onto a class
        // stored as false; so true can overwrite false but never the reverse.
        Boolean b = sdkClsMap.get(cls);
        if (sdkClsMap.get(cls) != null && !(setSDKByInherit && !b))
        {
            return;
        }

        boolean withSDK;
        // At the top level a class counts as SDK only through its own recommended annotation.
        if (!setSDKByInherit)
        {
            withSDK = false;
            for (PsiAnnotation annotation : cls.getAnnotations())
            {
                if (AnnotationUtil.isRecommendedAnnotation(annotation.getQualifiedName()))
                {
                    withSDK = true;
                    break;
                }
            }
        }
        else
        {
            // 继承父类和接口
            withSDK = true;
        }

        // Storing before recursing also stops revisits of shared supertypes.
        sdkClsMap.put(cls, withSDK);
        PsiClass superCls = cls.getSuperClass();
        if (superCls != null)
        {
            markSdkCls(sdkClsMap, superCls, withSDK);
        }
        for (PsiClass item : cls.getInterfaces())
        {
            markSdkCls(sdkClsMap, item, withSDK);
        }
    }

    /**
     * 判断是否是发布的API
     */
    private boolean isSdkApi(PsiMember member, Map<PsiClass, Boolean> sdkClsMap)
    {
        // Unboxing throws if the caller class was never marked.
        if (sdkClsMap.get(PsiUtil.getCallerClass(member)))
        {
            PsiModifierList modifierList = member.getModifierList();
            // Only public or protected members of an SDK class count as published.
            if (!modifierList.hasModifierProperty(PsiModifier.PUBLIC)
                && !modifierList.hasModifierProperty(PsiModifier.PROTECTED))
            {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 是否未推荐、或已推荐已废弃
     */
    private boolean isUnRecommended(PsiAnnotation[] as)
    {
        for (PsiAnnotation annotation : as)
        {
            String name = annotation.getQualifiedName();
            if (AnnotationUtil.isUnRecommendedAnnotation(name))
            {
                return true;
            }
        }
        return false;
    }

}
