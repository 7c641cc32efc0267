/*
 * Caches the first non-null result of compute(); null results are recomputed on every get().
 */
package info.commonutils;

public abstract class LazySupplier<T> implements Supplier<T> {

    private T value;

    @Override
    public T get() {
        if (value == null) {
            value = compute();
        }

        return value;
    }

    public abstract T compute();
}
