/*
 * Namespace object for the callback interface that screens implement to receive permission
 * results.
 */
package com.tools.permissions.library.easypermissions

object EasyPermissions {
    /** Told when a permission request comes back with some permissions granted or denied. */
    interface PermissionCallbacks {
        fun onPermissionsGranted()
        fun onPermissionsDenied()
    }
}
