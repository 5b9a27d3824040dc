package com.dh.usdk.support.upermission

/**
 * The dialog that says why a permission is needed, shown before the system asks for it.
 */
class PermissionReason(val title: String, val content: String, val cancel: String, val ensure: String)
