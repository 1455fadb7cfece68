package functions;

/**
 * Marks a type as a function value.
 */
public interface Documented {
}
