package l.commonutils.promote

/**
 * 需要过滤一些活动
 */
interface UrlFilter {
    /**
     * @return true if the promotion may be shown
     */
    fun accepts(host: String, path: String?): Boolean
}
