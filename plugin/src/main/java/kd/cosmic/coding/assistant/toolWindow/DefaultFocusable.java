/*
 * A contract for tab panels that put focus on their main input when their tab is selected.
 */
package kd.cosmic.coding.assistant.toolWindow;

public interface DefaultFocusable {
    void defaultFocus();
}
