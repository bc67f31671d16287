/*
 * Binds a list item to a DSL layout. It looks up metadata for dslUrl and the item data in memory,
 * wraps it in a MagicInfo, and loads the layout from that URL into the item's MagicBoxLayout.
 */
package com.cytavel.userbundle.business.wallet.homev2.card

import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.helper.MagicDslCard
import com.cytavel.magiccube.v2.configs.MagicCube
import com.cytavel.magiccube.v2.configs.MagicInfo
import com.cytavel.magiccube.widget.MagicBoxLayout

/**
 * 钱包 DSL 卡片
 * 用于渲染后台下发的 DSL 配置
 */
class WalletAssetDSLCard : MagicDslCard() {

    override fun bindView(holder: RecyclerView.ViewHolder, dataMap: Map<String, Any>) {
        // Items whose root view is of any other type are skipped.
        val dslLayout = holder.itemView as? MagicBoxLayout ?: return

        // 允许子 View 溢出父容器
        dslLayout.setClipChildren(false)
        dslLayout.setClipToPadding(false)

        val metaData = MagicCube.findMetaDataFromMemory(dslUrl, dataMap)
        val magicInfo = MagicInfo.Builder()
            .bindMetaData(metaData)
            .build()

        dslLayout.loadByUrl(dslUrl, dataMap, magicInfo, null, null)
    }

}
