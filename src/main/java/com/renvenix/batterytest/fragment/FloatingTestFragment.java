/*
 * Runs the floating-power check and shows its outcome. View creation sends the check command
 * through the activity. `onActivityCreated` then registers this fragment for key events and
 * subscribes to `RefreshData` events on the `RxBus`. Each event sets the state and result texts.
 * Some outcomes move on to `StandardChooseFragment` after three seconds, and the underlined cancel
 * link moves there at once. BACK starts a reset and returns to `HomePageFragment`. `onDestroyView`
 * undoes the key registration and the subscription.
 */
package com.renvenix.batterytest.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.listener.OnKeyDownListenter;
import com.renvenix.batterytest.utils.Constant;
import com.renvenix.batterytest.utils.RefreshData;
import com.renvenix.batterytest.utils.RxBus;

import rx.Subscription;
import rx.functions.Action1;

public class FloatingTestFragment extends BaseFragment implements View.OnClickListener, OnKeyDownListenter {
    private static final String TAG = FloatingTestFragment.class.getSimpleName();
    /**
     * Hidden or filled in by the `RxBus` handler. It is also the view whose `postDelayed` runs the
     * delayed screen change.
     */
    private TextView tv_result;
    private OnKeyDownListenter mDoneCallback = null;
    private TextView tv_canclefloting;
    private TextView tv_state;

    /**
     * Hidden only in the type 2 branch, so that only the removal message stays on screen.
     */
    private LinearLayout linear_one;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        // 监听Activity键盘接口
        ((BatteryTestActivity) getActivity()).setOnAcitivityCallback(this);

        // The subscription is kept in `rxbus` so that `onDestroyView` can cancel it. Every view
        // update inside is guarded by `isAdded()`, because an event can arrive after the fragment
        // is detached.
        rxbus = RxBus.getInstance()
                .toObserverable(RefreshData.class)
                .subscribe(new Action1<RefreshData>() {
                    @Override
                    public void call(RefreshData refreshData) {
                        // Power present: the result depends on `getType()`. Type 1 and any type
                        // other than 2 show a fixed result text and stay on this screen. Type 2
                        // shows the removal message and leaves after 3000 ms.
                        if(refreshData.isIsfloatingpower()) {
                            if (isAdded()) {
                                tv_result.setVisibility(View.VISIBLE);
                                tv_state.setText(R.string.home_float_elec_test_result);
                                if(refreshData.getType()==1) {
                                    tv_result.setText(R.string.floating_result_pand);
                                }else if(refreshData.getType()==2) {
                                    linear_one.setVisibility(View.GONE);
                                    // The red "(3S)" suffix matches the 3000 ms delay passed to
                                    // `postDelayed` below.
                                    tv_result.setText(Html.fromHtml(getString(R.string.floating_remove)+"<font color='#ff0000'>(3S)</font>."));
                                    tv_result.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Skipped once the user has left this screen.
                                            if (isAdded())
                                                replaceFragment(StandardChooseFragment.class.getName());
                                        }
                                    },3000);
                                }else {
                                    tv_result.setText(R.string.floating_result);
                                }
                            }
                        } else {
                            // No floating power found: the not-found message gets the same red
                            // "(3S)" countdown, and the screen moves on after the same 3000 ms
                            // delay.
                            if (isAdded()) {
                                tv_state.setText(R.string.home_float_elec_test_result);
                                tv_result.setText(Html.fromHtml(getString(R.string.floating_notfind)+"<font color='#ff0000'>(3S)</font>."));
                                tv_result.setVisibility(View.VISIBLE);
                                tv_result.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded())
                                            replaceFragment(StandardChooseFragment.class.getName());
                                    }
                                },3000);
                            }
                        }
                    }
                });
    }

    private void initData() {
        // Runs from `onCreateFragmentView`, so the command goes out while the view is built, which
        // is before `init()` subscribes in `onActivityCreated`.
        batteryTestActivity.sendCommand(Constant.BATTERYTEST_TEST_VIRTUAL_ELEC);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Set in `init()` and unsubscribed in `onDestroyView`.
     */
    Subscription rxbus;
    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_floating_layout, null);
        tv_result = (TextView) view.findViewById(R.id.tv_result);
        tv_canclefloting = (TextView) view.findViewById(R.id.tv_canclefloting);
        tv_state = (TextView) view.findViewById(R.id.tv_state);
        // ORs the underline flag into the existing paint flags, so other flags such as
        // anti-aliasing are kept while the cancel text is drawn like a link.
        tv_canclefloting.getPaint().setFlags(tv_canclefloting.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_canclefloting.setOnClickListener(this);
        linear_one = (LinearLayout)view.findViewById(R.id.linear_one);
        initData();
        return view;
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_canclefloting) {
            replaceFragment(StandardChooseFragment.class.getName());
        }
    }
    

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the callback registration and the subscription made in init().
        batteryTestActivity.removeCallbackListener();
        rxbus.unsubscribe();
    }

    /**
     * @Description:监听Activity 键盘接口实现
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only BACK on key-down shows the reset dialog and goes on to reset.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            batteryTestActivity.showDialogs(getString(R.string.reset));
            batteryTestActivity.getBatteryTestprotocolManage().setResetState(true);
            // Message what=2 reaches the activity's `handlerReset` 1000 ms later. By then this
            // fragment has already been replaced by `HomePageFragment`.
            batteryTestActivity.handlerReset.sendEmptyMessageDelayed(2, 1000);
            replaceFragment(HomePageFragment.class.getName());
            return true;
        }
        // Any other key, or BACK on key-up, returns false, so it is not reported as consumed.
        return false;
    }
}
