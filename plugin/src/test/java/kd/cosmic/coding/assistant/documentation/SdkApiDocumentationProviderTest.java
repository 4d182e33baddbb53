package kd.cosmic.coding.assistant.documentation;

import com.intellij.idea.PluginLoader;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMember;
import com.intellij.psi.impl.javac.JavacPsi;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.coding.assistant.documentation.sdkdoc.SdkDocApi;
import kd.cosmic.coding.assistant.documentation.sdkdoc.localhost.SdkDocServer;
import kd.cosmic.stubs.servers.PortalServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class SdkApiDocumentationProviderTest {
    @AfterEach
    void reset() {
        TestIde.resetSettings();
    }

    @Test
    void externalDocumentationLinksSdkDocPagesServedAndKeptLocally() throws Exception {
        // The sdkdoc cache is emptied first so the "fetched once, then kept" check below starts
        // from nothing. Reverse order deletes files before their directories.
        Path cache = Path.of(System.getProperty("cosmic.store.dir"), "sdkdoc");
        if (Files.exists(cache)) {
            try (Stream<Path> s = Files.walk(cache)) {
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        PortalServer site = TestIde.docSite();
        JavacPsi psi = JavacPsi.load(TestIde.sdkProject("kd/demo/Api.java", """
            package kd.demo;
            @kd.sdk.annotation.SdkPublic public class Api {
                public void put(java.util.Map<String, java.util.List<String>> m, int[] a, String... s) { }
            }"""));
        PsiClass form = psi.findClass("kd.bos.form.plugin.AbstractFormPlugin");
        // A class page is the local server URL, then the version "1.0", then the package path with
        // dots turned into slashes.
        String local = SdkDocServer.getLocalURL(), page = local + "1.0/kd/bos/form/plugin/AbstractFormPlugin.html";
        assertEquals(List.of(page), url(form));
        // A method gets the class page plus one anchor per javadoc style: "#getFormId()" and
        // "#getFormId--". A field gets only "#name".
        assertEquals(List.of(page, page + "#getFormId()", page + "#getFormId--"), url(member(form, "getFormId")));
        assertEquals(List.of(page, page + "#formId"), url(member(form, "formId")));
        // internal, deprecated, not public; a class without SDK annotations; a source class
        assertNull(url(member(form, "bindInternal")));
        assertNull(url(member(form, "refreshAll")));
        assertNull(url(member(form, "reset")));
        assertNull(url(psi.findClass("kd.bos.util.InnerHelper")));
        PsiClass api = psi.findClass("kd.demo.Api");
        assertNull(url(api));

        // anchors of both javadoc styles: erased generics, arrays, varargs
        String apiPage = local + "1.0/kd/demo/Api.html";
        assertEquals(List.of(apiPage, apiPage + "#put(java.util.Map,int[],java.lang.String...)",
            apiPage + "#put-java.util.Map-int:A-java.lang.String...-"), SdkDocApi.getMethodURL((com.intellij.psi.PsiMethod) member(api, "put")));
        // A nested class keeps the dot in its file name: Api.Inner.html.
        assertEquals(local + "1.0/kd/demo/Api.Inner.html", SdkDocApi.getClassURL("kd.demo.Api.Inner"));

        // fetched once from the doc site, then served with the site stopped; a page never seen is not
        assertEquals(200, get(page).code);
        site.close();
        Response kept = get(page);
        assertEquals(200, kept.code, kept.body);
        assertEquals(true, kept.body.contains("表单插件基类"));
        // With the site stopped, the cached page is still served with code 200, but a page never
        // fetched gets 502.
        assertEquals(502, get(local + "2.0/index.html").code);

        // without the local server: the doc site's URL from the settings' prefix and version
        SdkDocServer.stopServer();
        SdkDocApi.setVersion("2.0");
        // The version and the local server are restored in finally so later tests still see "1.0"
        // and a running local server.
        try {
            assertEquals("https://dev.vendor.example:" + site.getPort() + "/sdk/2.0/kd/demo/Api.html", SdkDocApi.getClassURL("kd.demo.Api"));
        } finally {
            SdkDocApi.setVersion("1.0");
            SdkDocServer.startServer();
        }
    }

    private static List<String> url(PsiMember e) {
        // Only the first registered documentation provider is asked, so registration order matters
        // here.
        return PluginLoader.documentationProviders.get(0).getUrlFor(e, e);
    }

    private static PsiMember member(PsiClass cls, String name) {
        // Methods are searched before fields, and the first name match wins.
        // NoSuchElementException is thrown if nothing matches.
        return Stream.concat(Stream.of(cls.getMethods()), Stream.of(cls.getFields())).filter(m -> name.equals(m.getName())).findFirst().orElseThrow();
    }

    record Response(int code, String body) {
    }

    static Response get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        int code = c.getResponseCode();
        // For codes of 400 and above the body is read from the error stream, since
        // HttpURLConnection.getInputStream throws on them.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Response(code, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
