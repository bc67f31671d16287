/*
 * Fills an authorization dialog from an OrderAuthDialogParams and wires its clicks. onViewCreated
 * collects three item views, then setView copies texts, colors and backgrounds from the config
 * into the layout and attaches handlers. The confirm button proceeds only when the agreement
 * checkbox is ticked; otherwise it shows a toast naming the agreement text. The config, flags and
 * listeners must be assigned before the view is created, because setView reads them only once.
 * Every click handler is wrapped in throttleClick.
 */
package com.cytavel.vehicleplatform.view.dialog.auth

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.throttleClick
import com.cytavel.support.kotlin.extensions.visibility
import com.cytavel.vehicleplatform.view.dialog.VehicleBaseDialog
import kotlinx.android.synthetic.main.order_auth_dialog.view.*

/**
 * Authorization dialog showing reward items, an agreement checkbox and a confirm button.
 */
class OrderAuthDialog: VehicleBaseDialog(){

    // When set, this replaces the default dismiss on confirm, so the dialog stays open unless the
    // listener dismisses it.
    var positiveButtonListener: ((DialogInterface) -> Unit)? = null

    // Same contract as the positive listener, but for the close area.
    var isShowCloseListener: ((DialogInterface) -> Unit)? = null
    var authAgreementPressListener: ((DialogInterface) -> Unit)? = null

    // When null, setView skips all content setup and only applies outside-cancel and the close
    // area.
    var config: OrderAuthDialogParams? = null
    var canceledOutside = true
    var isShowClose = true
    // Fraction handed to setDialogWidth on every onResume, so it is reapplied after each return to
    // the foreground.
    var scale = 0.85f

    // Positional slots for the award, count and income views; itemData entries are matched to them
    // by index.
    private val iItemViews = arrayListOf<IItemView?>()

    override fun getContentViewId(): Int = R.layout.order_auth_dialog

    override fun onResume() {
        super.onResume()
        setDialogWidth(scale)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The insert positions fix the order that itemData follows: award, count, income.
        this.view?.order_award?.let { iItemViews.add(0, it) }
        this.view?.order_count?.let { iItemViews.add(1, it) }
        this.view?.order_income?.let { iItemViews.add(2, it) }
        setView()
    }

    private fun setView() {
        // The inner lambdas name their views so that `it` keeps referring to the config
        // throughout.
        this.config?.let {
            this.view?.head_bg?.let {headBg->
                it.headBg?.let {  headBgRes ->
                    headBg.setBackgroundResource(headBgRes)
                }
            }
            this.view?.tvMainTitle?.let {tvMainTitle->
                tvMainTitle.text = it.mainTitleTxt
            }

            this.view?.btPositive?.let {btPositive->
                btPositive.text = it.positiveTxt
                btPositive.setOnClickListener { _ ->
                    throttleClick {
                        // The checkbox is ticked either from its saved initial state or by tapping
                        // check_root.
                        if(this.view?.auth_checkBox?.isChecked == true){
                            positiveButtonListener?.let {btListener->
                                btListener.invoke(this@OrderAuthDialog)
                            }?: dismiss()
                        }else{
                            toast("请阅读${it.authAgreementTxt}")
                        }
                    }
                }
                // Zero or less means no custom background, and the layout default stays.
                if(it.positiveBg > 0 ){
                    btPositive.setBackgroundResource(it.positiveBg)
                }

            }
            // Tapping anywhere in the row toggles the checkbox.
            this.view?.check_root?.setOnClickListener {
                throttleClick{
                    this.view?.auth_checkBox?.let { authCheckBox->
                        authCheckBox.isChecked = !authCheckBox.isChecked
                    }
                }
            }
            this.view?.agree_note?.let {agreeNote->
                it.authAgreementNoteTxt?.let {authAgreementNoteTxt->
                    agreeNote.text = authAgreementNoteTxt
                }
                it.authAgreementNoteTxtColor?.let {authAgreementNoteTxtColor->
                    agreeNote.setTextColor(
                        ContextCompat.getColor(agreeNote.context, authAgreementNoteTxtColor))
                }
            }

            this.view?.auth_agreement?.let {authAgreement ->
                it.authAgreementTxt?.let{authAgreementTxt->
                    authAgreement.text = authAgreementTxt
                }
                authAgreement.setOnClickListener {
                    throttleClick{
                        this.authAgreementPressListener?.invoke(this@OrderAuthDialog)
                    }
                }
                it.authAgreementColor?.let {authAgreementColor->
                    authAgreement.setTextColor(
                        ContextCompat.getColor(authAgreement.context, authAgreementColor))
                }
            }

            // With two entries, only the award and count views receive data, and the income view
            // keeps its layout state.
            it.itemData?.let {itemData->
                var index = 0
                for(data in itemData){
                    val itemView : IItemView? = iItemViews[index]
                    itemView?.setData(data)
                    index++
                }
            }
            it.checkBoxBg?.let { checkBoxBgResId->
                this.view?.auth_checkBox?.setBackgroundResource(checkBoxBgResId)
                // The initial checked state is applied only inside this block, so without
                // checkBoxBg the checkbox stays at its layout default.
                this.view?.auth_checkBox?.isChecked = config?.checkBoxChecked ?: false
            }

        }

        setCanceledOnTouchOutside(canceledOutside)
        this.view?.close_root?.let {closeRoot->
            closeRoot.visibility(isShowClose)
        }

        this.view?.close_root?.let { closeRoot ->
            closeRoot.setOnClickListener {
                throttleClick {
                    // Falls back to dismiss only when no close listener is set.
                    isShowCloseListener?.let {
                        it.invoke(this)
                    }?: dismiss()
                }
            }
        }
    }



}
