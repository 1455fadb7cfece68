package observe;

/**
 * Marks a type whose value can be read from a receiver.
 */
public interface Observable {
}
