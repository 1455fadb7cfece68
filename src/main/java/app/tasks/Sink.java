package app.tasks;

/** Takes one value handed to it, such as a layout update for a listener. */
public interface Sink<T> {
    void accept(T value);
}
