// Stand-in for IntelliJ IDEA's VariableLookupItem: a field or variable item, shown with its type, struck out if deprecated.
package com.intellij.codeInsight.lookup;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiVariable;

import java.util.Arrays;

public class VariableLookupItem extends LookupItem<PsiVariable> {
    public VariableLookupItem(PsiVariable var) {
        super(var, var.getName());
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
        PsiVariable var = getObject();
        presentation.setItemText(var.getName());
        presentation.setTypeText(var.getType().getPresentableText());
        // Only @Deprecated counts here, not a Javadoc tag.
        presentation.setStrikeout(Arrays.stream(var.getAnnotations()).map(PsiAnnotation::getQualifiedName).anyMatch("java.lang.Deprecated"::equals));
    }
}
