/*
 * Asks for permission to read images, then loads image paths through AlbumLoaderManager and keeps
 * them in sourceData, which open later shows in a UAlbumDialog. init must finish with true before
 * open can show anything, because open reports (null, false) while sourceData is still null. The
 * config passed to init replaces the stored one only after the permission is granted, so a denied
 * request leaves the earlier config in force for open. onPause and onDestroy forward lifecycle
 * events to AlbumLoadUtils.
 */
package com.dh.usdk.support.ualbum

import android.Manifest
import android.app.Activity
import android.os.Build
import com.dh.usdk.support.ualbum.common.getAppName
import com.dh.usdk.support.ualbum.loader.AlbumLoaderManager
import com.dh.usdk.support.ualbum.loader.Type
import com.dh.usdk.support.ualbum.loader.data.SourceData
import com.dh.usdk.support.ualbum.loader.data.SourceDataManager
import com.dh.usdk.support.ualbum.loader.diskcache.AlbumLoadUtils
import com.dh.usdk.support.ualbum.view.UAlbumDialog
import com.dh.usdk.support.upermission.PermissionReason
import com.dh.usdk.support.upermission.UPermission

class UAlbum {

    private var config = UAlbumConfig(273)

    /**
     * 初始化相册操作，需要权限
     */
    @JvmOverloads
    fun init(activity: Activity, config: UAlbumConfig = this.config, callback: (Boolean) -> Unit) {
        // Android 13 (TIRAMISU) and later require READ_MEDIA_IMAGES, while older versions read
        // images under READ_EXTERNAL_STORAGE.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        UPermission().apply {
            permissionReason = PermissionReason(
                activity.getString(R.string.dh_album_permission_forward_title),
                activity.getString(R.string.dh_album_permission_forward_content),
                activity.getString(R.string.dh_album_permission_forward_cancel),
                activity.getString(R.string.dh_album_permission_forward_ensure)
            )
            title = activity.getString(R.string.dh_album_permission_title)
            msg =
                String.format(activity.getString(R.string.dh_album_permission_prompt), activity.getAppName() ?: "")
            cancelText = activity.getString(R.string.dh_album_permission_cancel)
            ensureText = activity.getString(R.string.dh_album_permission_ensure)
        }.request(activity, permission) { result ->
            if (result) {
                // The config is stored only after the grant, so open's camera check reads the
                // config from the last init that was granted.
                this@UAlbum.config = config
                AlbumLoaderManager.instance
                    .getAllImagePath(activity, config.type, config.maxCount) { data ->
                        sourceData = data
                        // callback(true) runs only after sourceData is set, so calling open from
                        // inside the callback sees the loaded data.
                        callback(true)
                    }
            } else {
                callback(false)
            }
        }
    }

    /**
     * This stays null until a granted init finishes loading, and open checks it before showing
     * anything.
     */
    internal var sourceData: SourceDataManager? = null

    /**
     * 显示相册
     */
    fun open(activity: Activity, callback: (List<SourceData>?, Boolean) -> Unit) {
        val sourceData = this.sourceData
        if (sourceData == null) {
            callback(null, false)
        } else {
            // The same list object is reused each time open is called, so check marks left from
            // the previous dialog are cleared here.
            sourceData.forEach { it.isChecked = false }
            // 配置了相机入口时，在首位插入相机项
            if ((config.type and 0x100) == 0x100 && sourceData.size > 0 && sourceData[0].type != Type.CAMERA) {
                sourceData.add(0, SourceData.createCameraData(sourceData))
            }
            UAlbumDialog(sourceData, activity, callback).show()
        }
    }

    fun onPause() {
        AlbumLoadUtils.onPause()
    }

    fun onDestroy() {
        AlbumLoadUtils.onDestroy()
    }

}
