// Replacement for TedPermission 2.x (not served by the registry): checks runtime permissions and
// asks for the missing ones through TedPermissionActivity.
package com.gun0912.tedpermission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object TedPermission {

    @JvmStatic
    fun with(context: Context): Builder = Builder(context)

    class Builder internal constructor(private val context: Context) {
        private var listener: PermissionListener? = null
        private var permissions: Array<out String> = emptyArray()

        fun setPermissionListener(listener: PermissionListener): Builder {
            this.listener = listener
            return this
        }

        fun setPermissions(vararg permissions: String): Builder {
            this.permissions = permissions
            return this
        }

        /**
         * With every permission already granted, onPermissionGranted is called at once; otherwise
         * the missing ones are asked for and the answer comes later, on the main thread.
         */
        fun check() {
            val permissionListener = listener
                ?: throw IllegalStateException("TedPermission: setPermissionListener() was not called")
            val missing = permissions.filter {
                ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
            }
            if (missing.isEmpty()) {
                permissionListener.onPermissionGranted()
            } else {
                TedPermissionActivity.start(context, missing.toTypedArray(), permissionListener)
            }
        }
    }
}
