// Stand-in for IntelliJ IDEA's JavaMethodCallElement: a method item, shown as name(params) and return type, struck out if deprecated.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupItem;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;

import java.util.Arrays;
import java.util.StringJoiner;

public class JavaMethodCallElement extends LookupItem<PsiMethod> {
    public JavaMethodCallElement(PsiMethod method) {
        super(method, method.getName());
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
        PsiMethod method = getObject();
        StringJoiner params = new StringJoiner(", ", "(", ")");
        for (PsiParameter p : method.getParameterList().getParameters()) {
            params.add(p.getType().getPresentableText() + " " + p.getName());
        }
        PsiType type = method.getReturnType();
        presentation.setItemText(method.getName());
        presentation.setTailText(params.toString());
        presentation.setTypeText(type == null ? null : type.getPresentableText());
        // Only the @Deprecated annotation counts here; the platform also honours a @deprecated
        // Javadoc tag.
        presentation.setStrikeout(Arrays.stream(method.getAnnotations()).map(PsiAnnotation::getQualifiedName).anyMatch("java.lang.Deprecated"::equals));
    }
}
