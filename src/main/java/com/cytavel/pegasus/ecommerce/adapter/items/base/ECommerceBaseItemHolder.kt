/*
 * Contract that lets the factory bind any holder type, giving it an entity and the factory's
 * senseKey.
 */
package com.cytavel.pegasus.ecommerce.adapter.items.base

import com.cytavel.pegasus.ecommerce.model.entity.ECommerceEntity

interface ECommerceBaseItemHolder {

    /**
     * 绑定数据
     */
    fun bind(entity: ECommerceEntity, senseKey: String)
}
