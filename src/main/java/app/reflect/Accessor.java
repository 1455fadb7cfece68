package app.reflect;

/**
 * An invocable that reads a value; const and lateinit are its modifier flags.
 */
public interface Accessor extends Invocable {
    boolean isConst();

    boolean isLateinit();
}
