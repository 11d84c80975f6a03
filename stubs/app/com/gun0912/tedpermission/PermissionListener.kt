// Replacement for TedPermission 2.x (not served by the registry): the answer to one permission check.
package com.gun0912.tedpermission

interface PermissionListener {
    fun onPermissionGranted()

    fun onPermissionDenied(deniedPermissions: ArrayList<String>)
}
