package com.cytavel.user.service.services.orderlist;

import com.cytavel.user.service.services.orderlist.inter.IOrderHistoryPage;

/** The order list, to which bundles add their pages. */
public interface IOrderListService {

    /** Adds a page to the order history. */
    void addOrderHistoryPage(IOrderHistoryPage page);
}
