/*
 * Caches compute()'s first non-null result, computed lazily under the holder's lock.
 */
package info.commonutils.lazy;

public abstract class LazyHolder<T> {

	private T value;

	public final T get() {
		synchronized (this) {
			if (value == null) {
				value = compute();
			}
			return value;
		}
	}

	protected abstract T compute();
}
