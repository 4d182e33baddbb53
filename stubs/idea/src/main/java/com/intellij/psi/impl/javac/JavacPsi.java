// Stand-in for IntelliJ IDEA's Java PSI: the project's sources parsed and attributed by javac against its library jars.
package com.intellij.psi.impl.javac;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiType;
import com.intellij.psi.impl.file.PsiDirectoryImpl;
import com.intellij.psi.impl.source.PsiJavaFileImpl;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.IdentifierTree;
import com.sun.source.tree.InstanceOfTree;
import com.sun.source.tree.LambdaExpressionTree;
import com.sun.source.tree.MemberReferenceTree;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.tree.MethodInvocationTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.NewArrayTree;
import com.sun.source.tree.NewClassTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.TypeCastTree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.SourcePositions;
import com.sun.source.util.TreePath;
import com.sun.source.util.TreePathScanner;
import com.sun.source.util.Trees;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.NestingKind;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class JavacPsi {
    final Project project;
    final Trees trees;
    final Elements elements;
    final SourcePositions positions;
    private final StandardJavaFileManager fileManager;
    private final Map<Element, PsiElement> decls = new HashMap<>();
    private final Map<PsiElement, List<PsiElement>> kids = new IdentityHashMap<>();
    private final List<PsiJavaFileImpl> files = new ArrayList<>();

    private JavacPsi(Project project, JavacTask task, StandardJavaFileManager fileManager) {
        this.project = project;
        this.trees = Trees.instance(task);
        this.elements = task.getElements();
        this.positions = trees.getSourcePositions();
        this.fileManager = fileManager;
    }

    public static JavacPsi load(Project project) {
        List<File> sources = new ArrayList<>();
        List<File> jars = new ArrayList<>();
        for (Module m : ModuleManager.getInstance(project).getModules()) {
            for (VirtualFile root : ModuleRootManager.getInstance(m).getSourceRoots()) {
                try (Stream<Path> s = Files.walk(root.toNioPath())) {
                    // module-info.java files get no PSI here, though IntelliJ parses them as Java
                    // files.
                    s.filter(p -> p.toString().endsWith(".java") && !p.endsWith("module-info.java")).forEach(p -> sources.add(p.toFile()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        // Only project-level libraries join the class path; IntelliJ also resolves against module
        // libraries and the project SDK, while javac here uses the running JDK.
        for (Library lib : LibraryTablesRegistrar.getInstance().getLibraryTable(project).getLibraries()) {
            for (VirtualFile f : lib.getFiles(OrderRootType.CLASSES)) {
                jars.add(f.toNioPath().toFile());
            }
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // Sources are always read as UTF-8, whatever encoding the project sets.
        StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8);
        try {
            fm.setLocation(StandardLocation.CLASS_PATH, jars);
            List<JavaFileObject> units = new ArrayList<>();
            fm.getJavaFileObjectsFromFiles(sources).forEach(units::add);
            if (units.isEmpty()) { // javac needs a source: an empty one, so that library classes still load
                units.add(new SimpleJavaFileObject(URI.create("string:///Empty.java"), JavaFileObject.Kind.SOURCE) {
                    @Override
                    public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                        return "";
                    }
                });
            }
            // Compile errors are dropped; should-stop.ifError=FLOW keeps attributing after them.
            JavacTask task = (JavacTask) javac.getTask(null, fm, d -> { }, List.of("-proc:none", "-XDshould-stop.ifError=FLOW"), null, units);
            JavacPsi psi = new JavacPsi(project, task, fm);
            Iterable<? extends CompilationUnitTree> trees = task.parse();
            task.analyze();
            for (CompilationUnitTree cu : sources.isEmpty() ? List.<CompilationUnitTree>of() : trees) {
                JavacFile file = new JavacFile(psi, cu);
                psi.files.add(file);
                psi.new Builder().scan(new TreePath(cu), file);
            }
            return psi;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public List<PsiJavaFileImpl> getFiles() {
        return files;
    }

    // A source class, or one read from a library jar (its parent a PsiDirectory), or null.
    public PsiClass findClass(String qualifiedName) {
        return wrap(elements.getTypeElement(qualifiedName)) instanceof PsiClass c ? c : null;
    }

    // 1-based line of the element in its source file, 0 when it has none.
    public static int lineOf(PsiElement e) {
        return e.getContainingFile() instanceof JavacFile f ? (int) f.cu.getLineMap().getLineNumber(e.getTextOffset()) : 0;
    }

    PsiElement[] children(PsiElement e) {
        // Only wrapped declarations and expressions; IntelliJ's children also include tokens,
        // whitespace and comments.
        return kids.getOrDefault(e, List.of()).toArray(PsiElement.EMPTY_ARRAY);
    }

    // The one wrapper of a class, method or field (library ones made on first use); null for anything else.
    PsiElement wrap(Element e) {
        if (e == null || e.asType().getKind() == TypeKind.ERROR) {
            return null;
        }
        PsiElement w = decls.get(e);
        if (w == null) {
            PsiElement owner = e.getEnclosingElement() instanceof TypeElement t ? wrap(t) : null;
            // In IntelliJ a top-level library class has its compiled class file as parent; no such
            // file is made here.
            w = e instanceof TypeElement t ? JClass.of(this, t.getNestingKind() == NestingKind.MEMBER ? owner : null, null, t)
                    : e instanceof ExecutableElement x ? new JMethod(this, owner, null, x)
                    : e.getKind().isField() ? new JVar.Field(this, owner, null, (VariableElement) e) : null;
            if (w != null) {
                decls.put(e, w);
            }
        }
        return w;
    }

    PsiClass classOf(TypeMirror t) {
        return t instanceof DeclaredType d && wrap(d.asElement()) instanceof PsiClass c ? c : null;
    }

    PsiType type(TypeMirror t) {
        if (t == null) {
            return null;
        }
        String text = t.toString();
        return t instanceof DeclaredType ? new PsiClassType() {
            @Override
            public String getCanonicalText() {
                return text;
            }

            @Override
            public PsiClass resolve() {
                return classOf(t);
            }
        } : new PsiType() {
            @Override
            public String getCanonicalText() {
                return text;
            }
        };
    }

    // A library class's folder: its package inside the jar (x.jar!/a/b), or under the JDK for the JDK's own classes.
    PsiDirectory directory(TypeElement t) {
        String pkg = elements.getPackageOf(t).getQualifiedName().toString().replace('.', '/');
        File dir = new File(System.getProperty("java.home"), pkg);
        try {
            JavaFileObject f = fileManager.getJavaFileForInput(StandardLocation.CLASS_PATH, elements.getBinaryName(t).toString(), JavaFileObject.Kind.CLASS);
            if (f != null) {
                String u = f.toUri().toString();
                int i = u.indexOf("!/");
                dir = i < 0 ? new File(f.toUri()).getParentFile() : new File(Path.of(URI.create(u.substring(4, i))) + "!", pkg);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new PsiDirectoryImpl(project, new VirtualFile(dir));
    }

    // Wraps the trees the platform has PSI for; type names, modifiers and javac's generated members are left out.
    private final class Builder extends TreePathScanner<Void, PsiElement> {
        @Override
        public Void scan(Tree tree, PsiElement parent) {
            if (tree == null) {
                return null;
            }
            PsiElement w = make(new TreePath(getCurrentPath(), tree), parent);
            if (w == null) {
                return null;
            }
            if (w != parent) {
                kids.computeIfAbsent(parent, k -> new ArrayList<>()).add(w);
            }
            return super.scan(tree, w);
        }

        // The new element, the parent itself when the tree gets none, null to skip it.
        private PsiElement make(TreePath path, PsiElement p) {
            Tree t = path.getLeaf();
            Tree up = path.getParentPath().getLeaf();
            if ((t instanceof MethodTree || t instanceof MethodInvocationTree) && positions.getEndPosition(path.getCompilationUnit(), t) < 0) {
                return null; // a default constructor or an implicit super() call
            }
            if (t instanceof ClassTree || t instanceof MethodTree || t instanceof VariableTree) {
                Element e = trees.getElement(path);
                JDecl d = e instanceof TypeElement c ? JClass.of(JavacPsi.this, p, path, c)
                        : e instanceof ExecutableElement x ? new JMethod(JavacPsi.this, p, path, x)
                        : e != null && e.getKind().isField() ? new JVar.Field(JavacPsi.this, p, path, (VariableElement) e) : null;
                if (d == null) {
                    return p;
                }
                decls.put(e, d);
                return d;
            }
            if (t instanceof MethodInvocationTree) {
                return new JExpr.Call(JavacPsi.this, p, path);
            }
            if (t instanceof NewClassTree) {
                // An enum constant's implicit new is folded into its field, a plain PsiField here,
                // not IntelliJ's PsiEnumConstant.
                boolean enumConstant = up instanceof VariableTree && p instanceof JVar v && v.e.getKind() == ElementKind.ENUM_CONSTANT;
                return enumConstant ? p : new JExpr.New(JavacPsi.this, p, path);
            }
            if (t instanceof IdentifierTree || t instanceof MemberSelectTree) {
                boolean callee = up instanceof MethodInvocationTree m && m.getMethodSelect() == t;
                return callee || !JExpr.Ref.name(t).matches("this|super|class") ? new JExpr.Ref(JavacPsi.this, p, path) : new JExpr(JavacPsi.this, p, path);
            }
            return t instanceof ExpressionTree ? new JExpr(JavacPsi.this, p, path) : p;
        }

        @Override
        public Void visitCompilationUnit(CompilationUnitTree t, PsiElement p) {
            return scan(t.getTypeDecls(), p);
        }

        @Override
        public Void visitClass(ClassTree t, PsiElement p) {
            return scan(t.getMembers(), p);
        }

        @Override
        public Void visitMethod(MethodTree t, PsiElement p) {
            scan(t.getBody(), p);
            return scan(t.getDefaultValue(), p);
        }

        @Override
        public Void visitVariable(VariableTree t, PsiElement p) {
            return scan(t.getInitializer(), p);
        }

        @Override
        public Void visitNewClass(NewClassTree t, PsiElement p) {
            scan(t.getEnclosingExpression(), p);
            scan(t.getArguments(), p);
            return scan(t.getClassBody(), p);
        }

        @Override
        public Void visitMethodInvocation(MethodInvocationTree t, PsiElement p) {
            scan(t.getMethodSelect(), p);
            return scan(t.getArguments(), p);
        }

        @Override
        public Void visitMemberSelect(MemberSelectTree t, PsiElement p) {
            return p instanceof JExpr.Ref ? scan(t.getExpression(), p) : null;
        }

        @Override
        public Void visitTypeCast(TypeCastTree t, PsiElement p) {
            return scan(t.getExpression(), p);
        }

        @Override
        public Void visitInstanceOf(InstanceOfTree t, PsiElement p) {
            return scan(t.getExpression(), p);
        }

        @Override
        public Void visitNewArray(NewArrayTree t, PsiElement p) {
            scan(t.getDimensions(), p);
            return scan(t.getInitializers(), p);
        }

        @Override
        public Void visitLambdaExpression(LambdaExpressionTree t, PsiElement p) {
            return scan(t.getBody(), p);
        }

        @Override
        public Void visitMemberReference(MemberReferenceTree t, PsiElement p) {
            return scan(t.getQualifierExpression(), p);
        }
    }
}
