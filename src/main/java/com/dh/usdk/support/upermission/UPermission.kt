package com.dh.usdk.support.upermission

import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * Asks for one permission: the reason dialog first (when [permissionReason] is set), then the
 * system; when refused, a dialog ([title], [msg]) whose ensure button opens the app's settings.
 */
class UPermission {

    companion object {
        private const val FRAGMENT_TAG = "upermission_request"
        private const val REQUEST_CODE = 0x7570
    }

    var permissionReason: PermissionReason? = null
    var title: String = ""
    var msg: String = ""
    var cancelText: String = ""
    var ensureText: String = ""

    /**
     * [callback] gets true once the permission is held, false when it is refused.
     */
    fun request(activity: Activity, permission: String, callback: (Boolean) -> Unit) {
        // Before Android 6 every permission is granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        ) {
            callback(true)
            return
        }
        val reason = permissionReason
        if (reason == null) {
            requestBySystem(activity, permission, callback)
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(reason.title)
            .setMessage(reason.content)
            .setCancelable(false)
            .setNegativeButton(reason.cancel) { _, _ -> callback(false) }
            .setPositiveButton(reason.ensure) { _, _ -> requestBySystem(activity, permission, callback) }
            .show()
    }

    /**
     * The answer comes back to a fragment without a view added for this one request, so the
     * host Activity need not pass on onRequestPermissionsResult.
     */
    private fun requestBySystem(activity: Activity, permission: String, callback: (Boolean) -> Unit) {
        val fragment = RequestFragment()
        fragment.onResult = { granted ->
            activity.fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            if (granted) {
                callback(true)
            } else {
                showSettingsDialog(activity, callback)
            }
        }
        activity.fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commit()
        activity.fragmentManager.executePendingTransactions()
        fragment.requestPermissions(arrayOf(permission), REQUEST_CODE)
    }

    private fun showSettingsDialog(activity: Activity, callback: (Boolean) -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(msg)
            .setCancelable(false)
            .setNegativeButton(cancelText) { _, _ -> callback(false) }
            .setPositiveButton(ensureText) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", activity.packageName, null)
                activity.startActivity(intent)
                callback(false)
            }
            .show()
    }

    /**
     * Public with no arguments, so the system can remake it with its Activity.
     */
    class RequestFragment : Fragment() {

        var onResult: ((Boolean) -> Unit)? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode == REQUEST_CODE) {
                onResult?.invoke(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            }
        }
    }
}
