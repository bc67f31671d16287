package com.cytavel.allpay.paycomponent;

/** What the cashier is busy with: a channel list being fetched, the pay dialog being opened. */
public class PayHolderCenter {
    private static final PayHolderCenter INSTANCE = new PayHolderCenter();

    public boolean checkPayListInProgress;

    private boolean checkPayInProgress;

    public static PayHolderCenter getInstance() {
        return INSTANCE;
    }

    public boolean isCheckPayListInProgress() {
        return checkPayListInProgress;
    }

    public void setCheckPayListInProgress(boolean inProgress) {
        checkPayListInProgress = inProgress;
    }

    public boolean isCheckPayInProgress() {
        return checkPayInProgress;
    }

    public void setCheckPayInProgress(boolean inProgress) {
        checkPayInProgress = inProgress;
    }

    /** A pay dialog is being opened (its channel list asked for and not yet shown). */
    public boolean isPayInProgress() {
        return checkPayInProgress;
    }
}
