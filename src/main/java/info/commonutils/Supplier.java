/*
 * Produces a value on demand; LazySupplier adds caching.
 */
package info.commonutils;

public interface Supplier<T> {

    public T get();
}
