/*
 * Runs documentation searches against two sources: a developer portal that needs a stored,
 * unexpired login token, and a developer community searched without credentials, plus a separate
 * ask-robot call through ApiUtil. searchAll records the query, then either returns community
 * results alone or takes the portal page and, when that page is short, tops it up from community
 * pages, so the combined results read as one list with portal hits first. Both fetchers fill a
 * SearchResult from a URL template expanded by formatURL, shorten content for display and put any
 * failure into errorMessage instead of throwing.
 */
package kd.cosmic.coding.assistant.search;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.cosmic.coding.assistant.login.LoginUserStore;
import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.util.api.ApiUtil;
import kd.cosmic.coding.assistant.util.devportal.LoginUserInfo;
import kd.cosmic.coding.assistant.util.http.HttpUtil;
import kd.cosmic.coding.assistant.util.string.ReplaceUtil;

public class SearchManager {
    /**
     * Sums to 101000 and is passed as the timeout to every HttpUtil.get call in this class.
     */
    private final static int searchTimeout = 8000 + 3000 + 90000;
    /**
     * Template for the community search; the ${key}, ${pageNo} and ${pageSize} placeholders are
     * filled in by formatURL.
     */
    private final static String developer_search_url_pattern = "https://community.example/api/search?text=${key}&page=${pageNo}&pageSize=${pageSize}&global=false&types=Article&tagType=1";
    /**
     * Community item links are this prefix followed by the item's id.
     */
    private final static String developer_link_url_prefix = "https://community.example/article/";

    private final static String portal_search_url_pattern = "https://devportal.example/kd/ecos/node/search?type=&keyword=${key}&pageNo=${pageNo}&pageSize=${pageSize}";

    /**
     * Returns data.content from the robot response; any exception, including a missing data
     * object, is turned into its message, so callers get error text (possibly null) in place of an
     * answer.
     */
    public static String searchRobot(String key) {
        try {
            JSONObject json = ApiUtil.searchAskRobot(key);
            return json.getJSONObject("data").getString("content");
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    public static SearchResult searchAll(SearchRequest req) {
        // The query is recorded before the login check, so every call is counted whichever source
        // answers it.
        RuntimeStat.onSearchDocument(req.key);
        LoginUserInfo user = LoginUserStore.loadLoginUserInfo();
        // Without stored login info, or with an expired login, the portal is skipped and the
        // community answers the same page request directly.
        if (user == null || user.isExpired()) {
            return searchDeveloper(req);
        }
        SearchResult ret = searchPortal(req, user);
        if (ret.items.size() < ret.pageSize) {
            // Number of community items that belong on or before the current page: pageSize times
            // pageNo minus the portal total. Example: pageSize 10, pageNo 2 and portal total 15
            // give 20 - 15 = 5, all taken from community page 1.
            int lackSize = ret.pageSize * ret.pageNo - ret.totalItem;
            if (lackSize < ret.pageSize) {
                //需要获取开发者第一页，开发者门户返回数据并不会超过pageSize
                SearchRequest addReq = req.clone();
                addReq.pageNo = 1;
                SearchResult addRet = searchDeveloper(addReq);
                // The community total is added so the final totalPage counts both sources.
                ret.totalItem += addRet.totalItem;
                // Takes at most lackSize items, and fewer if community page 1 is shorter.
                for (int i = 0; i < lackSize; i++) {
                    if (i < addRet.items.size()) {
                        ret.items.add(addRet.items.get(i));
                    }
                }
            } else {
                // Example: pageSize 10, lackSize 15 start on community page 1 and skip 5; the
                // other 5 items come from page 2.
                int fromPageNo = lackSize / ret.pageSize;
                if (fromPageNo == 0) {
                    fromPageNo = 1;
                }
                SearchRequest addReq1 = req.clone();
                addReq1.pageNo = fromPageNo;
                SearchResult addRet1 = searchDeveloper(addReq1);
                // Offset inside fromPageNo where this page's community slice begins; with lackSize
                // 20 and pageSize 10 the offset is 0, and all of community page 2 is used.
                int skipSize = lackSize % ret.pageSize;
                for (int i = skipSize; i < addRet1.items.size(); i++) {
                    ret.items.add(addRet1.items.get(i));
                }
                ret.totalItem += addRet1.totalItem;
                // A full page means more community items may follow, so the first skipSize items
                // of the next page complete the slice; with skipSize 0 nothing more is taken.
                if (addRet1.items.size() == addRet1.pageSize) {
                    //需要在补齐数据
                    SearchRequest addReq2 = req.clone();
                    addReq2.pageNo = fromPageNo + 1;
                    SearchResult addRet2 = searchDeveloper(addReq2);
                    for (int i = 0; i < skipSize; i++) {
                        if (i < addRet2.items.size()) {
                            ret.items.add(addRet2.items.get(i));
                        }
                    }
                }
            }
        } else {
            // A full portal page needs no community items, but the community total is still
            // fetched so the page count covers both sources.
            SearchRequest countReq = req.clone();
            countReq.pageNo = 1;
            countReq.pageSize = 1;//不需要获取数据只需要获取总数即可
            SearchResult addRet = searchDeveloper(countReq);
            ret.totalItem += addRet.totalItem;
        }
        // Ceiling division over the combined total: 40 items at pageSize 10 give 4 pages, and 41
        // give 5.
        ret.totalPage = ret.totalItem / ret.pageSize + (ret.totalItem % ret.pageSize == 0 ? 0 : 1);
        return ret;
    }

    /**
     * Fills the three placeholders from the request, with the page numbers turned into decimal
     * strings, and lets ReplaceUtil.replaceVar substitute them into the single template.
     */
    private static String formatURL(String pattern, SearchRequest req) {
        Map<String, String> varMap = new HashMap<>();
        varMap.put("${key}", req.key);
        varMap.put("${pageNo}", String.valueOf(req.pageNo));
        varMap.put("${pageSize}", String.valueOf(req.pageSize));
        return ReplaceUtil.replaceVar(Collections.singletonList(pattern), varMap);
    }

    /**
     * Fetches one portal page, sending the user's admin token as a cookie header.
     */
    private static SearchResult searchPortal(SearchRequest req, LoginUserInfo user) {
        SearchResult ret = new SearchResult();
        ret.source = "开发者门户";
        ret.pageNo = req.pageNo;
        ret.pageSize = req.pageSize;
        String url = formatURL(portal_search_url_pattern, req);
        try {
            Map<String, String> header = new HashMap<>();
            header.put("cookie", "Admin-Token=" + user.admin_token);
            String content = HttpUtil.get(url, header, searchTimeout);
            // The total comes from allCount and totalPage is derived from it by ceiling division;
            // the hit list sits under data.searchlist.hits.hits.
            JSONObject json = JSON.parseObject(content).getJSONObject("data");
            ret.totalItem = json.getInteger("allCount");
            ret.totalPage = ret.totalItem / ret.pageSize + (ret.totalItem % ret.pageSize == 0 ? 0 : 1);
            JSONArray array = json.getJSONObject("searchlist").getJSONObject("hits").getJSONArray("hits");
            int n = array.size();
            for (int i = 0; i < n; i++) {
                SearchResult.Item item = new SearchResult.Item();
                item.sourceType = SearchSourceType.portal;
                JSONObject obj = array.getJSONObject(i);
                String id = obj.getString("_id");
                String _index = obj.getString("_index");
                String prefix;
                // The hit's _index picks the link prefix for its kind of document; API and SDK
                // hits link by detail.group instead of _id.
                switch (_index) {
                    case "market_document": {
                        prefix = "https://devportal.example/index/docsNew/";
                        break;
                    }
                    case "market_video": {
                        prefix = "https://devportal.example/index/study/detail/";
                        break;
                    }
                    case "market_solution": {
                        prefix = "https://devportal.example/index/solution/";
                        break;
                    }
                    case "kdec_open_example": {
                        prefix = "https://devportal.example/index/open/opendemo?id=";
                        break;
                    }
                    case "kdec_open_guidelines": {
                        prefix = "https://devportal.example/index/open/detail/guide/";
                        break;
                    }
                    case "kdec_open_api": {
                        id = obj.getJSONObject("detail").getString("group");
                        prefix = "https://devportal.example/index/open/detail/api/";
                        break;
                    }
                    case "kdec_sdk_api": {
                        id = obj.getJSONObject("detail").getString("group");
                        prefix = "https://devportal.example/index/open/detail/sdk/";
                        break;
                    }
                    default:
                        prefix = "";
                }
                // Unknown index kinds fall back to a portal search link built from the query key
                // rather than a direct link.
                if (prefix.isEmpty()) {
                    item.url = ("https://devportal.example/index/search?id=" + req.key);
                } else {
                    item.url = prefix + id;
                }
                //设置标题
                item.title = obj.getJSONObject("_source").getString("title");
                JSONObject highlight = obj.getJSONObject("highlight");
                // Content is the first highlight fragment, or empty when there is none; tip keeps
                // the full fragment while content is cut to 80 characters plus an ellipsis.
                JSONArray contentArray = highlight.getJSONArray("content");
                if (contentArray != null && contentArray.size() > 0) {
                    item.content = contentArray.getString(0);
                }
                if (item.content == null) {
                    item.content = "";
                }
                item.tip = item.content;
                if (item.content.length() > 80) {
                    item.content = item.content.substring(0, 80) + "...";
                }
                ret.items.add(item);
            }
        } catch (Throwable e) {
            // A failure while fetching or parsing ends the loop; items already added stay in the
            // result, and the message is left in errorMessage for the caller.
            ret.errorMessage = e.getMessage();
        }
        return ret;
    }

    /**
     * Fetches one community page without credentials; the service's own totalPages and
     * totalElements are used as they come.
     */
    private static SearchResult searchDeveloper(SearchRequest req) {
        SearchResult ret = new SearchResult();
        ret.source = "开发者社区";
        ret.pageNo = req.pageNo;
        ret.pageSize = req.pageSize;
        String url = formatURL(developer_search_url_pattern, req);
        try {
            String content = HttpUtil.get(url, searchTimeout);
            JSONObject json = JSON.parseObject(content);
            ret.totalPage = json.getInteger("totalPages");
            ret.totalItem = json.getInteger("totalElements");
            JSONArray array = json.getJSONArray("content");
            int n = array.size();
            for (int i = 0; i < n; i++) {
                SearchResult.Item item = new SearchResult.Item();
                item.sourceType = SearchSourceType.developer;
                JSONObject obj = array.getJSONObject(i);
                item.url = developer_link_url_prefix + obj.getString("id");
                // The tip is built from the raw content, not the highlight, and wrapped by
                // formatTip.
                item.tip = formatTip(obj.getString("content"));
                JSONObject highlight = obj.getJSONObject("highlight");
                // Highlighted title and content are preferred, with the plain fields as fallback
                // when the highlight lacks them.
                item.title = highlight.getString("title");
                if (item.title == null) {
                    item.title = obj.getString("title");
                }
                item.content = highlight.getString("content");
                if (item.content == null) {
                    item.content = obj.getString("content");
                }
                // Content can still be null here when neither field exists, hence the null check
                // before cutting it to 80 characters.
                if (item.content != null && item.content.length() > 80) {
                    item.content = item.content.substring(0, 80) + "...";
                }
                ret.items.add(item);
            }
        } catch (Throwable e) {
            ret.errorMessage = e.getMessage();
        }
        return ret;
    }

    /**
     * Returns null for null input; otherwise cuts the text to 200 characters plus an ellipsis and
     * inserts an HTML line break after every 42nd character. Example: a 100-character tip gets
     * breaks after characters 42 and 84, and a capped 203-character tip gets four.
     */
    private static String formatTip(String tip) {
        if (tip == null) {
            return null;
        }
        if (tip.length() > 200) {
            tip = tip.substring(0, 200) + "...";
        }
        // The extra 25 in the capacity covers the inserted breaks: at five characters each, the
        // four breaks a capped tip can get take 20.
        StringBuilder sb = new StringBuilder(tip.length() + 25);
        int n = tip.length();
        for (int i = 0; i < n; i++) {
            sb.append(tip.charAt(i));
            if ((i + 1) % 42 == 0) {
                sb.append("<br/>");
            }
        }
        return sb.toString();
    }
}
