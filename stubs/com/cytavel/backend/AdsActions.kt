/*
 * The marketing gateway's actions for ads, on the backend stand-in (GatewayStandIn).
 * Task query (marketing.task.query): state "tasks" maps a scene name to the task offered there
 * ({displayStyleLink, unionTaskGroup}); a scene with no entry answers with no data. Each query is
 * counted in state "taskQueries".
 * Reward ads: marketing.reward.adSlot answers the slot {slotId, sdkType, pageId} that state
 * "rewardSlots" holds for the task code (error 1001 without one); marketing.reward.verify adds the
 * task code to state "rewardsGranted".
 * Creative callbacks (marketing.ad.callback): each event is kept in state "adCallbacks" as
 * "<eventType> <creativeId>".
 * Ad fetch (marketing.ad.fetch): state "ads" maps an ad unit id to its creatives; the answer's
 * adm holds {impid, creative, ext} for each requested impIds entry that has some (ext: the slot
 * settings state "adExts" holds for it).
 * Mall tabs and venues: hellomall.superBrandAct.list answers state "superBrandAct" (no data without
 * it); activity.venue.list answers page pageNum (10 a page) of state "venues".
 * Home page push (platform.ad.homePagePush): answers state "homePushes", the pushes on offer now.
 * Older splash (platform.ad.splashGuide): answers state "splashGuide" ({guideInfo: the splash ads, ...}).
 * Falling red packets: marketing.fallingBag.info answers what state "redPackets" holds for the
 * request's activityCode (no data without); marketing.fallingBag.receive adds the code to state
 * "redPacketsReceived" and answers true (error 1002 for a code with no red packet).
 * Operation positions: platform.ad.payBanner answers {payOperationPos: the banners state "payBanners"
 * holds for the request's scene, none without}; platform.ad.mainLbs answers state "mainLbs" for the request's type.
 * platform.ad.mainTopBanner answers state "topBanners" for the request's businessType;
 * platform.ad.transitCode answers state "transitCodes" for the request's busType.
 * Home gift package: marketing.homeGift.info answers state "homeGift" (no data without it);
 * marketing.homeGift.receive (method sendPrizePackage, param JSON with the component key) marks it
 * prizeReceived and adds the activity code to state "homeGiftReceived" (error 1003 for another code).
 * Mall feed: hellomall.goods.traceid answers "trace-<n>", n counting the calls in state
 * "mallTraces"; hellomall.goods.waterfall answers page pageNum (pageSize items) of state "mallGoods".
 */
package com.cytavel.backend

object AdsActions {
    init {
        GatewayStandIn.register("marketing.task.query") { request, state ->
            state["taskQueries"] = (state["taskQueries"] as? Int ?: 0) + 1
            (state["tasks"] as? Map<*, *>)?.get(request["sceneName"])
        }
        GatewayStandIn.register("marketing.reward.adSlot") { request, state ->
            (state["rewardSlots"] as? Map<*, *>)?.get(request["taskCode"])
                ?: throw GatewayStandIn.Failure(1001, "no reward ad for this task")
        }
        GatewayStandIn.register("marketing.reward.verify") { request, state ->
            @Suppress("UNCHECKED_CAST")
            val granted = state.getOrPut("rewardsGranted") { ArrayList<Any?>() } as MutableList<Any?>
            granted.add(request["taskCode"])
            true
        }
        GatewayStandIn.register("marketing.ad.callback") { request, state ->
            @Suppress("UNCHECKED_CAST")
            val events = state.getOrPut("adCallbacks") { ArrayList<String>() } as MutableList<String>
            (request["infos"] as? List<*>)?.forEach { (it as? Map<*, *>)?.let { e -> events.add("${e["eventType"]} ${e["creativeId"]}") } }
            true
        }
        GatewayStandIn.register("marketing.ad.fetch") { request, state ->
            val ads = state["ads"] as? Map<*, *> ?: emptyMap<Any?, Any?>()
            mapOf("adm" to (request["impIds"] as? List<*>).orEmpty().filter { ads[it] != null }
                .map { mapOf("impid" to it, "creative" to ads[it], "ext" to (state["adExts"] as? Map<*, *>)?.get(it)) })
        }
        GatewayStandIn.register("platform.ad.homePagePush") { _, state -> state["homePushes"] }
        GatewayStandIn.register("platform.ad.splashGuide") { _, state -> state["splashGuide"] }
        GatewayStandIn.register("marketing.fallingBag.info") { request, state ->
            (state["redPackets"] as? Map<*, *>)?.get(request["activityCode"])
        }
        GatewayStandIn.register("marketing.fallingBag.receive") { request, state ->
            if ((state["redPackets"] as? Map<*, *>)?.get(request["activityCode"]) == null) throw GatewayStandIn.Failure(1002, "no red packet")
            @Suppress("UNCHECKED_CAST")
            (state.getOrPut("redPacketsReceived") { ArrayList<Any?>() } as MutableList<Any?>).add(request["activityCode"])
            true
        }
        GatewayStandIn.register("platform.ad.payBanner") { request, state ->
            mapOf("payOperationPos" to ((state["payBanners"] as? Map<*, *>)?.get((request["scene"] as? Number)?.toInt()) ?: emptyList<Any>()))
        }
        GatewayStandIn.register("platform.ad.mainLbs") { request, state ->
            (state["mainLbs"] as? Map<*, *>)?.get((request["type"] as? Number)?.toInt())
        }
        GatewayStandIn.register("platform.ad.mainTopBanner") { request, state ->
            (state["topBanners"] as? Map<*, *>)?.get((request["businessType"] as? Number)?.toInt())
        }
        GatewayStandIn.register("platform.ad.transitCode") { request, state ->
            (state["transitCodes"] as? Map<*, *>)?.get(request["busType"])
        }
        GatewayStandIn.register("marketing.homeGift.info") { _, state -> state["homeGift"] }
        GatewayStandIn.register("marketing.homeGift.receive") { request, state ->
            @Suppress("UNCHECKED_CAST")
            val gift = state["homeGift"] as? MutableMap<String, Any?>
            if (gift == null || gift["activityCode"] != request["activityCode"]) throw GatewayStandIn.Failure(1003, "no gift package")
            gift["prizeReceived"] = true
            @Suppress("UNCHECKED_CAST")
            (state.getOrPut("homeGiftReceived") { ArrayList<Any?>() } as MutableList<Any?>).add(request["activityCode"])
            true
        }
        GatewayStandIn.register("hellomall.superBrandAct.list") { _, state -> state["superBrandAct"] }
        GatewayStandIn.register("activity.venue.list") { request, state ->
            val page = (request["pageNum"] as? Number)?.toInt() ?: 1
            (state["venues"] as? List<*>).orEmpty().drop((page - 1) * 10).take(10)
        }
        GatewayStandIn.register("hellomall.goods.traceid") { _, state ->
            val n = (state["mallTraces"] as? Int ?: 0) + 1
            state["mallTraces"] = n
            "trace-$n"
        }
        GatewayStandIn.register("hellomall.goods.waterfall") { request, state ->
            val goods = state["mallGoods"] as? List<*> ?: emptyList<Any?>()
            val size = (request["pageSize"] as? Number)?.toInt() ?: 10
            val page = (request["pageNum"] as? Number)?.toInt() ?: 1
            goods.drop((page - 1) * size).take(size)
        }
    }

    fun load() = Unit
}
