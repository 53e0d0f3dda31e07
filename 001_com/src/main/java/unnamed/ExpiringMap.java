/*
 * Keeps one expiry time per key and treats a key as absent once that time has passed, deleting the
 * stale entry when it is next checked. Every read, write and removal goes through synchronized
 * helpers, so the expiry check and the removal happen together.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

// Values are expiry timestamps in milliseconds; expired entries are treated as absent.
public class ExpiringMap<K, V> extends ConcurrentHashMap<K, V>{

	private static final long serialVersionUID = 1L;

	@Override
	public V get(Object key) {		
		return (V) getUnexpired(key);		
	}
	
	@Override
	public V put(K key, V value) {		
		return (V) putEntry(key, (Long)value);		
	}
	
	@Override
	public V remove(Object key) {		
		return (V) removeEntry(key);		
	}

	public ExpiringMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor, 16);
	}

	public ExpiringMap() {
		super();
	}
	
	public synchronized Long getUnexpired(Object key) {
		// containsKey both checks liveness and deletes a stale entry, so get returns null for an
		// expired key.
		return containsKey(key) ? (Long) super.get(key) : null;
	}

	/**
	 * Values must be Long expiry times, for example now + 60000 for a key that stays live for one
	 * minute. An existing entry is removed first, so the value returned here is null rather than
	 * the old expiry.
	 */
	@SuppressWarnings("unchecked")
	public synchronized Long putEntry(K key, Long value) {
		if (containsKey(key)) {			
			removeEntry(key);
		}	
		return (Long) super.put(key, (V) value);
	}	

	@Override
	public synchronized boolean containsKey(Object key) {
		Long expires = (Long)super.get(key);		
		// An entry is live only while now is before its expiry.
		if(expires != null && System.currentTimeMillis() < expires.longValue()) {
			return true;
		} else {
			// Also reached for keys that were never stored; removing an absent key changes
			// nothing.
			removeEntry(key);
			return false;
		}
		
	}

	public synchronized Long removeEntry(Object key) {
		return (Long)super.remove(key);
	}
	
	@Override
	public synchronized void clear() {
		super.clear();
	}
}
