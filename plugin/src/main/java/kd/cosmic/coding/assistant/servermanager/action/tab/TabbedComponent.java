/*
 * Hook that lets a tab panel react when its tab is selected.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab;

public interface TabbedComponent {
    void onSelected();
}
