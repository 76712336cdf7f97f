/*
 * Lets the user pick one size code from a fixed table shown in a grid, then saves it and sends its
 * index to the device before moving on to the test screen. The adapter's constructor fills the
 * fragment's dataList from the table, so the grid, the tap handler and the next-button search all
 * index into that one list. A tap updates both currentStandardValue and the per-item check flags,
 * and the adapter redraws from those flags. The fragment registers itself with the activity as its
 * key listener once the activity exists, and removes that registration when its view is destroyed.
 */
package com.renvenix.batterytest.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.base.BatteryTestApplication;
import com.renvenix.batterytest.listener.OnKeyDownListenter;
import com.renvenix.batterytest.utils.CommonTools;
import com.renvenix.batterytest.utils.DialogBatteryJp;
import com.renvenix.framework.view.CustomizeToast;

import java.util.ArrayList;
import java.util.List;

public class StandardChooseItemFragment extends BaseFragment implements View.OnClickListener, OnKeyDownListenter {

    private static final String TAG = "StandardChooseItemFragment";
    private Button bt_next;
    private Button bt_first;
    private GridView myGridView;
    private TextView tv_more;
    /**
     * Shared by the adapter and the click handlers: a grid position is an index into this list,
     * and the index found in it is what gets sent to the device.
     */
    List<Data> dataList = new ArrayList<Data>();
    private MyGridViewAdapter myGridViewAdapter;
    /**
     * Stays empty until the first grid tap; the next button treats the empty string as "nothing
     * chosen" and refuses to continue.
     */
    private String currentStandardValue = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();

    }

    /**
     * Registers this fragment with the hosting activity so back-key presses reach onKeyDown;
     * onDestroyView removes the registration again.
     */
    private void init() {
        ((BatteryTestActivity) getActivity()).setOnAcitivityCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View view = inflater.inflate(R.layout.battery_choose_layout_item, null);
        bt_next = (Button) view.findViewById(R.id.bt_next);
        bt_first = (Button) view.findViewById(R.id.bt_first);
        myGridView = (GridView) view.findViewById(R.id.main_gridview);
        tv_more = (TextView) view.findViewById(R.id.tv_more);
        tv_more.setOnClickListener(this);
        // The adapter must be built here because its constructor is what populates dataList;
        // before this line the list is empty and the grid would have nothing to show.
        myGridViewAdapter = new MyGridViewAdapter(BatteryTestApplication.topActivity.get());
        myGridView.setAdapter(myGridViewAdapter);
        bt_next.setOnClickListener(this);
        bt_first.setOnClickListener(this);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only the tapped item stays checked
                for (int i = 0; i < dataList.size(); i++) {
                    if (i == position) {
                        // Example: tapping position 2 stores that entry's name, sets its flag and
                        // clears every other flag in the same pass.
                        currentStandardValue = dataList.get(position).getName();
                        dataList.get(position).setIscheck(true);
                    } else {
                        dataList.get(i).setIscheck(false);
                    }
                }
                // getView is the only reader of the flags changed above, so the grid has to be
                // told to redraw or the old highlight stays on screen.
                myGridViewAdapter.notifyDataSetChanged();

            }
        });
        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_first:
                // Goes back to StandardChooseFragment without saving or sending anything.
                replaceFragment(StandardChooseFragment.class.getName());
                break;
            case R.id.bt_next:
                // Blocks sending a command with no choice made; the toast asks the user to pick
                // first and the screen stays as it is.
                if (currentStandardValue.equalsIgnoreCase("")) {
                    CustomizeToast.makeText(BatteryTestApplication.topActivity.get(), R.string.tip_choose_standard_button, 0).show();
                    return;
                }
                // Recovers the chosen entry's index by comparing names without regard to case; if
                // several entries matched, the last one would win, and 0 is kept only when nothing
                // matches.
                int item = 0;
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).getName().equalsIgnoreCase(currentStandardValue)) {
                        item = i;
                    }
                }


                // The name is saved through CommonTools before the command goes out, and the
                // device receives the list index rather than the text, so reordering the table
                // changes which index is sent for a given name.
                CommonTools.setStandardReference(mContext, currentStandardValue);
                batteryTestActivity.sendParamSettingCommand(3, item);

                replaceFragment(StandardTestFragment.class.getName());
                break;
            case R.id.tv_more:
                final DialogBatteryJp commonDialog = new DialogBatteryJp(batteryTestActivity);
                // -1 for width and height is the framework's MATCH_PARENT value, so the dialog
                // window fills the screen; its yes button only closes it.
                commonDialog.getWindow().setLayout(-1, -1);
                commonDialog.setYesOnclickListener(new DialogBatteryJp.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        commonDialog.dismiss();
                    }
                });
                commonDialog.show();
                break;
            default:

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the down action is handled: it shows the reset dialog, marks the protocol
                // manager as resetting, posts message 2 to handlerReset one second later and
                // returns to the home page; returning true consumes the key, while the up event
                // and other keys return false for the activity to handle.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    batteryTestActivity.showDialogs(getString(R.string.reset));
                    batteryTestActivity.getBatteryTestprotocolManage().setResetState(true);
                    batteryTestActivity.handlerReset.sendEmptyMessageDelayed(2, 1000);
                    replaceFragment(HomePageFragment.class.getName());
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with init: the activity callback registered there is removed once this view goes
        // away.
        batteryTestActivity.removeCallbackListener();
    }

    public class MyGridViewAdapter extends BaseAdapter {

        private Context context;

        /**
         * Both the grid's display order and the index sent for each entry come from the order of
         * this array.
         */
        String m_jisstandars[] = {"26A17", "26A19", "30A19", "34A19", "26B17", "28B17", "28B19", "34B17", "34B19",
                "36B20", "38B19", "38B20", "40B19", "42B19", "44B19", "44B20", "46B24", "50B24", "55B24",
                "60B24", "65B24", "32C24", "48D26", "50D20", "55D23", "55D26", "65D23", "65D26",
                "65D31", "70D23", "75D23", "75D26", "75D31", "80D23", "80D26", "85D23", "85D26",
                "90D26", "95D31", "105D31", "110D26", "115D31", "95E41", "100E41", "105E41", "110E41",
                "115E41", "120E41", "130E41", "115F51", "130F51", "145F51", "150F51", "170F51", "145G51",
                "155G51", "165G51", "180G51", "195G51", "190H52", "210H52", "225H52", "245H52", "NS40",
                "N50", "NS60", "N70", "N100", "N120", "N150", "N200", "54801", "55415", "55530", "55566",
                "56093", "56318", "56618", "56620", "57069", "58500", "58815", "600-080", "78-550"};


        public MyGridViewAdapter(Context context) {
            this.context = context;
            for (int i = 0; i < m_jisstandars.length; i++) {
                Data data = new Data();
                data.setIscheck(false);
                data.setName(m_jisstandars[i]);
                dataList.add(data);
            }
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled cells carry their ViewHolder in the view tag, so findViewById runs only
            // when a new cell is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.tablelayout_choose, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView
                        .findViewById(R.id.item_txt);
                holder.linear_all = (LinearLayout) convertView.findViewById(R.id.linear_all);
                convertView.setTag(holder);
            } else {
                holder = (MyGridViewAdapter.ViewHolder) convertView.getTag();
            }
            holder.textView.setText(dataList.get(position).getName());
            // Every cell gets one background or the other, which matters because a recycled view
            // still carries the background of the position it showed before.
            if (dataList.get(position).isIscheck()) {
                holder.linear_all.setBackgroundResource(R.drawable.bg_checkbox_un);
            } else {
                holder.linear_all.setBackgroundResource(R.drawable.bg_checkbox);
            }
            return convertView;
        }

        class ViewHolder {
            LinearLayout linear_all;
            TextView textView;
        }

    }

    /**
     * One grid entry: the displayed name and whether it is the current pick; the tap handler keeps
     * at most one flag set.
     */
    public class Data {
        private String name;
        private boolean ischeck;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isIscheck() {
            return ischeck;
        }

        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }
    }
}
