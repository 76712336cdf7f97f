/*
 * Builds the home screen's icon grid and, while resumed, switches to GenerateReportFragment
 * whenever a RefreshPageGen event is posted on RxBus. The icons are added in onActivityCreated.
 * The subscription is opened in onResume and closed in onPause, so events posted while the page is
 * paused are not received. It also stores a key callback handed in through InfoFragmentCallback
 * and clears it on request.
 */
package com.renvenix.batterytest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.listener.InfoFragmentCallback;
import com.renvenix.batterytest.listener.OnKeyDownListenter;
import com.renvenix.batterytest.utils.IconUtil;
import com.renvenix.batterytest.utils.RefreshPageGen;
import com.renvenix.batterytest.utils.RxBus;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 主界面
 */
public class HomePageFragment extends BaseFragment implements InfoFragmentCallback {
    private final static String TAG = "HomePageFragment";
    private Subscription rxbus;
    private OnKeyDownListenter mDoneCallback = null;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looks the container up in the activity's view tree rather than in mainView, then adds
        // two rows of five icons. The second row has one real icon and four EMPTY entries.
        IconUtil.addIcons(this, (LinearLayout) getActivity().findViewById(R.id.container), new IconUtil.Icon[][] {
                new IconUtil.Icon[]  { IconUtil.Icon.BATTERYHEALTHTEST, IconUtil.Icon.LAUNCHSYSTEMTEST,
                        IconUtil.Icon.CHARGESYSTEMTEST, IconUtil.Icon.GENERATEREPORT, IconUtil.Icon.HISTORYREPORT },
                new IconUtil.Icon[] { IconUtil.Icon.OPERATION_INSTRUCTION, IconUtil.Icon.EMPTY, IconUtil.Icon.EMPTY, IconUtil.Icon.EMPTY, IconUtil.Icon.EMPTY },
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes again on every resume and keeps the handle in rxbus until the pause. Each
        // RefreshPageGen event switches to the report page.
        setLinsener();
    }

    /**
     * rxbus数据接收
     */
    private void setLinsener() {
        rxbus = RxBus.getInstance().toObserverable(RefreshPageGen.class).subscribe(
                new Action1<RefreshPageGen>() {
                    @Override
                    public void call(RefreshPageGen info) {
                        // Drops an event that arrives when the fragment is no longer added to its
                        // activity.
                        if (!isAdded())
                            return;
                        replaceFragment(GenerateReportFragment.class.getName());
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the subscribe in onResume. Without it, every resume would add another
        // subscription and one event would trigger several page switches.
        rxbus.unsubscribe();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.home_page_activity,null);
        return mainView;
    }

    @Override
    public void setOnAcitivityCallback(OnKeyDownListenter call) {
        // Kept until removeCallbackListener sets it back to null.
        this.mDoneCallback = call;
    }

    @Override
    public void removeCallbackListener() {
        mDoneCallback = null;
    }
}
