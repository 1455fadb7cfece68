package app.reflect;

import kotlin.jvm.functions.Function1;

/**
 * A readable accessor that is also a function of its receiver; get reads the value from the given receiver.
 */
public interface Property extends Accessor, Function1 {
    Object get(Object receiver);
}
