// Replacement for TedPermission's helper screen: a transparent activity that asks for the
// permissions it was started with, reports granted or the denied list, and finishes.
// Declared in the app's manifest.
package com.gun0912.tedpermission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat

class TedPermissionActivity : Activity() {

    private var asked: Array<String> = emptyArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(android.R.style.Theme_Translucent_NoTitleBar)
        super.onCreate(savedInstanceState)
        asked = intent.getStringArrayExtra(EXTRA_PERMISSIONS) ?: emptyArray()
        if (asked.isEmpty()) {
            deliver(ArrayList())
            return
        }
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, asked, REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return
        // A permission counts as denied unless the answer grants it (an interrupted request
        // answers with empty arrays).
        val denied = ArrayList<String>()
        for (permission in asked) {
            val index = permissions.indexOf(permission)
            val granted = index >= 0 && index < grantResults.size &&
                grantResults[index] == PackageManager.PERMISSION_GRANTED
            if (!granted) denied.add(permission)
        }
        deliver(denied)
    }

    private fun deliver(denied: ArrayList<String>) {
        val permissionListener = listener
        listener = null
        finish()
        overridePendingTransition(0, 0)
        if (denied.isEmpty()) {
            permissionListener?.onPermissionGranted()
        } else {
            permissionListener?.onPermissionDenied(denied)
        }
    }

    companion object {
        private const val EXTRA_PERMISSIONS = "com.gun0912.tedpermission.PERMISSIONS"
        private const val REQUEST_CODE = 10

        /** The listener of the check in progress (the latest check wins). */
        @JvmStatic
        var listener: PermissionListener? = null

        internal fun start(context: Context, permissions: Array<String>, permissionListener: PermissionListener) {
            listener = permissionListener
            val intent = Intent(context, TedPermissionActivity::class.java)
            intent.putExtra(EXTRA_PERMISSIONS, permissions)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(0, 0)
            }
        }
    }
}
