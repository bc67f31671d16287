/*
 * Stateless conversion helpers with no state kept between calls. They turn route-planning error
 * codes, order statuses and traffic labels into codes, and build request parameter maps and an
 * MD5-signed argument. They also serialize to JSON and convert coordinates to and from
 * "lon,lat;lon,lat" text. decodePolyline reads that text back into HLRoutePoint lists. The
 * distance helpers wrap Location.distanceBetween and feed HLSCTXAlgorithm.
 */
package com.cytavel.map.sctx.utils

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.view.View

import androidx.core.content.ContextCompat

import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.cytavel.map.sctx.driver.model.HLSCTXDriverOrderEntity
import com.cytavel.map.sctx.model.base.HLSCTXArg1
import com.cytavel.map.sctx.overlay.HLRoutePoint
import com.cytavel.map.sctx.passenger.model.HLSCTXPaxOrderEntity
import com.cytavel.map.utils.stringToDouble
import com.cytavel.publicbundle.observer.model.AppState

import java.util.Locale

object HLSCTXUtils {


    /**
     * pair holds the split "lon,lat" text, so index 1 is compared with latitude and index 0 with
     * longitude. It uses exact double equality and a linear scan, which makes decoding quadratic
     * in point count.
     */
    private fun containsRoutePoint(points: ArrayList<HLRoutePoint>, pair : List<String>) : Boolean{
        for (routePoint in points) {
            if (routePoint.latitude == pair[1].stringToDouble() && routePoint.longitude == pair[0].stringToDouble()){
                return true
            }
        }
        return false

    }


    /**
     * 路线规划错误码转结果码
     */
    fun mapResultCode(code:Int)          : Int{
        // Error codes not listed below, such as 70003, map to 0.
        var resultCode : Int = 0
        when(code){

            70001,
            70002,
            70004 ->{
                resultCode = 5001
            }
            70005 ->{
                resultCode = 5003
            }
            70006 ->{
                resultCode = 5005
            }
        }
        return resultCode;
    }
    /**
     * Drawable转BitmapDescriptor
     */
    fun fromDrawableResource(context: Context,resourceId : Int): BitmapDescriptor {
        // The cast throws ClassCastException for resources that are not bitmap drawables, such as
        // vector drawables.
        val bitmapDrawable = ContextCompat.getDrawable(context, resourceId) as BitmapDrawable

        return BitmapDescriptorFactory.fromBitmap(bitmapDrawable.bitmap)


    }


    fun fromView(context: Context, view: View): BitmapDescriptor {
        return BitmapDescriptorFactory.fromView(view)
    }




    /**
     * The signature hashes arg0Str, then the millisecond timestamp, then the constant key. The
     * receiver must be sent the same timestamp to recompute it.
     */
    fun buildSignedArg(arg0Str: String): HLSCTXArg1 {
        val time = System.currentTimeMillis()
        val timestamp = time.toString()
        val encrypt =
            md5Signature(arg0Str, "YOUR_SECRET_KEY", timestamp)
        return HLSCTXArg1(timestamp,"map_android_platform",null,encrypt)
    }


    /**
     * 对象转json字符串
     */
    fun toJsonSafely(obj: Any?): String {
        // Both a null obj and a Gson failure yield "", so callers cannot tell them apart.
        var json = ""
        try {
            obj?.let {
                json = GsonUtils.toJson(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return json
    }

    //本地生成签名
    fun md5Signature(appKey: String, secretKey: String, timestamp: String): String {
        // The concatenation order here defines the signature and must match the verifier.
        // Locale.ENGLISH keeps lowercasing independent of the device locale.
        val data = appKey + timestamp + secretKey
        val encrypt = EncryptUtils.encryptMD5ToString(data)
        return encrypt.toLowerCase(Locale.ENGLISH)
    }


    /**
     * Longitude comes before latitude, with no trailing separator. Points (lat 1, lon 2) and (lat
     * 3, lon 4) give "2.0,1.0;4.0,3.0".
     */
    fun joinCoordinates(list : List<LatLonPoint>) : String{
        if (list.isEmpty()){
            return ""
        }
        val sb = StringBuilder()

        for ((index, point) in list.withIndex()){
            sb.append("${point.longitude}" + "," + "${point.latitude}")
            if (index != list.size - 1){
                sb.append(";")
            }
        }
        return sb.toString()

    }

    /**
     * Reads the joinCoordinates format. Every kept point gets the same vectorType.
     */
    fun decodePolyline(polylineStr: String,vectorType: Int): ArrayList<HLRoutePoint> {
        if (polylineStr.isEmpty()){
            return arrayListOf()
        }
        val pointArray = polylineStr.split(";")
        val points = arrayListOf<HLRoutePoint>()
        for (point in pointArray) {
            val pair = point.split(",")
            // Entries that do not split into exactly two parts are skipped. Repeats are dropped
            // keeping the first, so "2,1;4,3;2,1" yields two points.
            if (pair.size == 2 && !containsRoutePoint(points,pair)) {
                points.add(HLRoutePoint(pair[1].stringToDouble(), pair[0].stringToDouble(),vectorType))

            }
        }
        return points

    }





    /**
     * A null entity still yields all five keys, with blanks except localTime and the current
     * background flag.
     */
    fun buildDriverOrderParams(orderEntity: HLSCTXDriverOrderEntity?) : HashMap<String, String> {
        return hashMapOf(
            "userID" to (orderEntity?.driverUserId ?: ""),
            "businessType" to (orderEntity?.businessType ?: ""),
            "subBusiness" to (orderEntity?.subBusiness ?: ""),
            "localTime" to System.currentTimeMillis().toString(),
            "background" to AppState.getInstance().isBackGround.toString(),
        )
    }

    fun buildPaxOrderParams(orderEntity: HLSCTXPaxOrderEntity?): HashMap<String, String> {
        // The business type and sub-business are each sent under two keys. A missing status
        // becomes "" and then "0".
        return hashMapOf(
            "businessTypeSCTX" to (orderEntity?.businessType ?: ""),
            "subBusinessTypeSCTX" to (orderEntity?.subBusiness ?: ""),
            "businessType" to (orderEntity?.businessType ?: ""),
            "subBusiness" to (orderEntity?.subBusiness ?: ""),
            "driverOrderId" to (orderEntity?.driverOrderId ?: ""),
            "paxOrderId" to (orderEntity?.paxOrderInfo?.paxOrderId ?: ""),
            "originDriverOrderId" to (orderEntity?.originDriverOrderId ?: ""),
            "originOrderId" to (orderEntity?.paxOrderInfo?.originPaxOrderId ?: ""),
            "orderStatus" to orderStatusCode(orderEntity?.paxOrderInfo?.orderStatus ?: ""),
        )
    }

    /**
     * Matching is case-sensitive. Unknown statuses give "0", the same code as UNSPECIFIED.
     */
    fun orderStatusCode(status: String): String {
        return when (status) {
            "READY" -> "1"
            "UNSPECIFIED" -> "0"
            "WAITING_PASSENGER" -> "3"
            "PICKUP_PASSENGER" -> "2"
            "CANCEL" -> "6"
            "FINISH" -> "5"
            "SEND_PASSENGER" -> "4"
            else -> "0"
        }
    }

    /**
     * 当前订单状态转成接驾步骤
     */
    fun orderStatusToStep(orderStatus: String): Int {
        // The step numbering differs from orderStatusCode (PICKUP_PASSENGER is step 1 but code
        // "2"). READY, CANCEL and unknown values give 0.
        return when (orderStatus) {
            "WAITING_PASSENGER" -> {
                2
            }
            "PICKUP_PASSENGER" -> {
                1
            }
            "FINISH" -> {
                4
            }
            "SEND_PASSENGER" -> {
                3
            }
            else -> {
                0
            }
        }
    }

    /**
     * 路况状态转 枚举值
     */
    fun parseTrafficLevel(status: String): Int {
        // Levels rise from unknown 0 through clear 1, slow 2 and congested 3 to severely congested
        // 4. Unrecognized labels also give 0.
        return when (status) {
            "拥堵" -> 3
            "未知" -> 0
            "畅通" -> 1
            "缓行" -> 2
            "严重拥堵" -> 4
            else -> {
                0
            }
        }
    }


    /**
     * 两个点的距离
     */
    fun distanceMeters(
        start: LatLng,
        end: LatLng
    ): Float {
        var result = 0.0f
        try {
            val results = floatArrayOf(0.0f)
            // distanceBetween writes meters into results[0]. Any thrown exception is swallowed, so
            // failure and identical points both return 0.
            Location.distanceBetween(
                start.latitude,
                start.longitude,
                end.latitude,
                end.longitude,
                results
            )
            result = results[0]
        } catch (e: Exception) {

        }
        return result
    }

    fun distanceAndBearing(start: LatLng, end: LatLng): Pair<Float, Float> {
        var distance = 0.0f
        var bearing = 0.0f
        try {
            // A second slot makes distanceBetween also write the initial bearing in degrees into
            // results[1]. Failure returns (0, 0).
            val results = floatArrayOf(0.0f,0.0f)
            Location.distanceBetween(
                start.latitude,
                start.longitude,
                end.latitude,
                end.longitude,
                results
            )
            distance = results[0]
            bearing = results[1]
        }catch (e:Exception){

        }
        return Pair(distance,bearing)

    }


        /**
         * An empty list gives "" instead of "[]".
         */
        fun toJsonList(list : List<HLSCTXDriverOrderEntity>) : String{
        return if (list.isEmpty()){
            ""


        }else GsonUtils.toJson(list)
    }


}
