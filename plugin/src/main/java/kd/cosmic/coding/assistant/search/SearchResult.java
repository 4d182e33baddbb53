package kd.cosmic.coding.assistant.search;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of search results; errorMessage is set instead of items when the search failed.
 */
public class SearchResult {
    public String source;
    public int pageNo;
    public int pageSize;
    /**
     * With a valid login, this combines the portal and community counts.
     */
    public int totalItem;
    public int totalPage;
    /**
     * Starts empty, never null.
     */
    public List<Item> items = new ArrayList<>();
    public String errorMessage;

    public static class Item {
        public SearchSourceType sourceType;
        public String url;
        public String title;
        public String content;
        public String tip;
    }
}
