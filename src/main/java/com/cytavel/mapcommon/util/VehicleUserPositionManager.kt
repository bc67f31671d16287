/*
 * Polls a user's position for an order in a coroutine loop on the owner's lifecycle scope. Each
 * round sends the action through the hitch Retrofit client and publishes the result to two
 * LiveData fields that subclasses expose. startLoop and stopLoop share one job, and a new
 * startLoop cancels the running loop, so at most one loop polls at a time.
 */
package com.cytavel.mapcommon.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.mapcommon.net.model.VehicleUserPositionRes
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** A user's position for an order; from tells the server who asks (2: the driver). */
@ActionValue("hitch.driver.getUserPosition")
class VehicleUserPositionAction(var orderId: String, var from: Int) : BaseApiModel()

interface VehicleUserPositionService {
    @POST
    fun getUserPosition(@Body action: VehicleUserPositionAction): Call<HiResponse<VehicleUserPositionRes>>
}

/**
 * Polls a user's position every intervalMs while the owner lives: each answer goes to position,
 * a failed or empty answer sets positionLost.
 */
open class VehicleUserPositionManager(private val owner: LifecycleOwner, private val intervalMs: Long) {
    /**
     * Both fields are written with value, which works because lifecycleScope runs its coroutines
     * on the main thread.
     */
    protected val position = MutableLiveData<VehicleUserPositionRes>()
    protected val positionLost = MutableLiveData<Boolean>()
    private var job: Job? = null

    fun startLoop(orderId: String, from: Int) {
        job?.cancel()
        job = owner.lifecycleScope.launch {
            while (isActive) {
                val res = try {
                    FetchManager.getInstance().getRetrofit(BizTypeEnum.HITCH.bizType)
                        .create(VehicleUserPositionService::class.java)
                        .getUserPosition(VehicleUserPositionAction(orderId, from)).await()
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling the job ends the loop instead of counting as a
                    // lost position. Cancellation comes from stopLoop, from a new startLoop or
                    // from the owner being destroyed.
                    throw e
                } catch (e: Exception) {
                    null
                }
                val data = res?.data
                if (res?.isSuccess == true && data != null) {
                    // The flag is cleared before the position is posted, so a position observer
                    // that reads it already sees false.
                    positionLost.value = false
                    position.value = data
                } else {
                    positionLost.value = true
                }
                // The wait comes after each request, so the first request goes out at once, and
                // requests are spaced by intervalMs plus the time each call takes.
                delay(intervalMs)
            }
        }
    }

    fun stopLoop() {
        job?.cancel()
        job = null
    }
}
