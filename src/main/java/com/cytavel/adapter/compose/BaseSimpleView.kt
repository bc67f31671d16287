/*
 * Wraps the view made in onCreate in a lazily built SimpleViewAdapter, which is returned as the
 * fixed adapter for a SIMPLE layout.
 */
package com.cytavel.adapter.compose

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.adapter.compose.widget.SimpleViewAdapter

abstract class BaseSimpleView : BaseView() {

    lateinit var mView: View

    abstract fun createView(): View

    private val adapterHolder = lazy {
        // The lambda reads mView only when the adapter asks for it, so onCreate must run first or
        // the lateinit read throws.
        SimpleViewAdapter {
            mView
        }.also {
            // Adapter visibility changes are relayed to onVisibleChange.
            it.setVisibleInvoke { visible: Boolean ->
                this@BaseSimpleView.onVisibleChange(visible)
            }
            it.setSimpleViewName(this@BaseSimpleView.javaClass.simpleName)
        }
    }
    val simpleAdapter: SimpleViewAdapter
        get() {
            return adapterHolder.value
        }

    final override fun getAdapter(): RecyclerView.Adapter<*> {
        return simpleAdapter
    }

    override fun layout(): LayoutEntity {
        return LayoutEntity(type = LayoutType.SIMPLE)
    }

    override fun onCreate() {
        super.onCreate()
        mView = createView()
    }

    override fun refreshComplete() {
        super.refreshComplete()
        simpleAdapter.isShowView = true
    }

}
