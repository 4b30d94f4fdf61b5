package com.tools.permissions.library.easypermissions

/** Marks a method to run once every permission of request [value] is granted. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class AfterPermissionGranted(val value: Int)
