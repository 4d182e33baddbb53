/*
 * Marks Java code that reaches into protected SDK classes through object creation, field reads or
 * method calls, within a visitor shared by an error subclass and a warning subclass. Each visit
 * first asks the subclass whether the project is enabled. It then resolves the target class, lets
 * the call through via allowCall when the target and the calling class are related, and otherwise
 * registers a problem at the subclass's highlight level. The message depends on the target's
 * annotations and modifiers.
 */
package kd.cosmic.coding.assistant.inspection;

import com.intellij.codeInspection.AbstractBaseJavaLocalInspectionTool;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnonymousClass;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiNewExpression;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiType;
import com.siyeh.ig.BaseInspectionVisitor;

import kd.cosmic.coding.assistant.util.PsiUtil;
import kd.cosmic.coding.assistant.util.sdk.AnnotationUtil;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractNonSdkApiInspection extends AbstractBaseJavaLocalInspectionTool {

    @Override
    public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        Project project = holder.getProject();
        // The project is captured once per visitor, and every visit method checks isEnabled before
        // doing any PSI resolution.
        return new BaseInspectionVisitor() {

            @Override
            public void visitNewExpression(PsiNewExpression expression) {
                if (!isEnabled(project)) {
                    return;
                }
                PsiType classType = expression.getType();
                // Only constructor calls of protected SDK types are examined, and a type that does
                // not resolve as a class type is skipped silently.
                if (classType != null && AnnotationUtil.isProtectedSdkClass(classType.getCanonicalText())) {
                    if (classType instanceof PsiClassType) {
                        PsiClass psiClass = ((PsiClassType) classType).resolve();
                        if (allowCall(psiClass, getCaller(expression))) {
                            return;
                        }
                        // When resolve gives null, allowCall returns true, so psiClass is non-null
                        // at this point.
                        markNoSdkClass(psiClass.getAnnotations(), expression, holder);
                    }
                    return;
                }
            }

            // This handles field references: an expression whose reference resolves to a field, in
            // a class that is both resolvable and protected. Method calls go through the separate
            // visitMethodCallExpression handler.
            @Override
            public void visitExpression(PsiExpression expression) {
                if (!isEnabled(project)) {
                    return;
                }
                PsiReference reference = expression.getReference();
                if (reference == null) {
                    return;
                }
                PsiElement element = reference.resolve();
                if (element instanceof PsiField && reference instanceof PsiReferenceExpression) {
                    PsiClass psiClass = PsiUtil.getCallerClass(((PsiField) element), (PsiReferenceExpression) reference);
                    if (psiClass == null || !AnnotationUtil.isProtectedSdkClass(psiClass.getQualifiedName())) {
                        return;
                    }
                    if (allowCall(psiClass, getCaller(expression))) {
                        return;
                    }
                    markNoSdkField(psiClass, (PsiField) element, expression, holder);
                }
            }

            @Override
            public void visitMethodCallExpression(PsiMethodCallExpression expression) {
                if (!isEnabled(project)) {
                    return;
                }
                PsiMethod method = expression.resolveMethod();
                if (method == null) {
                    return;
                }
                PsiClass psiClass = PsiUtil.getCallerClass(expression);
                // The caller check runs before the protected-class check. Both branches only
                // return early, so swapping their order would not change what is reported.
                if (allowCall(psiClass, getCaller(expression))) {
                    return;
                }
                if (psiClass == null || !AnnotationUtil.isProtectedSdkClass(psiClass.getQualifiedName())) {
                    return;
                }
                markNoSdkMethod(psiClass, method, expression, holder);
            }
        };
    }

    /**
     * The call is allowed when either class is unknown, when both are the same class, when they
     * share a package, or when the caller is itself a protected SDK class. For example, a.b.X
     * calling a.b.Y passes because both packages are "a.b".
     */
    private static boolean allowCall(PsiClass methodClass, PsiClass callerClass) {
        // 本类方法全放过
        if (methodClass == null || callerClass == null || methodClass == callerClass) {
            return true;
        }
        // 根据包名判断，同包放过
        String callerClassName = callerClass.getQualifiedName();
        if (getPackageName(methodClass.getQualifiedName()).equals(getPackageName(callerClassName))) {
            return true;
        }
        // 受保护的SDK类内部调用放过
        if (AnnotationUtil.isSdkClass(callerClass) && AnnotationUtil.isProtectedSdkClass(callerClassName)) {
            return true;
        }
        return false;
    }

    /**
     * For example, "a.b.C" gives "a.b". A null name or one without a dot gives "", so two
     * default-package classes count as the same package.
     */
    private static String getPackageName(String name) {
        if (name == null) {
            return "";
        }
        int p = name.lastIndexOf('.');
        if (p != -1) {
            return name.substring(0, p);
        }
        return "";
    }

    protected abstract boolean isEnabled(Project project);

    protected abstract ProblemHighlightType getProblemHighlightType();

    /**
     * The checks run in a fixed order and stop at the first hit: non-SDK class, then non-public
     * field. Only a public SDK field reaches the annotation loop, where every deprecated or
     * internal annotation adds its own problem. Nothing is reported when the reference has no name
     * element.
     */
    private void markNoSdkField(PsiClass aClass, PsiField field, PsiExpression expression, ProblemsHolder holder) {
        PsiElement nameToken = null;
        PsiReference reference = expression.getReference();
        if (reference instanceof PsiJavaCodeReferenceElement) {
            nameToken = ((PsiJavaCodeReferenceElement) reference).getReferenceNameElement();
        }
        if (nameToken != null) {
            if (!AnnotationUtil.isSdkClass(aClass)) {
                holder.registerProblem(nameToken, "调用非SDK类的属性", getProblemHighlightType());
                return;
            }
            if (!field.getModifierList().hasModifierProperty(PsiModifier.PUBLIC)) {
                holder.registerProblem(nameToken, "调用SDK类非public属性", getProblemHighlightType());
                return;
            }
            for (PsiAnnotation an : field.getAnnotations()) {
                String name = an.getQualifiedName();
                if (AnnotationUtil.isDeprecatedAnnotation(name)) {
                    holder.registerProblem(nameToken, "调用SDK类已作废的属性", getProblemHighlightType());
                } else if (AnnotationUtil.isInternalAnnotation(name)) {
                    holder.registerProblem(nameToken, "调用SDK类未开放的属性", getProblemHighlightType());
                }
            }
        }
    }

    private void markNoSdkMethod(PsiClass aClass, PsiMethod method, PsiMethodCallExpression expression,
                                 ProblemsHolder holder) {
        // The problem is placed on the method name token rather than on the whole call, mirroring
        // the field case.
        PsiElement nameToken = expression.getMethodExpression().getReferenceNameElement();
        if (nameToken != null) {
            if (!AnnotationUtil.isSdkClass(aClass)) {
                holder.registerProblem(nameToken, "调用非SDK类的方法", getProblemHighlightType());
                return;
            }
            if (!method.getModifierList().hasModifierProperty(PsiModifier.PUBLIC)) {
                holder.registerProblem(nameToken, "调用SDK类非public方法", getProblemHighlightType());
                return;
            }
            for (PsiAnnotation an : method.getAnnotations()) {
                String name = an.getQualifiedName();
                if (AnnotationUtil.isDeprecatedAnnotation(name)) {
                    holder.registerProblem(nameToken, "调用SDK类已作废的方法", getProblemHighlightType());
                } else if (AnnotationUtil.isInternalAnnotation(name)) {
                    holder.registerProblem(nameToken, "调用SDK类未开放的方法", getProblemHighlightType());
                }
            }
        }
    }

    /**
     * A class with no annotations, or with none that counts as recommended, is reported as
     * non-SDK. A deprecated annotation is reported only when a recommended one is also present.
     * Each flag stays true once set, so annotation order does not matter.
     */
    private void markNoSdkClass(PsiAnnotation[] annotations, PsiNewExpression expression, ProblemsHolder holder) {
        if (annotations.length > 0) {
            boolean hasSdkAnnotation = false;
            boolean hasDeprecated = false;
            for (PsiAnnotation an : annotations) {
                String name = an.getQualifiedName();
                if (!hasSdkAnnotation) {
                    hasSdkAnnotation = AnnotationUtil.isRecommendedAnnotation(name);
                }
                if (!hasDeprecated) {
                    hasDeprecated = AnnotationUtil.isDeprecatedAnnotation(name);
                }
            }
            if (hasSdkAnnotation) {
                if (hasDeprecated) {
                    holder.registerProblem(expression, "使用已作废的SDK类", getProblemHighlightType());
                }
                return;
            }
        }
        holder.registerProblem(expression, "使用非SDK类", getProblemHighlightType());
    }

    /**
     * The search starts at the parent and skips anonymous classes, so code inside an anonymous
     * class is attributed to the nearest named class that encloses it. The result is null when no
     * class is found.
     */
    private static PsiClass getCaller(PsiElement expression) {
        PsiElement parent = expression.getParent();
        do {
            if (parent instanceof PsiClass && !(parent instanceof PsiAnonymousClass)) {
                return (PsiClass) parent;
            }
            parent = parent.getParent();
        } while (parent != null);
        return null;
    }

}
