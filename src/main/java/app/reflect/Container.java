package app.reflect;

import java.util.Collection;

/**
 * Something that declares members.
 */
public interface Container {
    Collection getMembers();
}
