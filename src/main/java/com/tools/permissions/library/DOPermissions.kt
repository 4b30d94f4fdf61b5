/*
 * Holder for one shared DOPermissions, which stays null until something assigns it.
 */
package com.tools.permissions.library

/** The permission helper shared by the screens that ask for runtime permissions. */
class DOPermissions {
    companion object {
        @JvmStatic
        var instance: DOPermissions? = null
    }
}
