/*
 * Shows the in-progress screen while a battery test runs and waits for a result event to move to
 * the result screen. init registers the fragment with BatteryTestActivity for key events, and each
 * onResume subscribes to the RxBus for RefreshBatteryResult. The next button and the back key both
 * abort the test: they show the reset dialog, flag a device reset, queue message 2 on handlerReset
 * after 1000 ms and return to the home page.
 */
package com.renvenix.batterytest.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.listener.OnKeyDownListenter;
import com.renvenix.batterytest.utils.AnimotionImage;
import com.renvenix.batterytest.utils.RefreshBatteryResult;
import com.renvenix.batterytest.utils.RxBus;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 电池测试中界面
 */
public class StandardTestFragment extends BaseFragment implements View.OnClickListener, OnKeyDownListenter {
    private static final String TAG = StandardTestFragment.class.getSimpleName();
    private Button bt_next;
    private AnimotionImage img_testing;
    /**
     * Current bus subscription, set in initData on each resume and released in onDestroyView.
     */
    Subscription rxbus;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment so the activity forwards key events to onKeyDown.
        init();
    }

    /**
     * 设置监听回调
     */
    private void init() {
        // 设置回调
        ((BatteryTestActivity) getActivity()).setOnAcitivityCallback(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Each onResume subscribes to RefreshBatteryResult on the bus in place of the earlier
        // subscription, so a result that comes while paused still counts; an event moves from this
        // in-progress screen to StandardResultFragment, which reads the result from the activity.
        if (rxbus != null) {
            rxbus.unsubscribe();
        }
        rxbus = RxBus.getInstance()
                .toObserverable(RefreshBatteryResult.class)
                .subscribe(new Action1<RefreshBatteryResult>() {
                    @Override
                    public void call(RefreshBatteryResult refreshBatteryResult) {
                        //确保Fragment仍添加在Activity上时才切换到结果界面
                        if (isAdded()) {
                            replaceFragment(StandardResultFragment.class.getName());
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.battery_testing, null);
        bt_next = (Button) parentView.findViewById(R.id.bt_next);
        img_testing = (AnimotionImage) parentView.findViewById(R.id.img_testing);
        bt_next.setOnClickListener(this);
        return parentView;
    }

    @Override
    public void onClick(View view) {
        // Same abort sequence as the back key: reset dialog, reset flag, delayed message 2 to
        // handlerReset, then the home page.
        switch (view.getId()) {
            case R.id.bt_next:
                batteryTestActivity.showDialogs(getString(R.string.reset));
                batteryTestActivity.getBatteryTestprotocolManage().setResetState(true);
                batteryTestActivity.handlerReset.sendEmptyMessageDelayed(2, 1000);
                replaceFragment(HomePageFragment.class.getName());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key-down shows the reset dialog, resets, returns home and consumes the
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            batteryTestActivity.showDialogs(getString(R.string.reset));
            batteryTestActivity.getBatteryTestprotocolManage().setResetState(true);
            batteryTestActivity.handlerReset.sendEmptyMessageDelayed(2, 1000);
            replaceFragment(HomePageFragment.class.getName());
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the callback registered in init and the bus subscription.
        batteryTestActivity.removeCallbackListener();
        rxbus.unsubscribe();
    }

}
