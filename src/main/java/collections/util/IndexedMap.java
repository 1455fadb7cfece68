package collections.util;

import java.util.Arrays;
import java.util.Objects;

/**
 * A map kept in two parallel arrays in insertion order; removing an entry shifts the later ones
 * down.
 */
public final class IndexedMap {
    public int size;
    private Object[] keys = new Object[4];
    private Object[] values = new Object[4];

    public void put(Object key, Object value) {
        for (int i = 0; i < size; i++) {
            if (Objects.equals(keys[i], key)) {
                values[i] = value;
                return;
            }
        }
        if (size == keys.length) {
            keys = Arrays.copyOf(keys, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        keys[size] = key;
        values[size] = value;
        size++;
    }

    public Object keyAt(int index) {
        return keys[index];
    }

    public Object valueAt(int index) {
        return values[index];
    }

    public Object removeAt(int index) {
        Object old = values[index];
        System.arraycopy(keys, index + 1, keys, index, size - index - 1);
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
        keys[size] = null;
        values[size] = null;
        return old;
    }
}
