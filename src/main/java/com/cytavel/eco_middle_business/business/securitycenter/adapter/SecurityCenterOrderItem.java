package com.cytavel.eco_middle_business.business.securitycenter.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A row of the order safety page; each kind tells its view type. */
public abstract class SecurityCenterOrderItem implements MultiItemEntity {
    /** The timeline point's state the view model sets: 1 passed, 2 current, 3 next, 4 later. */
    public int status;

    @Override
    public abstract int getItemType();
}
