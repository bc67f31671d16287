package com.cytavel.allpay.paycomponent;

/** What the cashier is busy with: a channel list being fetched. */
public class PayHolderCenter {
    private static final PayHolderCenter INSTANCE = new PayHolderCenter();

    public boolean checkPayListInProgress;

    public static PayHolderCenter getInstance() {
        return INSTANCE;
    }

    public boolean isCheckPayListInProgress() {
        return checkPayListInProgress;
    }
}
