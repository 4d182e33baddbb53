package kd.cosmic.coding.assistant.util.callback;

@FunctionalInterface
public interface Callback<T> {
    /**
     * A single-method interface, so a lambda can implement it.
     */
    void callback(T t);
}
