package app.reflect;

/**
 * An invocable that reads a value.
 */
public interface Accessor extends Invocable {
}
