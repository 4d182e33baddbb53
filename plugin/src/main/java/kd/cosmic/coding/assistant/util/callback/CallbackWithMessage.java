package kd.cosmic.coding.assistant.util.callback;

public interface CallbackWithMessage<T> extends Callback<T> {
    void callback(T t, String msg);

    @Override
    default void callback(T t) {
        // The one-argument form forwards with a null message, so implementers only write the
        // two-argument method.
        callback(t, null);
    }
}
