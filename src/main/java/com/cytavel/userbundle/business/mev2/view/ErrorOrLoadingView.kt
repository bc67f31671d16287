/*
 * Shows one of three states over its container: a loading animation with a title, an error panel
 * with a reload button, or nothing. Callers drive it through loading(), loadError() and hide();
 * each one stores a status and then calls refresh(), which sets visibility from that status alone.
 * The error panel is inflated from a ViewStub only the first time an error is shown.
 * reloadCallback is read when the reload button is clicked, so it can be set or replaced after the
 * panel exists.
 */
package com.cytavel.userbundle.business.mev2.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.hideView
import com.cytavel.support.kotlin.extensions.showView
import com.cytavel.magiccube.widget.SafeLottieAnimationView

@SuppressLint("ViewConstructor","CustomViewStyleable")
class ErrorOrLoadingView(context: Context,attributeSet: AttributeSet):FrameLayout(context,attributeSet) {

    var reloadCallback:(()->Unit)? = null

    private var lottieLoadingView:SafeLottieAnimationView? = null

    private var loadTitleTv:TextView? = null

    /**
     * Holds the stub once inflation has run; being non-null is what tells refresh() not to inflate
     * the error panel again.
     */
    private var errorInfoView:ViewStub? = null

    /**
     * Starts as loading, but refresh() does not run from init, so the layout's own visibility
     * applies until the first call.
     */
    private var status = LOADING_STATUS

    var vgContainer:ViewGroup?=null

    init {
        LayoutInflater.from(context).inflate(R.layout.user_me_v2_error_loading, this, true)
        lottieLoadingView = findViewById(R.id.lottieLoadingView)
        loadTitleTv = findViewById(R.id.loadTitleTv)
        vgContainer = findViewById(R.id.vgContainer)
    }

    private fun refresh(){
        when(status){
            LOADING_STATUS->{
                this.showView()
                lottieLoadingView?.showView()
                loadTitleTv?.showView()
                errorInfoView?.hideView()
            }
            ERROR_STATUS->{
                this.showView()
                lottieLoadingView?.hideView()
                loadTitleTv?.hideView()
                // The error layout is inflated lazily on the first error
                if (errorInfoView==null){
                    errorInfoView = findViewById<ViewStub>(R.id.errorInfoView)?.apply {
                        this.inflate()
                    }
                    val errorLayout = findViewById<ViewGroup>(R.id.errorLayout)
                    val reloadTv = findViewById<TextView>(R.id.reloadTv)
                    // The listener calls reloadCallback when clicked, so a null callback makes the
                    // click do nothing.
                    reloadTv?.setOnClickListener {
                        reloadCallback?.invoke()
                    }

                }
                errorInfoView?.showView()
            }
            HIDE_STATUS->{
                this.hideView()
            }
            else->{}
        }
    }

    fun loading(){
        status = LOADING_STATUS
        refresh()
    }

    fun loadError(){
        status = ERROR_STATUS
        refresh()
    }

    fun hide(){
        status = HIDE_STATUS
        refresh()
    }

    companion object{
        private const val LOADING_STATUS = 1
        private const val ERROR_STATUS  = 2
        private const val HIDE_STATUS = 3
    }

}
