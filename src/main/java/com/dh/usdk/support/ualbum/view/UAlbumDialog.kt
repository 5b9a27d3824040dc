/*
 * Shows a full-screen Dialog with a four-column grid over sourceData, binds each cell through
 * Holder, and asks the loader's two handlers for thumbnails: the cache handler when a cell is
 * bound, then the compressing handler once the item is shown and the grid is idle. A
 * PreviewFragment without a view, added in show, receives the preview Activity's result and passes
 * checks made there to onPreviewResult. Every Holder registers itself in holders, and loads maps
 * each item to its pending requests so they can be interrupted once no cell shows it. finish tears
 * this state down before handing the result to callback.
 */
package com.dh.usdk.support.ualbum.view

import android.app.Activity
import android.app.Dialog
import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.dh.usdk.support.ualbum.R
import com.dh.usdk.support.ualbum.common.formatTimeS
import com.dh.usdk.support.ualbum.common.getDefaultBitmap
import com.dh.usdk.support.ualbum.common.getScreenWidth
import com.dh.usdk.support.ualbum.common.gone
import com.dh.usdk.support.ualbum.common.onClick
import com.dh.usdk.support.ualbum.common.show
import com.dh.usdk.support.ualbum.loader.AlbumLoaderManager
import com.dh.usdk.support.ualbum.loader.Type
import com.dh.usdk.support.ualbum.loader.data.SourceData
import com.dh.usdk.support.ualbum.loader.data.SourceDataManager

/**
 * The album over the whole screen: a grid of [sourceData] with a check box on each picture or
 * video, and an "original" toggle. Done hands [callback] the checked items and the toggle;
 * Cancel or back hands it null and false.
 */
class UAlbumDialog(
    private val sourceData: SourceDataManager,
    private val activity: Activity,
    private val callback: (List<SourceData>?, Boolean) -> Unit
) {

    companion object {
        private const val COLUMNS = 4
        private const val FRAGMENT_TAG = "ualbum_preview"
        /**
         * PreviewFragment compares the request code with this, so results of other requests
         * started from the fragment are ignored.
         */
        private const val REQUEST_PREVIEW = 0x7561
    }

    private val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar)
    private val manager = AlbumLoaderManager.instance
    /**
     * Both the width passed in each LoadData and the height of every thumbnail: on a 1080 px wide
     * screen, 1080 / 4 = 270 px.
     */
    private val itemWidth = activity.getScreenWidth() / COLUMNS
    private val defaultBitmap = getDefaultBitmap(activity)
    /**
     * Every Holder the adapter creates adds itself here, and showing() searches this list for the
     * cells bound to an item.
     */
    private val holders = ArrayList<Holder>()

    /**
     * The loads of each shown item, stopped once no cell shows it.
     */
    private val loads = HashMap<SourceData, ArrayList<LoadData>>()
    /**
     * Updated by the scroll listener and read by the cache callback in bind: a cache miss triggers
     * the compressing load there only while this is idle.
     */
    private var scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE
    private val previewFragment = PreviewFragment()

    fun show() {
        dialog.setContentView(R.layout.ualbum_dialog_album)
        val gridView = dialog.findViewById<GridView>(R.id.gv_album)!!
        val cbOriginal = dialog.findViewById<CheckBox>(R.id.cb_original)!!
        gridView.adapter = AlbumAdapter()
        gridView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, state: Int) {
                scrollState = state
                // Pictures still without a thumbnail load once the grid stands still.
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    sourceData.notifyListStopMessage(view.firstVisiblePosition, view.lastVisiblePosition)
                }
            }

            override fun onScroll(view: AbsListView, first: Int, visibleCount: Int, totalCount: Int) {
            }
        })
        dialog.findViewById<View>(R.id.tv_cancel)!!.onClick { finish(null, false) }
        dialog.findViewById<View>(R.id.tv_done)!!.onClick {
            // Checked items come back in grid order, and the toggle's state is read at the moment
            // Done is tapped.
            finish(sourceData.filter { it.isChecked }, cbOriginal.isChecked)
        }
        // Back cancels the Dialog, which ends the same way as the Cancel button.
        dialog.setOnCancelListener { finish(null, false) }

        // The preview's result comes back to this fragment, not to the host Activity.
        previewFragment.onResult = { data -> onPreviewResult(data) }
        // executePendingTransactions attaches the fragment at once, so openPreview can call
        // startActivityForResult on it as soon as the grid is tapped.
        activity.fragmentManager.beginTransaction().add(previewFragment, FRAGMENT_TAG).commit()
        activity.fragmentManager.executePendingTransactions()
        dialog.show()
    }

    /**
     * The steps run in this order for a reason. Clearing every Holder's item makes showing() match
     * no cell, so a thumbnail that arrives late reaches no view. Interrupting every request makes
     * the load callbacks skip their work. Only after that are the items reset and callback called.
     */
    private fun finish(result: List<SourceData>?, original: Boolean) {
        dialog.dismiss()
        // commitAllowingStateLoss lets the removal go through even if the Activity has already
        // saved its state.
        activity.fragmentManager.beginTransaction().remove(previewFragment).commitAllowingStateLoss()
        holders.forEach { it.item = null }
        loads.values.forEach { list -> list.forEach { it.isInterrupt = true } }
        sourceData.forEach { it.resetData() }
        callback(result, original)
    }

    /**
     * The preview checks or unchecks its picture; a check past maxCount is not taken.
     */
    private fun onPreviewResult(data: Intent) {
        val path = data.getStringExtra(UAlbumPreviewActivity.IMG_PATH)
        val checked = data.getBooleanExtra(UAlbumPreviewActivity.CHECKED, false)
        val item = sourceData.firstOrNull { it.originPath == path } ?: return
        // Unchecking is always taken; a check is taken only while the item is clickable. If a
        // refused check is sent back, the item stays unchecked and the boxes of its cells are set
        // back to false.
        if (!checked || item.clickable) {
            item.isChecked = checked
        }
        showing(item).forEach { it.cbCheck.isChecked = item.isChecked }
    }

    /**
     * The grid also binds a cell of its own to measure, so one item may have two cells.
     */
    private fun showing(item: SourceData): List<Holder> {
        // Compares by identity, so only cells bound to this very SourceData object match. It can
        // return two cells for one item.
        return holders.filter { it.item === item }
    }

    /**
     * Each request starts not interrupted and is recorded under its item, so unbind or finish can
     * interrupt it. The handler receives it as the obj of a message whose what is 0.
     */
    private fun load(handler: Handler, item: SourceData, position: Int, callback: (Bitmap?, LoadData) -> Unit) {
        val load = LoadData(item.originPath, itemWidth, activity, position, item, false, callback)
        loads.getOrPut(item) { ArrayList() }.add(load)
        handler.obtainMessage(0, load).sendToTarget()
    }

    private fun showThumbnail(item: SourceData, bitmap: Bitmap) {
        showing(item).forEach { it.ivThumb.setImageBitmap(bitmap) }
    }

    /**
     * The check state and orientation go along to the preview, and the request is started from
     * previewFragment so the result comes back to it.
     */
    private fun openPreview(item: SourceData) {
        val intent = Intent(activity, UAlbumPreviewActivity::class.java)
        intent.putExtra(UAlbumPreviewActivity.IMG_PATH, item.originPath)
        intent.putExtra(UAlbumPreviewActivity.ORIENTATION, activity.requestedOrientation)
        intent.putExtra(UAlbumPreviewActivity.CHECKED, item.isChecked)
        previewFragment.startActivityForResult(intent, REQUEST_PREVIEW)
    }

    /**
     * The photo that is taken is not read back here. When no app handles the capture intent, only
     * the stack trace is printed.
     */
    private fun openCamera() {
        try {
            activity.startActivity(Intent(MediaStore.ACTION_IMAGE_CAPTURE))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    private inner class AlbumAdapter : BaseAdapter() {

        /**
         * Reads sourceData live, so the grid follows changes to it after notifyDataSetChanged.
         */
        override fun getCount(): Int = sourceData.size

        override fun getItem(position: Int): Any = sourceData[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled cell carries its Holder in its tag. A new Holder registers itself in
            // holders while it is being constructed.
            val holder = convertView?.tag as? Holder ?: Holder(LayoutInflater.from(parent.context).inflate(R.layout.ualbum_item_album, parent, false))
            holder.bind(position)
            return holder.view
        }
    }

    private inner class Holder(val view: View) {
        val ivThumb: ImageView = view.findViewById(R.id.iv_thumb)!!
        val cbCheck: CheckBox = view.findViewById(R.id.cb_check)!!
        val tvDuring: TextView = view.findViewById(R.id.tv_during)!!
        val tvCamera: TextView = view.findViewById(R.id.tv_camera)!!
        var item: SourceData? = null

        init {
            view.tag = this
            holders.add(this)
            ivThumb.layoutParams.height = itemWidth
            // Writes the box straight to the item; after finish the item is null and the tap
            // changes nothing.
            cbCheck.setOnClickListener { item?.isChecked = cbCheck.isChecked }
            view.onClick {
                val item = item ?: return@onClick
                if (item.type == Type.CAMERA) openCamera() else openPreview(item)
            }
        }

        /**
         * Once no cell shows the item shown before, its loads stop and it may load again later.
         */
        private fun unbind() {
            val shown = item ?: return
            item = null
            // item was cleared above, so this counts only other cells. If the grid's measuring
            // cell still shows the item, its loads go on.
            if (showing(shown).isEmpty()) {
                loads.remove(shown)?.forEach { it.isInterrupt = true }
                shown.resetData()
            }
        }

        fun bind(position: Int) {
            // unbind runs first, so the item this cell showed before is released before the new
            // one is taken.
            unbind()
            val item = sourceData[position]
            this.item = item
            // The camera entry gets no check box, no duration and no thumbnail request.
            if (item.type == Type.CAMERA) {
                ivThumb.setImageBitmap(null)
                cbCheck.gone()
                tvDuring.gone()
                tvCamera.show()
                return
            }
            tvCamera.gone()
            cbCheck.show()
            cbCheck.isChecked = item.isChecked
            setClickable(item.clickable)
            // Each bind replaces this listener, and the new one updates every cell currently
            // showing the item, not only this Holder.
            item.onNotifyClickStateChange = { clickable -> showing(item).forEach { it.setClickable(clickable) } }
            if (item.type == Type.AUDIO) {
                tvDuring.text = formatTimeS(item.during)
                tvDuring.show()
            } else {
                tvDuring.gone()
            }
            // The placeholder stays until a load for this item delivers a bitmap.
            ivThumb.setImageBitmap(defaultBitmap)

            // The compressing workers take the picture once it is shown and the grid stands still.
            item.onShowingAndStopListener = {
                load(manager.mLoadOriginWorkHandler, item, position) { bitmap, data ->
                    if (!data.isInterrupt) {
                        // An interrupted request changes neither the cells nor the item. A null
                        // bitmap from the compressing worker only reports loadFinish(false).
                        bitmap?.let { showThumbnail(item, it) }
                        item.loadFinish(bitmap != null)
                    }
                }
            }
            // The caches first.
            load(manager.mWorkHandler, item, position) { bitmap, data ->
                if (!data.isInterrupt) {
                    // A cache hit is shown at once. A miss while the grid is idle calls
                    // notifyShowingAndStop, and a miss during a scroll does nothing here.
                    if (bitmap != null) {
                        showThumbnail(item, bitmap)
                        item.loadFinish(true)
                    } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        item.notifyShowingAndStop()
                    }
                }
            }
        }

        /**
         * Once maxCount items are checked, the unchecked ones are locked and dimmed.
         */
        fun setClickable(clickable: Boolean) {
            // The 0.4 alpha dims the image of a cell whose item cannot be checked any more; its
            // check box is disabled at the same time.
            cbCheck.isEnabled = clickable
            ivThumb.alpha = if (clickable) 1f else 0.4f
        }
    }

    /**
     * Public with no arguments, so the system can remake it with its Activity.
     */
    class PreviewFragment : Fragment() {

        /**
         * Set in show. A fragment the system recreates has no onResult, so any result it receives
         * is dropped.
         */
        var onResult: ((Intent) -> Unit)? = null

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Other requests, other result codes and results without data are ignored.
            if (requestCode == REQUEST_PREVIEW && resultCode == UAlbumPreviewActivity.RESULT_CODE && data != null) {
                onResult?.invoke(data)
            }
        }
    }
}
