/*
 * Describes one settings row. The title, subtitle and icon resource ids are fixed at construction.
 * The optional callbacks are attached later through setters that return the same item, so the
 * calls can be chained. Every callback slot starts as null, and the adapter reads null as "not
 * present".
 */
package flashlight.enlight.setting.model

import flashlight.enlight.R

class SettingItem(private val order: Int, iconRes: Int, val titleRes: Int, val subtitleRes: Int) {

    /**
     * The default is always overwritten by the constructor argument in init, so the argument
     * decides the icon. An argument of 0 hides the icon in the adapter.
     */
    var iconRes: Int = R.string.iconfont_icon_calling
        private set

    init {
        this.iconRes = iconRes
    }

    private var stateProvider: StateProvider? = null
    private var toggleStateProvider: ToggleStateProvider? = null
    private var clickListener: ClickListener? = null
    private var toggleListener: ToggleListener? = null

    interface StateProvider {
        fun getState(): String
    }

    interface ToggleStateProvider {
        fun isToggled(): Boolean
    }

    interface ClickListener {
        fun onClick()
    }

    interface ToggleListener {
        fun onToggle(enabled: Boolean)
    }

    fun getStateProvider(): StateProvider? {
        return stateProvider
    }

    fun getToggleStateProvider(): ToggleStateProvider? {
        return toggleStateProvider
    }

    fun getClickListener(): ClickListener? {
        return clickListener
    }

    fun getToggleListener(): ToggleListener? {
        return toggleListener
    }

    /**
     * Returns this for chaining, for example
     * SettingItem(...).setStateProvider(p).setClickListener(c).
     */
    fun setStateProvider(provider: StateProvider): SettingItem {
        this.stateProvider = provider
        return this
    }

    fun setToggleStateProvider(provider: ToggleStateProvider): SettingItem {
        this.toggleStateProvider = provider
        return this
    }

    fun setClickListener(handler: ClickListener): SettingItem {
        this.clickListener = handler
        return this
    }

    fun setToggleListener(handler: ToggleListener): SettingItem {
        this.toggleListener = handler
        return this
    }

    companion object

}
