/*
 * Cache contract with expiry in seconds on put, plus single and bulk lookup, removal, size and
 * clear.
 */
package cache;

import java.util.Collection;
import java.util.Map;

public interface KCache<K, V> {

    void clear();

    V get(K key);

    Map<K, V> getAll(Collection<K> collection);

    void put(K key, V value, int seconds);

    boolean remove(K key);

    V removeAndGet(K key);

    int size();

}
