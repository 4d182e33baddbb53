package kd.cosmic.coding.assistant.util;

import com.intellij.psi.PsiAnonymousClass;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.util.PsiTreeUtil;

/**
 * 取成员被访问时所经由的类（调用方看到的类），无法解析时返回null
 */
public class PsiUtil {

    public static PsiClass getCallerClass(PsiMember member) {
        // For a member, the class that declares it.
        return member.getContainingClass();
    }

    public static PsiClass getCallerClass(PsiMethodCallExpression expression) {
        return getCallerClass(expression.getMethodExpression());
    }

    public static PsiClass getCallerClass(PsiField field, PsiReferenceExpression reference) {
        // The class comes only from the reference; field does not affect the result.
        return getCallerClass(reference);
    }

    /**
     * 有限定符：限定符的类型（或Foo.bar中的类Foo）；无限定符：所在的非匿名类
     */
    private static PsiClass getCallerClass(PsiReferenceExpression reference) {
        PsiExpression qualifier = reference.getQualifierExpression();
        if (qualifier == null) {
            PsiClass cls = PsiTreeUtil.getParentOfType(reference, PsiClass.class);
            // An anonymous class has no name a caller could refer to, so the walk goes out to the
            // nearest named class. Local classes are kept.
            while (cls instanceof PsiAnonymousClass) {
                cls = PsiTreeUtil.getParentOfType(cls, PsiClass.class);
            }
            return cls;
        }
        // Static access such as Foo.bar: the qualifier resolves to the class itself and has no
        // value type.
        if (qualifier instanceof PsiReferenceExpression && ((PsiReferenceExpression) qualifier).resolve() instanceof PsiClass cls) {
            return cls;
        }
        PsiType type = qualifier.getType();
        // Primitive and array qualifier types give null.
        return type instanceof PsiClassType ? ((PsiClassType) type).resolve() : null;
    }
}
