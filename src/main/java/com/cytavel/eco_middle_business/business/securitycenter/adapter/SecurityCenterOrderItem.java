package com.cytavel.eco_middle_business.business.securitycenter.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A row of the order safety page; each kind tells its view type. */
public abstract class SecurityCenterOrderItem implements MultiItemEntity {
    @Override
    public abstract int getItemType();
}
