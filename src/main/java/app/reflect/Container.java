package app.reflect;

/**
 * Something that declares members.
 */
public interface Container {
}
