/*
 * Search query: key, page number (from 1, default 1) and page size (default 10); clone copies all
 * three fields.
 */
package kd.cosmic.coding.assistant.search;

public class SearchRequest {
    public String key;
    public int pageNo = 1;
    public int pageSize = 10;

    @Override
    public SearchRequest clone() {
        SearchRequest req = new SearchRequest();
        req.key = key;
        req.pageNo = pageNo;
        req.pageSize = pageSize;
        return req;
    }
}
