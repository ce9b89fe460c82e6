/*
 * Checks a typed bike number with the server, chooses which mode the screen shows and, on the
 * slide gesture, either starts a ride or hands off to a Bluetooth unlock screen. Each check result
 * sets missBike, which later decides the path in requestOpenLock and whether Bluetooth broadcasts
 * change the mode. An adapter-state receiver is registered in the constructor and unregistered in
 * destroy. Outcomes leave through view.setResult followed by view.finish, with extras such as
 * finish, bikeNo and isElectricBike.
 */
package com.cytavel.bundlelibrary.business.scancode.manual.presenter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cytavel.bundlelibrary.business.command.RequestCallback;
import com.cytavel.bundlelibrary.business.scancode.manual.model.request.CheckBikeNoRequest;
import com.cytavel.bundlelibrary.business.scancode.manual.model.entity.CheckBikeNo;
import com.cytavel.bundlelibrary.business.scancode.presenter.BaseCreateRidePresenter;
import com.cytavel.bundlelibrary.business.scancode.presenter.model.BikeCreateFinishResult;
import com.cytavel.bundlelibrary.business.scancode.presenter.model.CreateFinishResult;
import com.cytavel.bundlelibrary.events.UbtTracker;
import com.cytavel.bundlelibrary.util.ReceiverUtils;
import com.cytavel.mapbundle.LocationManager;
import com.cytavel.publicbundle.logger.AppLogger;
import com.cytavel.publicbundle.util.DeviceUtils;
import com.syvoro.blelibrary.BleSupport;

public class ManualOpenLockPresenter extends BaseCreateRidePresenter implements ManualOpenLockContract {
    private ManualOpenLockView view;
    /**
     * Set by each check result. When true, a slide goes to the Bluetooth unlock screen instead of
     * createRide, and adapter off/on broadcasts can change the mode.
     */
    private boolean missBike;
    private String apiUrl;

    public ManualOpenLockPresenter(Context context, ManualOpenLockView view) {
        super(context, view);
        this.view = view;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here so adapter on/off changes update the mode while the screen is open.
        ReceiverUtils.registerReceiver(context, bluetoothReceiver, intentFilter);
        UbtTracker.trackPageViewEvent("APP_手动开锁页","",null);
    }

    @Override
    public void resetState() {
        view.showMode(STATE_IDLE);
    }

    @Override
    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    @Override
    public void checkBikeNo(String text) {
        // bikeNo is stored before the request, so requestOpenLock and the result extras use the
        // last number checked. City and ad codes come from the last known location.
        bikeNo = text;
        view.showProgress();
        new CheckBikeNoRequest(apiUrl)
                .setBikeNo(bikeNo)
                .setCityCode(LocationManager.getInstance().getLastCityCode())
                .setAdCode(LocationManager.getInstance().getLastAdCode())
                .execute(context, new RequestCallback<CheckBikeNo>(this) {
                    @Override
                    public void onSuccess(CheckBikeNo data) {
                        handleCheckResult(data);
                    }
                }).start();
    }

    @Override
    public void requestOpenLock() {
        // When missBike is true, opens the loading screen by class name with request code 1001 so
        // its result comes back to onActivityResult; nothing is launched if context is not an
        // Activity. Otherwise createRide is called with the checked number.
        if (missBike) {
            Intent intent = new Intent();
            intent.setClassName(context, "com.cytavel.bike.business.openlock.loading.BikeOpenLockLoadingActivity");
            intent.putExtra("ride_create_model", 1);
            intent.putExtra("bikeNo", bikeNo);
            intent.putExtra("isBlueOpenMode", true);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 1001);
            }
        } else {
            createRide(bikeNo, 1);
        }
        // The slider is reset right after either path starts, so it is back at rest if the user
        // returns.
        view.resetSlide();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        AppLogger.e("bluetooth\u00a0open\u00a0mode\u00a0:","ManualOpenLockPresenterImpl onActivityResult");
        // 21 is the code handleCheckResult uses for the Bluetooth enable prompt. Approval shows
        // the slider; refusal shows the bike-needs-Bluetooth mode.
        if (requestCode == 21) {
            if (resultCode == Activity.RESULT_OK) {
                view.showMode(STATE_OPEN_LOCK);
                UbtTracker.trackClickEvent("APP_提示打开蓝牙弹窗","APP_安卓_允许蓝牙权限","单车",null);
            } else {
                UbtTracker.trackClickEvent("APP_提示打开蓝牙弹窗","APP_安卓_拒绝蓝牙权限","单车",null);
                view.showMode(STATE_BLE_BIKE_UNSUPPORTED);
            }
        } else if (requestCode == 1001) {
            // Reached for code 1001 from the loading screen. Only RESULT_OK becomes a successful
            // missing-bike result with business type 1, which is passed to onCreateResult.
            view.resetSlide();
            if (resultCode == Activity.RESULT_OK) {
                onCreateResult(BikeCreateFinishResult.builder()
                        .bikeNo(bikeNo)
                        .businessType(1)
                        .missBike(true)
                        .success(true)
                        .build());
            }
        }
    }

    @Override
    public void onCreateResult(CreateFinishResult result) {
        // On success, the result and flags go back to the caller and the screen closes, with ebike
        // recomputed as business type 2. On failure, only the slider is reset so the user can
        // slide again.
        if (result.isSuccess()) {
            Intent intent = new Intent();
            intent.putExtra("createFinishResult", result);
            AppLogger.e("isElectricBike = "+ ebike);
            ebike = result.getBusinessType() == 2;
            intent.putExtra("finish", false);
            intent.putExtra("bikeNo", bikeNo);
            intent.putExtra("isElectricBike", ebike);
            view.setResult(Activity.RESULT_OK, intent);
            view.finish();
        } else {
            view.resetSlide();
        }

    }

    /**
     * finish=true marks this exit apart from onCreateResult's, which sends false.
     */
    @Override
    public void onCreateFinished() {
        Intent intent = new Intent();
        intent.putExtra("finish", true);
        intent.putExtra("bikeNo", bikeNo);
        view.setResult(Activity.RESULT_OK, intent);
        view.finish();
    }

    /**
     * A failed check clears the input and shows the error. A missing bike needs BLE support and an
     * enabled adapter before the slider shows. Otherwise, bleEnabled or bike type 4 closes the
     * screen at once, type 2 sets ebike and requires GPS, and any other type shows the slider.
     * Example: status true, not missing, bleEnabled false, type 2, GPS off: only the GPS dialog
     * appears and no mode is sent.
     */
    private void handleCheckResult(CheckBikeNo data) {
        boolean status = data.isStatus();
        view.hideProgress();
        // Stored before branching, even when status is false, so later slides and broadcasts see
        // this check's value.
        missBike = data.isMissBike();
        if (status) {
            if (data.isMissBike()) {
                BluetoothAdapter bluetoothAdapter = DeviceUtils.getBluetoothAdapter(context);
                if (bluetoothAdapter == null || !BleSupport.isBleSupported(context)) {
                    view.showMode(STATE_BLE_USER_UNSUPPORTED);
                } else {
                    if (!bluetoothAdapter.isEnabled()) { //蓝牙未打开
                        // The enable prompt needs an Activity; from any other context nothing is
                        // shown and the mode stays as it was.
                        if (context instanceof Activity) {
                            UbtTracker.trackPageViewEvent("APP_提示打开蓝牙弹窗","单车",null);
                            ((Activity) context)
                                    .startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 21);
                        }
                    } else {
                        view.showMode(STATE_OPEN_LOCK);
                    }
                }
            } else {
                if (bleEnabled) {
                    finishWithBikeResult(data);
                } else {
                    int bikeType = data.getBikeType();
                    if (bikeType == 4) {
                        finishWithBikeResult(data);
                    } else {
                        if (bikeType == 2) {
                            ebike = true;
                            if (!DeviceUtils.isGpsEnabled(context)) {
                                view.showOpenGpsDialog();
                                // Returns without sending a mode, so the slider stays hidden here.
                                return;
                            }
                        }else {
                            ebike = false;
                        }
                        view.showMode(STATE_OPEN_LOCK);
                    }
                }
            }
        } else {
            view.resetInput();
            view.showMode(STATE_BIKE_NO_ERROR);
        }
    }

    private void finishWithBikeResult(CheckBikeNo data) {
        Intent intent = new Intent();
        intent.putExtra("finish", false);
        intent.putExtra("bikeNo", bikeNo);
        // Type 2 maps to isElectricBike and type 4 to isEVehicleBike; any other type sets both to
        // false.
        intent.putExtra("isElectricBike", data.getBikeType() == 2);
        intent.putExtra("isEVehicleBike", data.getBikeType() == 4);
        view.setResult(Activity.RESULT_OK, intent);
        view.finish();
    }

    @Override
    public void showLoading() {
        Intent intent = new Intent();
        intent.putExtra("isElectricPark", true);
        view.setResult(Activity.RESULT_OK, intent);
        view.finish();
    }

    @Override
    public void destroy() {
        super.destroy();
        this.view = null;
        if (bluetoothReceiver != null) {
            context.unregisterReceiver(bluetoothReceiver);
        }
    }

    /**
     * Reads EXTRA_STATE, with 0 if it is absent. Turning on shows the slider whatever the current
     * mode. On shows it only when the mode is STATE_BLE_BIKE_UNSUPPORTED. Off switches to that
     * mode only for a missing bike whose slider is showing. Turning off changes nothing.
     */
    private BroadcastReceiver bluetoothReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(android.content.Context context, Intent intent) {
                    AppLogger.e("onReceive---------");
                    String action = intent.getAction();
                    if (action == null) {
                        return;
                    }
                    switch (action){
                        case BluetoothAdapter.ACTION_STATE_CHANGED: {
                            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                            switch (state){
                                case BluetoothAdapter.STATE_OFF:{// 蓝牙关闭
                                    if (missBike && view.getMode() == STATE_OPEN_LOCK)
                                        view.showMode(STATE_BLE_BIKE_UNSUPPORTED);
                                    AppLogger.log("onReceive---------STATE_OFF");
                                    break;
                                }
                                case BluetoothAdapter.STATE_TURNING_ON:{// 蓝牙正在打开
                                    view.showMode(STATE_OPEN_LOCK);
                                    AppLogger.log("onReceive---------STATE_TURNING_ON");
                                    break;
                                }
                                case BluetoothAdapter.STATE_ON:{// 蓝牙开启
                                    AppLogger.log("onReceive---------STATE_ON");
                                    if (view.getMode() == STATE_BLE_BIKE_UNSUPPORTED) view.showMode(STATE_OPEN_LOCK);
                                    break;
                                }
                                case BluetoothAdapter.STATE_TURNING_OFF: {
                                    AppLogger.log("onReceive---------STATE_TURNING_OFF");
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }
            };


}
