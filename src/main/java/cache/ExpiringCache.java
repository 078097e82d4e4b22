/*
 * Bounded key-value cache with optional per-entry expiry. A concurrent map holds each value with
 * its expiry time, a concurrent queue records keys in insertion order, and an atomic counter
 * tracks the size. put evicts from the queue head until the counter is back within maxSize, and
 * get drops expired entries lazily. Single-key removals all pass through removeAndGet, which
 * decrements only when something was actually removed.
 */
package cache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class ExpiringCache<K, V> implements KCache<K, V> {

    private AtomicInteger cacheSize = new AtomicInteger();
    private Map<K, ExpiringCache<K, V>.CacheEntry<V>> cache;
    /**
     * May hold repeats of a key that was put more than once, and keys already removed; eviction
     * still polls these, their removal returns false, and the loop goes on.
     */
    private Queue<K> queue;
    private int maxSize;

    public ExpiringCache(int maxSize) {
        this.maxSize = maxSize;
        this.cache = new ConcurrentHashMap<>(maxSize);
        this.queue = new ConcurrentLinkedQueue<>();
    }

    @Override
    public V get(K key) {
        if (key == null) {
            throw new IllegalArgumentException("Invalid Key.");
        }
        ExpiringCache<K, V>.CacheEntry<V> cacheEntry = this.cache.get(key);

        if (cacheEntry == null) {
            return null;
        }
        long expiresAt = cacheEntry.getExpiresAt();
        // Expired entries leave the map only when read here or when evicted; -1 never expires.
        if (expiresAt != -1 && System.currentTimeMillis() > expiresAt) {
            this.remove(key);
            return null;
        }
        return cacheEntry.getEntry();
    }

    @Override
    public V removeAndGet(K key) {
        // Returns null for a null key, while get and put throw.
        if (key == null) {
            return null;
        }
        ExpiringCache<K, V>.CacheEntry<V> cacheEntry = this.cache.remove(key);
        if (cacheEntry == null) {
            return null;
        } else {
            // Only the caller whose removal succeeded decrements the count.
            this.cacheSize.decrementAndGet();
            return cacheEntry.getEntry();
        }
    }

    /**
     * seconds is the time to live; -1 means no expiry. For example, seconds = 60 stores
     * now + 60000 ms.
     */
    public void put(K key, V value, int seconds) {
        if (key == null) {
            throw new IllegalArgumentException("Invalid Key.");
        }
        if (value == null) {
            throw new IllegalArgumentException("Invalid Value.");
        }
        // The 1000L literal makes the product long, so large second counts cannot overflow int.
        long expiresAt = seconds != -1 ? System.currentTimeMillis() + (seconds * 1000L) : seconds;

        // Only a new key raises the count and triggers eviction; with maxSize 2, putting a, b, c
        // evicts a and leaves the queue as [b, c]. Replacing a key's value skips both but still
        // queues the key again.
        if (this.cache.put(key, new CacheEntry<V>(expiresAt, value)) == null) {
            this.cacheSize.incrementAndGet();
            while (this.cacheSize.get() > this.maxSize) {
                // Polling an empty queue gives null, which ends the loop. A stale queued copy of
                // the key just put is skipped, so the new entry is not evicted at once.
                K oldest = this.queue.poll();
                if (oldest == null) {
                    break;
                }
                if (!oldest.equals(key)) {
                    this.remove(oldest);
                }
            }
        }
        // Added after eviction so the loop above never polls this fresh copy.
        this.queue.add(key);
    }

    public boolean remove(K key) {
        return this.removeAndGet(key) != null;
    }

    public int size() {
        return this.cacheSize.get();
    }

    /**
     * Each key goes through get, so missing or expired keys map to null, a null key throws, and
     * repeated keys collapse into one entry.
     */
    public Map<K, V> getAll(Collection<K> collection) {
        Map<K, V> map = new HashMap<>();
        for (K key : collection) {
            map.put(key, this.get(key));
        }
        return map;
    }

    public void clear() {
        this.cache.clear();
        this.queue.clear();
        this.cacheSize.set(0);
    }

    public int mapSize() {
        return this.cache.size();
    }

    public int queueSize() {
        return this.queue.size();
    }

    private class CacheEntry<V> {
        private long expiresAt;
        private V entry;

        public CacheEntry(long expiresAt, V entry) {
            this.expiresAt = expiresAt;
            this.entry = entry;
        }

        public long getExpiresAt() {
            return this.expiresAt;
        }

        public V getEntry() {
            return this.entry;
        }
    }
}
