package collections.util;

import java.util.Arrays;
import java.util.Objects;

/**
 * A set kept in one array in insertion order; removing an element shifts the later ones down.
 */
public final class IndexedSet {
    public int size;
    public Object[] array = new Object[4];

    public boolean add(Object element) {
        for (int i = 0; i < size; i++) {
            if (Objects.equals(array[i], element)) {
                return false;
            }
        }
        if (size == array.length) {
            array = Arrays.copyOf(array, size * 2);
        }
        array[size++] = element;
        return true;
    }

    public Object removeAt(int index) {
        Object old = array[index];
        System.arraycopy(array, index + 1, array, index, size - index - 1);
        array[--size] = null;
        return old;
    }
}
