/*
 * Shows a share sheet anchored to the bottom of the screen. Builder stores a cancelable flag and
 * two optional listeners. createDialog inflates the share layout, wires the share items and the
 * cancel view, and sets the result as the content. The dialog is stored as a tag on the share
 * view, so the companion's getDialog and dismissDialog can reach it from the view passed to the
 * item listener.
 */
package com.cytavel.ui.app.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.ui.model.entity.ShareType
import com.cytavel.ui.widget.HMUIShareView

class HMUIShareDialog : Dialog {

    constructor(context: Context) : this(context, R.style.HMUI_ShareDialog)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    override fun show() {
        // Window settings are applied before super.show(): zero decor padding with MATCH_PARENT
        // width, WRAP_CONTENT height and BOTTOM gravity make the sheet span the full width along
        // the bottom edge.
        window?.let {
            it.decorView.setPadding(0, 0, 0, 0)
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.BOTTOM)
        }
        super.show()
    }

    class Builder(val context: Context) {

        var cancelable = true

        var itemClickListener: OnShareItemViewClickListener? = null

        var cancelClickListener: OnShareViewCancelClickListener? = null

        fun cancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun itemClickListener(itemClickListener: OnShareItemViewClickListener?): Builder {
            this.itemClickListener = itemClickListener
            return this
        }

        fun cancelClickListener(cancelClickListener: OnShareViewCancelClickListener?): Builder {
            this.cancelClickListener = cancelClickListener
            return this
        }

        fun createDialog(list: List<ShareType>): HMUIShareDialog {
            val dialog = HMUIShareDialog(context)
            dialog.setCancelable(cancelable)
            val layout: View =
                LayoutInflater.from(context).inflate(R.layout.layout_hmui_dialog_share, null)
            val shareView = layout.findViewById<HMUIShareView>(R.id.shareView)
            // Links the view to its dialog; itemClickListener receives this same shareView, so a
            // handler can call dismissDialog(view) on it.
            shareView.setTag(R.id.hmui_tag_dialog, dialog)
            shareView.setOnShareItemViewClickListener(object : HMUIShareView.OnShareViewItemClickListener {
                override fun onClick(shareType: ShareType) {
                    itemClickListener?.onClick(shareView, shareType)
                }
            })
            shareView.setData(list)
            val cancelTv = layout.findViewById<TextView>(R.id.cancelTv)
            // Runs the caller's cancel callback first, then dismisses only if the dialog is still
            // showing, so a callback that already dismissed it leads to no second dismiss.
            cancelTv.setOnClickListener {
                cancelClickListener?.onClick()
                if(dialog.isShowing){
                    dialog.dismiss()
                }
            }
            dialog.setContentView(layout)
            return dialog
        }
    }

    interface OnShareItemViewClickListener {
        fun onClick(view: View?, type: ShareType?)
    }

    interface OnShareViewCancelClickListener {
        fun onClick()
    }

    companion object {
        @JvmStatic
        fun getDialog(view: View): HMUIShareDialog {
            // The cast throws if the view carries no dialog tag, for example a view that did not
            // come from createDialog.
            return view.getTag(R.id.hmui_tag_dialog) as HMUIShareDialog
        }

        @JvmStatic
        fun dismissDialog(view: View) {
            val dialog = view.getTag(R.id.hmui_tag_dialog) as HMUIShareDialog
            dialog.dismiss()
        }
    }
}
