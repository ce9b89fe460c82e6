/*
 * Base presenter that starts ride creation for a bike through a remote transaction module and
 * sends the outcome to subclass hooks. createRide shows loading and stores the bike number and
 * model. It then resolves a remote action chosen by the ebike flag and calls the resulting entity
 * with a bundle holding the model, the bike number, a force flag and the tab type stored earlier
 * by setTabType. The CreateFinishResult that comes back, either in that bundle or through
 * onActivityResult under REQUEST_CODE_CREATE_RIDE, goes to onCreateFinished when it is finished
 * and to onCreateResult otherwise.
 */
package com.cytavel.bundlelibrary.business.scancode.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cytavel.bundlelibrary.business.presenter.base.LoginRedirectPresenter;
import com.cytavel.bundlelibrary.business.scancode.presenter.model.CreateFinishResult;
import com.cytavel.bundlelibrary.business.scancode.presenter.model.EBikeCreateFinishResult;
import com.cytavel.transactorlibrary.RemoteEntity;
import com.cytavel.transactorlibrary.modulebridge.remote.callback.BundleCallback;

public abstract class BaseCreateRidePresenter extends LoginRedirectPresenter implements ScanCodeContract {
    private static final String TAG = "BaseOpenLockPresenterIm";

    public static final int REQUEST_CODE_SCAN = 1001;

    public static final int REQUEST_CODE_CREATE_RIDE = 2000;

    /**
     * Set in the constructor and nulled by destroy; createRide calls showLoading on it, so
     * createRide must run before destroy.
     */
    private View2 view2;

    protected String bikeNo;

    /**
     * Sent as "tabType" in the create bundle; it stays 0 until setTabType is called.
     */
    private int tabType;

    protected boolean bleEnabled;

    public static final int REQUEST_CODE_LOCK = 21;

    protected boolean ebike;

    private int model;


    protected boolean creating;

    public BaseCreateRidePresenter(Context context, View2 view) {
        super(context, view);
        this.view2 = view;
    }

    @Override
    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    @Override
    public void setBleEnabled(boolean enabled) {
        this.bleEnabled = enabled;

    }

    public abstract void showLoading();

    public abstract void onCreateFinished();

    public abstract void onCreateResult(CreateFinishResult createFinishResult);

    protected void createRide(final String bikeNo, final int model) {
        view2.showLoading();

        this.model = model;
        this.bikeNo = bikeNo;

        // The ebike flag picks the electric or the standard bike create action, and both use the
        // "ride.create" key.
        requestRemote(ebike ? "atlas.transaction.intent.action.ebike.rideCreate" : "atlas.transaction.intent.action.bike.rideCreate", "ride.create", new RemoteEntityCallback() {
            @Override
            public void onResult(RemoteEntity remoteEntity) {
                Bundle extra = new Bundle();
                extra.putInt("ride_create_model", model);
                extra.putString("ride_create_bikeno", bikeNo);
                // Rides created through this path always send the force flag as false.
                extra.putBoolean("ride_create_force", false);
                extra.putInt("tabType", tabType);
                remoteEntity.call(context, extra,
                        new BundleCallback() {
                            @Override
                            public void onResult(Bundle bundle) {
                                CreateFinishResult intent = (CreateFinishResult) bundle.getSerializable("createFinishResult");
                                // A bundle without a result is handled as a finished creation, not
                                // as a failure.
                                if (intent == null) {
                                    onCreateFinished();
                                    return;
                                }

                                if (intent.isFinish()) {
                                    onCreateFinished();
                                } else {
                                    onCreateResult(intent);
                                }
                            }

                        });
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        this.view2 = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_CREATE_RIDE && resultCode == Activity.RESULT_OK) {
            // The result bundle is read under the key "resule"; if there is no bundle, nothing
            // further happens.
            final Bundle bundle = data.getBundleExtra("resule");
            if (bundle != null) {
                // Results returned through the activity path are cast to the electric-bike type,
                // which is serializable through CreateFinishResult.
                EBikeCreateFinishResult intent = (EBikeCreateFinishResult) bundle.getSerializable("createFinishResult");
                if (intent.isFinish()) {
                    onCreateFinished();
                } else {
                    onCreateResult(intent);
                }
            }
        }

    }

}
