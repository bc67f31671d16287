/*
 * Builds analytics events for the shopping feed pages and sends each one to the HiUBT singleton as
 * soon as it is built, with no state kept between calls. Older home methods use one fixed page id
 * and the ECommerce event subclasses, with the category always passed as "hellomall". Item clicks
 * and item exposures get their business fields from one shared builder, so both events carry the
 * same keys. The newer page methods turn a scene key into a wallet or platform page id. They add a
 * matching "_wallet" or "_platform" suffix to each button or module name.
 */
package com.cytavel.pegasus.ecommerce.ubt

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.mapbundle.LocationManager
import com.cytavel.pegasus.ecommerce.common.isWalletSource
import com.cytavel.pegasus.ecommerce.model.entity.ECommerceEntity
import com.cytavel.publicbundle.utils.JsonUtils

/**
 * Has only a companion object, so callers use these functions without making an instance.
 */
class ECommerceHomeUbt {

    companion object {
        /**
         * Page id for the older home events; the newer pages get theirs from parseNewPageId.
         */
        private const val E_COMMERCE_HOME_PAGE_ID = "hellomall_apphome_waterfall"
        /**
         * Passed to every event here, which overrides the "hotel" default of the ECommerce event
         * subclasses.
         */
        private const val E_COMMERCE_CATEGORY_ID = "hellomall"


        // 新页面 PageId
        private const val PAGE_HELLOMALL_FEEDS_NEW = "hellomall_feeds_new"
        /**
         * Used only when the scene key is "appWallet"; every suffix check compares against this
         * id.
         */
        private const val PAGE_HELLOMALL_FEEDS_NEW_WALLET = "hellomall_feeds_new_wallet"

        /**
         * 电商首页进入
         */
        fun eCommercePageEnter() {
            // Without the explicit category, ECommercePageEnterEvent would fall back to "hotel".
            val event = ECommercePageEnterEvent(E_COMMERCE_HOME_PAGE_ID, E_COMMERCE_CATEGORY_ID)
            HiUBT.getInstance().track(event)
        }


        /**
         * 电商首页离开
         */
        fun eCommercePageOut() {
            val event = ECommercePageOutEvent(E_COMMERCE_HOME_PAGE_ID, E_COMMERCE_CATEGORY_ID)
            HiUBT.getInstance().track(event)
        }

        /**
         * 电商首页点击查看更多
         */
        fun eCommerceHomeClickMore() {
            // The button name comes first here, which matches the ECommerceClickEvent parameter
            // order and not that of ClickButtonEvent.
            val event =
                ECommerceClickEvent("hellomall_checkmore", E_COMMERCE_HOME_PAGE_ID, E_COMMERCE_CATEGORY_ID)
            HiUBT.getInstance().track(event)
        }

        fun eCommerceHomeExposeAllModule() {
            // Module id "hellomall_checkmore" also becomes the content id by default, with
            // exposure count 1.
            val event =
                ECommerceExposeEvent("hellomall_checkmore", E_COMMERCE_HOME_PAGE_ID, categoryId = E_COMMERCE_CATEGORY_ID)
            HiUBT.getInstance().track(event)
        }

        /**
         * Sends a click with the same business fields as eCommerceHomeExposeItem, so a click and
         * an exposure of one item can be matched by skuId, traceId and location.
         */
        fun eCommerceHomeClickItem(index: Int,
                                   source: String,
                                   itemData: ECommerceEntity,
                                   sceneId: String?,
                                   pageId: String,
                                   moduleId: String) {
            // moduleId fills the button-name slot of the click event.
            val event = ECommerceClickEvent(moduleId, pageId, E_COMMERCE_CATEGORY_ID)
            event.putAllBusinessInfo(getHomeExposeUbtParams(index, source, itemData, sceneId))
            HiUBT.getInstance().track(event)
        }

        fun eCommerceHomeExposeItem(index: Int,
                                    source: String,
                                    itemData: ECommerceEntity,
                                    sceneId: String?,
                                    pageId: String,
                                    moduleId: String) {
            val itemName = itemData.itemName
            val cityName = LocationManager.getInstance().city
            // The content id defaults to moduleId, and the exposure count to 1.
            val event = ECommerceExposeEvent(moduleId, pageId, categoryId = E_COMMERCE_CATEGORY_ID)
            event.putAllBusinessInfo(getHomeExposeUbtParams(index, source, itemData, sceneId))
            HiUBT.getInstance().track(event)
        }

        /**
         * Builds a flat String map in which every null field becomes "". Any exception is
         * swallowed, and the map is returned with only the entries put before the failing step.
         */
        private fun getHomeExposeUbtParams(index: Int, source: String, itemData: ECommerceEntity?, sceneId: String?): HashMap<String, String> {
            val params = hashMapOf<String, String>()
            try {
                // The label list is serialised as JSON text; a null list gives "".
                val itemTag = if (itemData?.itemLabels != null) JsonUtils.toJson(itemData?.itemLabels) else ""
                params["cityName"] = LocationManager.getInstance().city
                // The "itemName" key is filled from skuName, not from itemName.
                params["itemName"] = itemData?.skuName ?: ""
                params["traceId"] = itemData?.traceId ?: ""
                params["galileoVersion"] = itemData?.abVersion ?: ""
                params["skuId"] = itemData?.skuId ?: ""
                params["itemId"] = itemData?.itemId ?: ""
                params["source"] = source
                // The index is written as decimal text, for example 3 becomes "3".
                params["location"] = index.toString()
                params["itemTag"] = itemTag
                // Prices are written with toString, so their text follows the field's type; a null
                // price gives "".
                params["salePrice"] = itemData?.salePrice?.toString() ?: ""
                params["originalPrice"] = itemData?.originalPrice?.toString() ?: ""
                params["preferentialPrice"] = itemData?.preferentialPrice?.toString() ?: ""
                params["bizType"] = "hellogoods"
                params["sceneId"] = sceneId ?: ""

                // 钱包来源时额外记录位置序号
                if (isWalletSource(source)) {
                    // For a wallet source, itemNo repeats the location value; other sources have
                    // no itemNo key.
                    params["itemNo"] = index.toString()
                }
            } catch (e: Exception) {
            }
            return params
        }


        // 新页面 UBT 埋点

        private fun parseActivityIds(activityIds: List<String>?): String {
            // Joins ids with commas, for example ["11","12","13"] becomes "11,12,13" and ["11"]
            // stays "11". The takeIf check turns null or empty input into "", so reduce never runs
            // on an empty list.
            return activityIds?.takeIf {
                it.isNotEmpty()
            }?.reduce { acc, id ->
                "$acc,$id"
            } ?: ""
        }

        private fun parseNewPageId(sceneKey: String): String {
            // Only the exact key "appWallet" selects the wallet page; "appHome" and any other key
            // get the platform page.
            return if (sceneKey == "appWallet") {
                PAGE_HELLOMALL_FEEDS_NEW_WALLET
            } else {
                PAGE_HELLOMALL_FEEDS_NEW
            }
        }

        private fun parseSceneId(sceneKey: String): String {
            // Both branches return the same id, so the result is the same for every sceneKey.
            return if (sceneKey == "appHome" || sceneKey == "appWallet") {
                "waterfall_app_brandSpecial"
            } else {
                "waterfall_app_brandSpecial"
            }
        }

        /**
         * 页面进入
         */
        fun onNewPageEnter(sceneKey: String) {
            // The library event is used here, which takes the category first.
            val event = PageViewEvent(E_COMMERCE_CATEGORY_ID, parseNewPageId(sceneKey))
            HiUBT.getInstance().track(event)
        }

        /**
         * 页面离开
         */
        fun onNewPageOut(sceneKey: String) {
            val event = PageViewOutEvent(E_COMMERCE_CATEGORY_ID, parseNewPageId(sceneKey))
            HiUBT.getInstance().track(event)
        }

        /**
         * Tab
         */
        fun clickTab(sceneKey: String, tabName: String) {
            // The suffix comes from the page id: "appWallet" gives "hellomall_up_tab_wallet", and
            // "appHome" gives "hellomall_up_tab_platform".
            val event = ClickButtonEvent(E_COMMERCE_CATEGORY_ID, parseNewPageId(sceneKey), "hellomall_up_tab${if (parseNewPageId(sceneKey) == PAGE_HELLOMALL_FEEDS_NEW_WALLET) "_wallet" else "_platform"}")
            event.putBusinessInfo("tabName", tabName)
            HiUBT.getInstance().track(event)
        }

        /**
         * 品牌特卖-去发现
         */
        fun clickBrandSaleMore(sceneKey: String) {
            val event = ClickButtonEvent(E_COMMERCE_CATEGORY_ID, parseNewPageId(sceneKey), "hellomall_brandsale_more${if (parseNewPageId(sceneKey) == PAGE_HELLOMALL_FEEDS_NEW_WALLET) "_wallet" else "_platform"}")
            HiUBT.getInstance().track(event)
        }

        /**
         * 品牌特卖-顶部品牌业务牌子
         */
        fun clickBrandSale(sceneKey: String, position: Int, activityIds: List<String>?, brand: String?) {
            // The same suffix rule applies here, and the business fields match exposeBrandSale so
            // a click and an exposure of one brand line up.
            val event = ClickButtonEvent(E_COMMERCE_CATEGORY_ID, parseNewPageId(sceneKey), "hellomall_brandsale${if (parseNewPageId(sceneKey) == PAGE_HELLOMALL_FEEDS_NEW_WALLET) "_wallet" else "_platform"}")
            event.putBusinessInfo("position", position)
            // Several ids are sent as one comma-joined string, and null or empty input gives "".
            event.putBusinessInfo("activityId", parseActivityIds(activityIds))
            event.putBusinessInfo("brand", brand ?: "")
            HiUBT.getInstance().track(event)
        }

        /**
         * 品牌特卖-品牌业务牌子-更多商品
         */
        fun clickActivityGoodsMore(sceneKey: String, activityId: String?) {
            // Null activityId is sent as "" so the key is always present.
            val event = ClickButtonEvent(E_COMMERCE_CATEGORY_ID, parseNewPageId(sceneKey), "hellomall_moregoods_brand${if (parseNewPageId(sceneKey) == PAGE_HELLOMALL_FEEDS_NEW_WALLET) "_wallet" else "_platform"}")
            event.putBusinessInfo("activityId", activityId ?: "")
            HiUBT.getInstance().track(event)
        }

        /**
         * 品牌特卖-品牌业务牌子-点击商品
         */
        fun clickActivityGoods(sceneKey: String, itemId: String?, traceId: String?, activityId: String?, skuId: String?) {
            // sceneId is taken from parseSceneId, not from a parameter, so it is the same for
            // every scene.
            val event = ClickButtonEvent(E_COMMERCE_CATEGORY_ID, parseNewPageId(sceneKey), "hellomall_activitygoods${if (parseNewPageId(sceneKey) == PAGE_HELLOMALL_FEEDS_NEW_WALLET) "_wallet" else "_platform"}")
            event.putBusinessInfo("itemId", itemId ?: "")
            event.putBusinessInfo("traceId", traceId ?: "")
            event.putBusinessInfo("sceneId", parseSceneId(sceneKey))
            event.putBusinessInfo("activityId", activityId ?: "")
            event.putBusinessInfo("skuId", skuId ?: "")
            HiUBT.getInstance().track(event)
        }

        /**
         * 品牌特卖-品牌业务牌子
         */
        fun clickActivityCard(sceneKey: String, activityId: String?) {
            // Pairs with exposeActivityCard, which sends the same suffixed name and activityId.
            val event = ClickButtonEvent(E_COMMERCE_CATEGORY_ID, parseNewPageId(sceneKey), "hellomall_activitycard${if (parseNewPageId(sceneKey) == PAGE_HELLOMALL_FEEDS_NEW_WALLET) "_wallet" else "_platform"}")
            event.putBusinessInfo("activityId", activityId ?: "")
            HiUBT.getInstance().track(event)
        }

        /**
         * 品牌特卖-顶部品牌业务牌子曝光
         */
        fun exposeBrandSale(sceneKey: String, position: Int, activityIds: List<String>?, brand: String?) {
            // The module id and content id are the same suffixed name, and the exposure count is
            // fixed at 1.
            val event = ExposeEvent(E_COMMERCE_CATEGORY_ID, parseNewPageId(sceneKey), "hellomall_brandsale${if (parseNewPageId(sceneKey) == PAGE_HELLOMALL_FEEDS_NEW_WALLET) "_wallet" else "_platform"}", "hellomall_brandsale${if (parseNewPageId(sceneKey) == PAGE_HELLOMALL_FEEDS_NEW_WALLET) "_wallet" else "_platform"}", 1)
            event.putBusinessInfo("position", position)
            event.putBusinessInfo("activityId", parseActivityIds(activityIds))
            event.putBusinessInfo("brand", brand ?: "")
            HiUBT.getInstance().track(event)
        }

        /**
         * 品牌特卖-品牌业务牌子曝光
         */
        fun exposeActivityCard(sceneKey: String, activityId: String?) {
            // Uses the same name and activityId as clickActivityCard.
            val event = ExposeEvent(E_COMMERCE_CATEGORY_ID, parseNewPageId(sceneKey), "hellomall_activitycard${if (parseNewPageId(sceneKey) == PAGE_HELLOMALL_FEEDS_NEW_WALLET) "_wallet" else "_platform"}", "hellomall_activitycard${if (parseNewPageId(sceneKey) == PAGE_HELLOMALL_FEEDS_NEW_WALLET) "_wallet" else "_platform"}", 1)
            event.putBusinessInfo("activityId", activityId ?: "")
            HiUBT.getInstance().track(event)
        }

        /**
         * 品牌特卖-品牌业务牌子-品牌业务曝光
         */
        fun exposeActivityGoods(sceneKey: String, itemId: String?, traceId: String?, activityId: String?, skuId: String?) {
            // Carries the same five business fields as clickActivityGoods, with sceneId again
            // taken from parseSceneId.
            val event = ExposeEvent(E_COMMERCE_CATEGORY_ID, parseNewPageId(sceneKey), "hellomall_activitygoods${if (parseNewPageId(sceneKey) == PAGE_HELLOMALL_FEEDS_NEW_WALLET) "_wallet" else "_platform"}", "hellomall_activitygoods${if (parseNewPageId(sceneKey) == PAGE_HELLOMALL_FEEDS_NEW_WALLET) "_wallet" else "_platform"}", 1)
            event.putBusinessInfo("itemId", itemId ?: "")
            event.putBusinessInfo("traceId", traceId ?: "")
            event.putBusinessInfo("sceneId", parseSceneId(sceneKey))
            event.putBusinessInfo("activityId", activityId ?: "")
            event.putBusinessInfo("skuId", skuId ?: "")
            HiUBT.getInstance().track(event)
        }
    }
}
