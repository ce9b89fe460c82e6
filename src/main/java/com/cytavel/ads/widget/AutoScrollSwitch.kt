/*
 * Holds one mutable auto-scroll flag, which starts as true until a caller sets it false.
 */
package com.cytavel.ads.widget

class AutoScrollSwitch {
    var enabled: Boolean = true
}
