/*
 * Shows a travel-data scene with a map background, two stacked headers that each have back and
 * share buttons, and an optional driver/user toggle. The host wires the list with
 * setRecyclerViewAndMore, which cross-fades the headers as the list scrolls. The host then pushes
 * data through setData, which sets the toggle and attaches every click handler. User actions go
 * back to the host through mOnClickListener. Each click is wrapped in throttleClick.
 */
package com.cytavel.userbundle.business.traveldata.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.throttleClick
import com.cytavel.userbundle.business.traveldata.model.entity.TravelDataSceneInfo
import com.cytavel.vehicle.ui.utils.dp2px
import kotlin.math.abs

class TravelDataSceneView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
)
    :ConstraintLayout(context,attrs,defStyleAttr)
{

    private var mSceneInfo: TravelDataSceneInfo? = null
    /**
     * Host callback for back, share and identity switches; every handler calls it with a safe
     * call, so while it is null the clicks do nothing.
     */
    var mOnClickListener: OnClickListener? = null

    /**
     * First header; its alpha falls from 1 to 0 over the first 96dp of scroll.
     */
    private val mClHeader1 : View
    private val mIvBack1: ImageView
    private val mIvShare1: ImageView
    private val mIvMapBg: ImageView
    private val mClIdentity: ConstraintLayout
    internal val mTvDriver: TextView
    internal val mTvUser: TextView

    /**
     * Second header with its own back and share buttons, which trigger the same callbacks as
     * header1's.
     */
    private val mClHeader2 : View
    private val mIvBack2: ImageView
    private val mIvShare2: ImageView

    /**
     * Inflates the layout into this view first, because the lookups below need its children to
     * exist.
     */
    init {
        inflate(context, R.layout.view_travaldata_scene, this)

        mClHeader1 = findViewById(R.id.clHeader1)
        mIvBack1 = findViewById(R.id.ivBack1)
        mIvShare1 = findViewById(R.id.ivShare1)

        mIvMapBg = rootView.findViewById(R.id.ivMapBg)
        mClIdentity = findViewById(R.id.llIdentity)
        mTvDriver = findViewById(R.id.tvDriver)
        mTvUser = findViewById(R.id.tvUser)

        mClHeader2 = findViewById(R.id.clHeader2)
        mIvBack2 = findViewById(R.id.ivBack2)
        mIvShare2 = findViewById(R.id.ivShare2)
    }

    fun setRecyclerViewAndMore(recyclerView: RecyclerView){
        // The alpha ramp divides by this 96dp span, which is also the switch point, so header2
        // reaches full alpha exactly where the headers switch.
        val scrollLength4Trans = 96.dp2px()
        // Cross-fade between the two headers according to the list's scroll offset
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Below 96dp both alphas scale with offset over the 96dp span. At 24dp, header2 is
            // 0.25 and header1 is 0.75. Past 96dp, header2 stays fully shown and header1
            // hidden.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val verticalScrollOffset = abs(recyclerView.computeVerticalScrollOffset())
                if (verticalScrollOffset > scrollLength4Trans) {
                    mClHeader2.alpha = 1f
                    mClHeader1.alpha = 0f
                } else if (verticalScrollOffset <= scrollLength4Trans) {
                    mClHeader2.alpha =  1f * verticalScrollOffset / scrollLength4Trans
                    mClHeader1.alpha = 1 - ((verticalScrollOffset * 1f) / scrollLength4Trans)
                }
            }
        })
    }

    fun setEmptyView(){
        //TODO 空状态
    }

    /**
     * Each non-null call sets every click listener again, replacing the previous ones. A null call
     * stores null and returns early, so the old listeners and map image stay in place.
     */
    fun setData(data: TravelDataSceneInfo?){
        mSceneInfo = data
        if(data==null){
            setEmptyView()
            return
        }

        // The toggle appears only when there is more than one identity, and each setData resets
        // the selection to driver. INVISIBLE, unlike GONE, keeps the toggle's space in the layout.
        if(data.userIdentity.size>1){
            mClIdentity.visibility = View.VISIBLE
            mTvDriver.isSelected = true
            mTvUser.isSelected = false
            mTvDriver.setOnClickListener {
                throttleClick{
                    mTvDriver.isSelected = true
                    mTvUser.isSelected = false
                    mOnClickListener?.switchIdentity(true)
                }
            }
            mTvUser.setOnClickListener {
                throttleClick{
                    mTvDriver.isSelected = false
                    mTvUser.isSelected = true
                    mOnClickListener?.switchIdentity(false)
                }
            }
        }else{
            mClIdentity.visibility = View.INVISIBLE
        }

        mIvShare1.setOnClickListener {
            throttleClick{
                // Reads the driver selection at click time, so after a toggle switch the share
                // flag follows the current choice.
                mOnClickListener?.shareSummary(mTvDriver.isSelected)
            }
        }

        mIvShare2.setOnClickListener {
            throttleClick{
                mOnClickListener?.shareSummary(mTvDriver.isSelected)
            }
        }

        mIvBack1.setOnClickListener {
            throttleClick{
                mOnClickListener?.closePage()
            }
        }

        mIvBack2.setOnClickListener {
            throttleClick{
                mOnClickListener?.closePage()
            }
        }

        // Loads the map background into mIvMapBg using the scene's centralCityUrl as the key.
        ImageLoaderManager.loadImageByKey(data.centralCityUrl,mIvMapBg)
    }

    /**
     * In both Boolean callbacks, true means driver and false means user.
     */
    interface OnClickListener {
        fun closePage()
        fun shareSummary(driverTrueUserFalse: Boolean)
        fun switchIdentity(driverTrueUserFalse: Boolean)
    }
}
