package kd.cosmic.coding.assistant.search;

import com.alibaba.fastjson2.JSONObject;

import java.util.List;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.coding.assistant.login.LoginUserStore;
import kd.cosmic.coding.assistant.util.api.ApiUtil;
import kd.cosmic.coding.assistant.util.devportal.LoginUserInfo;
import kd.cosmic.coding.assistant.util.devportal.LoginUtil;
import kd.cosmic.stubs.servers.PortalServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SearchManagerTest {
    /**
     * 2 + 248 = 250 characters: over the 200 the community tip keeps. The document below uses the
     * first 100.
     */
    private static final String LONG = "长文" + "x".repeat(248);
    private static PortalServer portal;

    @BeforeAll
    static void start() throws Exception {
        JSONObject data = PortalServer.data();
        data.getJSONArray("articles").add(JSONObject.of("id", "2001", "title", "长文说明", "content", LONG));
        data.getJSONArray("articles").add(JSONObject.of("id", "2002", "title", "长文短评", "content", "短。"));
        data.getJSONArray("documents").add(JSONObject.of("id", "d2001", "index", "market_document", "title", "长文档", "content", LONG.substring(0, 100)));
        portal = TestIde.portal(data);
        // The portal is searched only while logged in; see the expired-login case below.
        LoginUserStore.saveLoginUserInfo(LoginUtil.login("13800000000", "dev123456"));
    }

    @AfterAll
    static void stop() {
        LoginUserStore.clearLoginUserInfo();
        portal.close();
    }

    // "插件": 8 portal documents, then 9 community articles (1001-1003, 1007-1012), 5 a page
    @Test
    void portalFirstThenCommunityByPage() {
        String p = "https://devportal.example/index/";
        // 17 items over pages of 5 give 4 pages. The 8 portal items fill page 1 and the first 3
        // slots of page 2, and the 9 articles follow.
        assertEquals(List.of(p + "docsNew/d1001", p + "docsNew/d1002", p + "study/detail/v2001", p + "solution/s3001", p + "open/opendemo?id=e4001"), urls(page(1), 17, 4));
        assertEquals(List.of(p + "open/detail/sdk/kd.bos.form.plugin.AbstractFormPlugin", p + "docsNew/d1004", p + "search?id=插件", "1001", "1002"), urls(page(2), 17, 4));
        assertEquals(List.of("1003", "1007", "1008", "1009", "1010"), urls(page(3), 17, 4));
        assertEquals(List.of("1011", "1012"), urls(page(4), 17, 4));
        assertEquals(List.of(), urls(page(5), 17, 4));

        // an expired login counts as logged out: the community alone, links without the token
        LoginUserInfo user = LoginUserStore.loadLoginUserInfo();
        String token = user.admin_token;
        assertEquals(p + "open?token=" + token, ApiUtil.getAuthedURL(p + "open"));
        // 1 ms in the past is enough to count as expired.
        user.expire_time = String.valueOf(System.currentTimeMillis() - 1);
        try {
            // Community only: 9 items, ceil(9 / 5) = 2 pages.
            assertEquals(List.of("1001", "1002", "1003", "1007", "1008"), urls(page(1), 9, 2));
            assertEquals(p + "open", ApiUtil.getAuthedURL(p + "open"));
        } finally {
            // Restored in finally, so the other test still searches as logged in.
            user.expire_time = String.valueOf(System.currentTimeMillis() + 60_000);
        }
    }

    @Test
    void highlightsAndTips() {
        SearchRequest req = new SearchRequest();
        req.key = "长文";
        List<SearchResult.Item> items = SearchManager.searchAll(req).items;
        // The document's content is LONG's first 100 characters, 长文 + 98 x, with the key wrapped
        // in <em>.
        String em = "<em>长文</em>" + "x".repeat(98);
        // portal: the plain title, the highlight cut to 80 characters, the whole highlight as the tip
        assertItem(items.get(0), "长文档", em.substring(0, 80) + "...", em);
        // community: the highlighted title and content (or the plain ones); the raw content as the tip, cut to 200
        // characters and broken every 42
        String tip = LONG.substring(0, 200) + "...";
        // The tip is 200 characters + "..." = 203. Breaking every 42 gives five parts, the last
        // holding 35.
        assertItem(items.get(1), "<em>长文</em>说明", (em + "x".repeat(148)).substring(0, 80) + "...", tip.substring(0, 42) + "<br/>"
                + tip.substring(42, 84) + "<br/>" + tip.substring(84, 126) + "<br/>" + tip.substring(126, 168) + "<br/>" + tip.substring(168));
        // Short content is kept whole: no "..." and no breaks.
        assertItem(items.get(2), "<em>长文</em>短评", "短。", "短。");
    }

    private static void assertItem(SearchResult.Item item, String title, String content, String tip) {
        assertEquals(List.of(title, content, tip), List.of(item.title, item.content, item.tip));
    }

    private static SearchResult page(int pageNo) {
        SearchRequest req = new SearchRequest();
        req.key = "插件";
        req.pageNo = pageNo;
        req.pageSize = 5;
        return SearchManager.searchAll(req);
    }

    /** The portal links, the community article ids; after checking the totals. */
    private static List<String> urls(SearchResult ret, int totalItem, int totalPage) {
        assertEquals(List.of(totalItem, totalPage), List.of(ret.totalItem, ret.totalPage));
        // Portal items are compared by URL; community items by the last path segment, the article
        // id.
        return ret.items.stream().map(i -> i.sourceType == SearchSourceType.portal ? i.url : i.url.substring(i.url.lastIndexOf('/') + 1)).toList();
    }
}
