/*
 * One app row: display name and ResolveInfo, plus optional condition, toggle and click callbacks
 * attached after construction.
 */
package flashlight.enlight.notification.list

import android.content.pm.ResolveInfo

class ListItem(val name: String, val resolveInfo: ResolveInfo) {

    private var condition: ItemCondition? = null
    private var toggleHandler: ToggleHandler? = null
    private var clickAction: ClickAction? = null

    fun getCondition(): ItemCondition? {
        return condition
    }

    fun getClickAction(): ClickAction? {
        return clickAction
    }

    fun getToggleHandler(): ToggleHandler? {
        return toggleHandler
    }

    /**
     * Setters return this so calls can chain onto the constructor.
     */
    fun setCondition(state: ItemCondition): ListItem {
        condition = state
        return this
    }

    fun setToggleHandler(handler: ToggleHandler): ListItem {
        toggleHandler = handler
        return this
    }

    /**
     * The item only stores these callbacks; it never invokes them itself.
     */
    interface ItemCondition {
        fun check(): Boolean
    }

    interface ToggleHandler {
        fun onToggle(value: Boolean)
    }

    interface ClickAction {
        fun onClick()
    }
}
