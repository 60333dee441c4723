package com.RenraVia.SafeSmsLite;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;

/**
 * Amazon in-app purchasing observer bound to the ListaContatti activity.
 */
public class InAppObserver extends BasePurchasingObserver {

    /**
     * The ListaContatti Activity this observer is associated with.
     */
    private final ListaContatti baseActivity;

    /**
     * Starts false and becomes true only once onSdkAvailable is called.
     */
    public boolean AmazonAvailable;

    /**
     * Create a new InAppObserver and associate it with the given
     * ListaContatti.
     *
     * @param iapActivity
     *            Activity to subscribe to PurchasingService notifications for
     *            purchase updates and user data.
     */
    public InAppObserver(final ListaContatti iapActivity) {
        super(iapActivity);
        baseActivity = iapActivity;
    }

    /**
     * Returns the offset to start purchase updates from; always the beginning.
     *
     * @return the beginning offset.
     */
    private Offset getPersistedOffset() {
        // Nothing is persisted, so purchase updates always start from the beginning.
        return Offset.BEGINNING;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGetUserIdResponse(
            final GetUserIdResponse getUserIdResponse) {
        if (getUserIdResponse.getUserIdRequestStatus() ==
                GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSdkAvailable(final boolean isSandboxMode) {
        // Set whether or not the SDK runs in sandbox mode.
        AmazonAvailable = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPurchaseUpdatesResponse(
            final PurchaseUpdatesResponse purchaseUpdatesResponse) {
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {

    }
}
