package kd.cosmic.coding.assistant.search;

public enum SearchSourceType {
    portal("开发者门户"),
    developer("开发者社区");

    /**
     * Same text as the source field that SearchManager sets for this source.
     */
    private final String label;

    SearchSourceType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
