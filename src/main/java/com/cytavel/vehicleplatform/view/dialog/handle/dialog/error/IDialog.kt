package com.cytavel.vehicleplatform.view.dialog.handle.dialog.error

import androidx.fragment.app.FragmentManager
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.Box
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.ButtonListData
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.DialogText
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.Mask

/** A dialog styled from server-sent dialog data: styles are set before it is shown. */
interface IDialog {
    fun show(fragmentManager: FragmentManager)

    fun dismissDialog()

    fun setTitleStyle(param: DialogText?)

    fun setContentStyle(param: DialogText?)

    fun setPositiveBtnStyle(param: ButtonListData?)

    fun setNegativeBtnStyle(param: ButtonListData?)

    fun setMaskStyle(param: Mask?)

    fun setBoxStyle(param: Box?)
}
