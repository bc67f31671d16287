package com.cytavel.user.service.services.orderlist.inter;

import androidx.fragment.app.Fragment;

/** A page of the order history: its type and the fragment that shows it. */
public interface IOrderHistoryPage {

    int getType();

    Class<? extends Fragment> getFragmentClass();
}
