// Stand-in for IntelliJ IDEA's plug-in loading (PluginLoader itself is stand-in only): reads every META-INF/plugin.xml
// on the classpath and registers or creates what it declares, by class name; usable headless.
package com.intellij.idea;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionService;
import com.intellij.codeInsight.completion.JavaMethodCallElement;
import com.intellij.codeInsight.lookup.VariableLookupItem;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.ModuleTypeManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiParameter;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PluginLoader {
    public record Inspection(String shortName, String level, LocalInspectionTool tool) {
    }

    public record ToolWindowEP(String id, String anchor, ToolWindowFactory factory) {
    }

    // An action group; a group that plugin.xml only names in add-to-group (e.g. NewGroup) has no text.
    public record Group(String id, String text, boolean popup, List<String> addTo, List<AnAction> actions) {
    }

    public static final List<Class<?>> services = new ArrayList<>();
    public static final List<Configurable> configurables = new ArrayList<>();
    public static final List<Inspection> inspections = new ArrayList<>();
    public static final List<CompletionContributor> contributors = CompletionService.getCompletionService().getContributors();
    public static final List<DocumentationProvider> documentationProviders = new ArrayList<>();
    public static final List<ToolWindowEP> toolWindows = new ArrayList<>();
    public static final List<ModuleType<?>> moduleTypes = new ArrayList<>();
    public static final List<String> notificationGroups = new ArrayList<>();
    public static final List<Object> listeners = new ArrayList<>();
    public static final Map<String, AnAction> actions = new LinkedHashMap<>();
    public static final Map<String, Group> groups = new LinkedHashMap<>();
    private static boolean loaded;

    // Loads once; the launcher's Java member contributor goes last, after the plug-ins' contributors.
    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            ClassLoader cl = PluginLoader.class.getClassLoader();
            for (URL url : java.util.Collections.list(cl.getResources("META-INF/plugin.xml"))) {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.openStream());
                for (Element e : all(doc, "applicationService")) {
                    services.add(cl.loadClass(e.getAttribute("serviceImplementation")));
                }
                for (Element e : all(doc, "applicationConfigurable")) {
                    configurables.add(create(cl, e.getAttribute("instance")));
                }
                for (Element e : all(doc, "localInspection")) {
                    inspections.add(new Inspection(e.getAttribute("shortName"), e.getAttribute("level"), create(cl, e.getAttribute("implementationClass"))));
                }
                for (Element e : all(doc, "completion.contributor")) {
                    contributors.add(create(cl, e.getAttribute("implementationClass")));
                }
                for (Element e : all(doc, "lang.documentationProvider")) {
                    documentationProviders.add(create(cl, e.getAttribute("implementationClass")));
                }
                for (Element e : all(doc, "toolWindow")) {
                    toolWindows.add(new ToolWindowEP(e.getAttribute("id"), e.getAttribute("anchor"), create(cl, e.getAttribute("factoryClass"))));
                }
                for (Element e : all(doc, "moduleType")) {
                    ModuleType<?> type = create(cl, e.getAttribute("implementationClass"));
                    ModuleTypeManager.getInstance().registerModuleType(type);
                    moduleTypes.add(type);
                }
                for (Element e : all(doc, "notificationGroup")) {
                    NotificationGroupManager.getInstance().getNotificationGroup(e.getAttribute("id"));
                    notificationGroups.add(e.getAttribute("id"));
                }
                for (Element e : all(doc, "listener")) {
                    Object l = create(cl, e.getAttribute("class"));
                    listeners.add(l);
                    if (ProjectManagerListener.class.getName().equals(e.getAttribute("topic"))) {
                        ProjectManager.getInstance().addProjectManagerListener((ProjectManagerListener) l);
                    }
                }
                for (Element e : all(doc, "group")) {
                    group(e.getAttribute("id"), e.getAttribute("text"), "true".equals(e.getAttribute("popup")));
                }
                for (Element e : all(doc, "action")) {
                    AnAction a = create(cl, e.getAttribute("class"));
                    a.getTemplatePresentation().setText(e.getAttribute("text"));
                    actions.put(e.getAttribute("id"), a);
                    Node parent = e.getParentNode();
                    if ("group".equals(parent.getNodeName())) {
                        groups.get(((Element) parent).getAttribute("id")).actions().add(a);
                    }
                }
                for (Element e : all(doc, "add-to-group")) {
                    Element owner = (Element) e.getParentNode();
                    String target = e.getAttribute("group-id");
                    if ("group".equals(owner.getNodeName())) {
                        groups.get(owner.getAttribute("id")).addTo().add(target);
                    } else {
                        group(target, null, true).actions().add(actions.get(owner.getAttribute("id")));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load plugin.xml", e);
        }
        contributors.add(new JavaMemberContributor());
    }

    private static Group group(String id, String text, boolean popup) {
        return groups.computeIfAbsent(id, k -> new Group(k, text, popup, new ArrayList<>(), new ArrayList<>()));
    }

    private static List<Element> all(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(ClassLoader cl, String className) throws ReflectiveOperationException {
        return (T) cl.loadClass(className).getDeclaredConstructor().newInstance();
    }

    // The IDE's Java member completion: the position is the qualifier's class; its methods and fields, then its
    // superclasses' public and protected ones (overridden methods once).
    public static final class JavaMemberContributor extends CompletionContributor {
        @Override
        public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
            if (!(parameters.getPosition() instanceof PsiClass cls)) {
                return;
            }
            Set<String> seen = new HashSet<>();
            for (PsiClass c = cls; c != null; c = c.getSuperClass()) {
                for (PsiMethod m : c.getMethods()) {
                    StringBuilder key = new StringBuilder(m.getName()).append('(');
                    for (PsiParameter p : m.getParameterList().getParameters()) {
                        key.append(',').append(p.getType().getCanonicalText());
                    }
                    if (m.getReturnType() != null && visible(cls, c, m) && seen.add(key.toString())) {
                        result.addElement(new JavaMethodCallElement(m));
                    }
                }
                for (PsiField f : c.getFields()) {
                    if (visible(cls, c, f) && seen.add(f.getName())) {
                        result.addElement(new VariableLookupItem(f));
                    }
                }
            }
        }

        private static boolean visible(PsiClass cls, PsiClass c, com.intellij.psi.PsiMember m) {
            return c == cls || m.hasModifierProperty(PsiModifier.PUBLIC) || m.hasModifierProperty(PsiModifier.PROTECTED);
        }
    }
}
