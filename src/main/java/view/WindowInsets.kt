package view

import android.view.WindowInsets

/** A window's insets; null when none were built. */
class WindowInsetsHolder(val insets: WindowInsets?)

/** Builds empty insets, below API 29. */
open class WindowInsetsBuilderBase {
    open fun build(): WindowInsetsHolder = WindowInsetsHolder(null)
}

/** Builds insets with the platform's WindowInsets.Builder. */
open class WindowInsetsBuilderApi29 : WindowInsetsBuilderBase() {
    private val builder = WindowInsets.Builder()

    override fun build(): WindowInsetsHolder = WindowInsetsHolder(builder.build())
}

open class WindowInsetsBuilderApi30 : WindowInsetsBuilderApi29()

open class WindowInsetsBuilderApi31 : WindowInsetsBuilderApi30()

open class WindowInsetsBuilderApi34 : WindowInsetsBuilderApi31()

open class WindowInsetsBuilderApi35 : WindowInsetsBuilderApi34()

open class WindowInsetsBuilderApi36 : WindowInsetsBuilderApi35()
