/*
 * Holds the business configuration that Jackson 1.x binds from a JSON object: it creates the
 * instance through the no-argument constructor and sets each property whose key is present, so a
 * missing key keeps the initializer value. Nullable fields therefore stay null when absent, and
 * callers must handle that. Non-null ones fall back to fixed defaults, for example
 * navigateRecommendIntervalTime 7, timesLimit 3, poolCancelCountdown 15 and
 * driverJourneyStatusPollTime 10. The in-city and cross-city time windows are bound into
 * EcoConfigTimeConfig, and each element of driverPriceQA into the nested DriverPriceQA.
 */
package com.cytavel.eco_middle_business.data.config.model

import org.codehaus.jackson.annotate.JsonIgnoreProperties
import org.codehaus.jackson.annotate.JsonProperty

/**
 * With ignoreUnknown set, keys that match no property here are skipped instead of raising an
 * unrecognized-field error; the annotation covers this class only, not nested types such as
 * EcoConfigTimeConfig or DriverPriceQA, which carry no such annotation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class EcoConfigResult {

    /**
     * 快车开关
     */
    var ecoExpressSwitch: Boolean = false

    /**
     * 上报点之间的时间间隔(秒)
     */
    var reportPointInterval: Int? = null
    /*
    上报点与预估距离比例
    * */
    var reportPointDistanceRatio: Float? = null
    /**
     * 最大上报距离(米)
     */
    var reportPointMaxDistance: Int? = null

    /**
     * 导航定时推荐时间间隔（单位：分钟）
     */
    var navigateRecommendIntervalTime: Int = 7

    /**
     * 时间选择的最大时间
     */
    var timeChooseMaxTime: Int? = null

    /**
     * 时间选择的最小时间
     */
    var timeChooseMinTime: Int? = null

    /**
     * 时间选择单位
     */
    var timeChooseUnit: Int? = null

    /**
     * 导航缓存时间限制
     */
    var navCacheTimeLimit: Int? = null

    /**
     * 是否需要判断上次确认到点时间与当前时间是否小于 timeChooseMinTime
     */
    var receiveOrderCheck: Boolean? = null


    /**
     * 顺风车新订单提示刷新间隔
     */
    var hitchNewOrderTipsRefreshGap: Int? = null

    /**
     * 距离过滤值
     */
    var distanceFilter: Int? = null

    /**
     * 距离起点距离
     */
    var distanceToStart: Int? = null

    /**
     * 距离终点距离
     */
    var distanceToEnd: Int? = null
    /**
     * 接近终点距离(米)
     */
    var distanceNearEnd: Int? = null

    /**
     * 融合等待时间
     * */

    var fusionWillWaitTime: Int? = null
    /**
     * 融合时距上次出发的时间间隔
     * */

    var fusionLastDepartTimeinterval: Int? = null

    /**
     * 同城顺路接单时间配置
     */
    var inCityTimeConfigInfo: EcoConfigTimeConfig? = null

    /**
     * 跨城顺路接单时间配置
     */
    var crossCityTimeConfigInfo: EcoConfigTimeConfig? = null

    /**
     * 抢单间隔时间配置
     */
    var receiveIntervalTimeLimit: Int? = null

    /**
     * 抢单间隔距离配置
     */
    var receiveIntervalDistanceLimit: Int? = null

    /**
     * open city version config
     */
    var openCityVersion: String = ""

    /**
     * Driver price QA list
     */
    var driverPriceQA: List<DriverPriceQA>? = null

    /**
     * TaxiTutorialURL
     */
    var taxiTutorialURL = ArrayList<String>()

    /**
     * 出租车自动分单轮询时间
     */
    var taxiAutoAllocationPollingTime: Int = 0

    /**
     * 起点到终点的距离
     */
    var distanceOfStartToEnd: Int = 0

    /**
     * 起点到终点的直线距离
     */
    var straightDistanceOfStartToEnd: Int = 0

    /**
     * android tiro course config
     */
    var android = ArrayList<TiroCourseInfo>()

    /**
     * 次数限制
     **/
    var timesLimit: Int = 3

    /**
     * 司机自定义排班卡片：展示位置(从上往下N个位置，从0开始)
     */
    var scheduleVisiblePosition: Int? = null

    /**
     * 司机自定义排班卡片：主标题文案
     */
    var scheduleMainTitle: String? = null

    /**
     * 司机自定义排班卡片：副标题文案
     */
    var scheduleSubTitle: String? = null

    /**
     * 到达终点语音文案
     */
    var arrivalEndVoiceText: String? = null

    /**
     * 出租车虚拟号释放时间（分钟）
     */
    var taxiVirtualMobileReleaseMinutes: Int ?= null

    /**
     * 到达起点打卡时间限制
     */
    var arrivalStartPlaceTimeLimit: Int?= null

    /**
     * 上车点打卡未到预计时间的提示文案
     */
    var driverArrivedStartText: String? = null

    /**
     * 司机获取定位超时时间
     */
    var driverGetLocationTimeoutConfig: Int? = null

    /**
     * 司机路线规划ETA超时时间
     */
    var driverRoutePlanETATimeoutConfig: Int? = null

    /**
     * stationManualRecordPayPollTime
     */
    var stationManualRecordPayPollTime: Int? = null

    /**
     * 课堂链接
     */
    var helloClassroomURL: String = ""

    /**
     * 奖励单说明链接
     */
    var reciveOrderBountyURL: String = ""

    /**
     * 计划出发时间之前的时间
     */
    var beforePlanStartTime: String = ""

    /**
     * 计划出发时间之后的时间
     */
    var afterPlanStartTime: String = ""

    /**
     * 取消限制规则链接
     */
    var driverCancelLimitURL: String = ""

    /**
     * 司机规则链接
     */
    var driverRuleURL: String = ""

    /**
     * 多任务短链接
     */
    var multipleTasksShortURL: String = ""

    /**
     * 抢单大厅取消倒计时
     */
    var poolCancelCountdown: Int = 15

    /**
     * 司机行程状态轮询时间
     */
    var driverJourneyStatusPollTime: Int = 10

    /**
     * 热力图刷新距离
     */
    var poolHotChartRefreshDistance: Long = 10000L

    /**
     * 热力图自动调整视野的时间
     */
    var poolHotChartAutoBoundTime: Long = 10000L

    /**
     * 快车热力图颜色设置
     */
    var taxiHotChartColor: Map<String, String>? = null


    /**
     * Declared as a nested rather than inner class, so it holds no hidden reference to an outer
     * instance and Jackson can build each element of driverPriceQA from its empty constructor.
     */
    class DriverPriceQA() {

        /**
         * Binds the upper-case JSON key "Q"; without the annotation the property would be looked
         * up as lower-case "q" and the question text would stay empty.
         */
        @JsonProperty("Q")
        var q: String = ""

        /**
         * Same mapping for the answer: the key "A" fills a, which stays empty when the key is
         * absent.
         */
        @JsonProperty("A")
        var a: String = ""
    }

}
