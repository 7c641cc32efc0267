package info.commonutils.lazy

/**
 * This is a pattern wrapper which
 * wraps in instantiation + null check logic to form a singleton.
 *
 * @param <T> the type of the class to be wrapped for easy instantiation
 * @param <A> the parameter type required for the given class's constructor
 */
open class SingletonHolder<T, A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var value: T? = null

    fun get(arg: A): T {
        // Double-checked: the volatile read skips the lock once set; the second check stops two
        // threads both creating.
        return value ?: synchronized(this) {
            value ?: creator!!(arg).apply {
                value = this
                // Dropping the creator lets anything it captured be collected; later calls never
                // reach it.
                creator = null
            }
        }
    }
}
