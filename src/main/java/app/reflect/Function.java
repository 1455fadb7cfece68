package app.reflect;

/**
 * An invocable that is also a function value, plus modifier flags that only functions have.
 */
public interface Function extends Invocable, kotlin.Function {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
