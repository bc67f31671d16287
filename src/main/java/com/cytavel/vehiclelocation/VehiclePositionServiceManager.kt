/*
 * Starts and stops a location-upload service for driver and passenger scenarios, and holds a
 * shared point-extra object whose road type can be set or reset. Each start or stop call launches
 * a coroutine on one shared scope. That coroutine waits startDelay and then calls
 * VehicleUploadLocationService.
 */
package com.cytavel.vehiclelocation

import android.content.Context

import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.vehiclelocation.model.PointExtra
import com.cytavel.vehiclelocation.model.VehicleBusinessBizType
import com.cytavel.vehiclelocation.model.VehicleModeBizType

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object VehiclePositionServiceManager : IPointExtra{

    /**
     * No launched job is kept, so a later call cannot cancel a start or stop that is still waiting
     * out its delay.
     */
    private val scope: CoroutineScope = CoroutineSupport()

    private var enabled = true

    private var pointExtra = PointExtra()

    /**
     * The value is in milliseconds because it goes to delay, so every start or stop reaches the
     * service 3 seconds after the call.
     */
    private const val startDelay: Long = 3000

    fun setEnabled(enabled : Boolean) {
        this.enabled = enabled
    }

    fun isEnabled() : Boolean{
        return enabled
    }

    /**
     * 司机上报点位
     * @param mode 形态
     * @param businessType 业务类型，默认 2
     */
    fun startDriverCommonPositionUpload(context: Context, @VehicleModeBizType.TYPE mode : Int, @VehicleBusinessBizType.TYPE businessType: Int = 2) {
        // The plain driver upload uses positionType 2 with journeyProcessing off and no journey
        // guids.
        scope.launch {
            delay(startDelay)
            VehicleUploadLocationService.start(context = context, mode = mode,
                  businessType = businessType, positionType = 2, journeyProcessing = false)
        }
    }

    /**
     * 司机接单后上报点位
     * @param mode 形态
     * @param businessType 业务类型，默认 2
     */
    fun startDriverOrderPositionUpload(context: Context, @VehicleModeBizType.TYPE mode : Int, @VehicleBusinessBizType.TYPE businessType: Int = 2,
                                       paxJourneyGuidList : ArrayList<String>) {
        // It uses the same positionType 2 as the plain driver upload, but turns journeyProcessing
        // on and passes the passenger journey guids.
        scope.launch {
            delay(startDelay)
            VehicleUploadLocationService.start(context = context, mode = mode, businessType = businessType,
                  positionType = 2,
                  journeyProcessing = true, journeyGuids = paxJourneyGuidList)
        }
    }

    /**
     * 乘客下单后上报点位
     * @param mode 形态
     * @param businessType 业务类型，默认 2
     */
    fun startPaxOrderPositionUpload(context: Context, @VehicleModeBizType.TYPE mode : Int, @VehicleBusinessBizType.TYPE businessType: Int = 2,
                                    paxJourneyGuidList : ArrayList<String>) {
        scope.launch {
            // The flag is set before the delay, so isEnabled returns true straight away, 3 seconds
            // before the service starts.
            setEnabled(true)
            delay(startDelay)
            VehicleUploadLocationService.start(context = context, mode = mode, businessType = businessType,
                    positionType = 1,
                    journeyProcessing = true , journeyGuids = paxJourneyGuidList)
        }
    }

    /**
     * 停止并结束点位上报服务
     */
    fun stop(context: Context, source : Int) {
        scope.launch {
            // Only source 0 re-enables; every source still stops the service after the delay.
            if (source == 0) setEnabled(true)
            delay(startDelay)
            Logger.info("LocationZXZX", source.toString())
            VehicleUploadLocationService.stop(context)
        }
    }


    /**
     * The same instance is returned each time, so later setExtraInfo or clearExtraInfo calls
     * change what earlier callers hold.
     */
    override fun getPointExtra(): PointExtra {
        return pointExtra
    }

    override fun setExtraInfo(extra: String?) {
        this.pointExtra.roadType = extra
    }

    override fun clearExtraInfo() {
        // "-1" marks a cleared road type, which is different from the null that setExtraInfo(null)
        // would store.
        this.pointExtra.roadType = "-1"
    }

}
