package registry;

/**
 * The registry a ServiceBundle hands on; no member of it is used.
 */
public interface Registry {
}
