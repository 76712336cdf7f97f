/*
 * Shows the battery standards in a single-choice grid with a checkbox on each row, and saves the
 * chosen standard to preferences under SELECTED_STANDARD when next is pressed. A standard's id is
 * its grid position plus one, so position 0 (CCA) is 1 and position 5 (GB) is 6. onResume reads
 * the saved id back through initData and checks the matching row. MyAdapter draws the check only
 * from its selectedPosition, so each selection change is followed by notifyDataSetChanged.
 */
package com.renvenix.batterytest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.utils.Constant;
import com.renvenix.devicemanage.DeviceLog;
import com.renvenix.framework.common.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择标准的控制类
 */
public class CreateReportFragment extends BaseFragment {

    private static final String TAG = "StandardChooseView";
    private GridView standardGridview;
    private Button btn_next;
    private Button btn_back;
    private MyAdapter standardAdapter;
    /**
     * Standard id, one more than the selected grid position.
     */
    private int currentStandard;

   
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs the grid and buttons found in onCreateFragmentView.
        init();
    }

    /**
     * 根据 View 初始化各个控件
     */
    private void init() {
        standardAdapter = new MyAdapter(fillStandardData());
        standardGridview.setAdapter(standardAdapter);
        standardGridview.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        standardGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Position 2 (JIS) gives 3; the byte cast leaves the ids 1 to 7 unchanged.
                currentStandard = (byte) (position + 1);
                // The checkbox state comes only from selectedPosition, so the grid must be redrawn
                // after it changes.
                standardAdapter.setSelectedPosition(position);
                standardAdapter.notifyDataSetChanged();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 保存选择的标准
                PreferencesManager.getInstance( mContext).put(Constant.SELECTED_STANDARD,
                        (int) currentStandard);
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
            }
        });

    }

    private void initData() {
        // Defaults to 1, the first row, when nothing has been saved. A saved id of 3 checks
        // position 2.
        int lastSelectedStandard = PreferencesManager.getInstance(
                mContext).get(Constant.SELECTED_STANDARD, 1);
        DeviceLog.d(TAG, "lastSelectedStandard=" + lastSelectedStandard);

        currentStandard = lastSelectedStandard;
        standardAdapter.setSelectedPosition(lastSelectedStandard - 1);
        standardAdapter.notifyDataSetChanged();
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
        View view =  inflater.inflate(R.layout.standard_choose_view, null);
        standardGridview = (GridView) view.findViewById(R.id.gridview);
        btn_next = (Button) view.findViewById(R.id.button_standar_next);
        btn_back = (Button) view.findViewById(R.id.button_standar_back);
        return view;
    }

    /**
     * 初始化标准数据
     * 
     * @return
     */
    private List<String> fillStandardData() {
        // The order of this list fixes each standard's id as its index plus one, which is the
        // number saved under SELECTED_STANDARD.
        List<String> listStandard = new ArrayList<String>();
        listStandard.add(getResources().getString(R.string.str_standar_CCA));
        listStandard.add(getResources().getString(R.string.str_standar_DIN));
        listStandard.add(getResources().getString(R.string.str_standar_JIS));
        listStandard.add(getResources().getString(R.string.str_standar_EN));
        listStandard.add(getResources().getString(R.string.str_standar_IEC));
        listStandard.add(getResources().getString(R.string.str_standar_GB));
        listStandard.add(getResources().getString(R.string.str_standar_SAE));
        return listStandard;

    }

    /**
     * 
     * 自定义适配器
     */
    public class MyAdapter extends BaseAdapter {
        private List<String> standardList;
        private int selectedPosition;

        /**
         * 自定义适配器构造方法
         * 
         * @param list
         *            传入需要显示的数据
         */
        public MyAdapter(List<String> list) {
            this.standardList = list;
        }

        public int getCount() {
            return standardList.size();// 返回数组的长度
        }

        public Object getItem(int position) {
            return standardList.get(position);// 根据位置获取对象
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * 设置选中项
         * 
         * @param position
         */
        public void setSelectedPosition(int position) {
            // Only stores the index; callers call notifyDataSetChanged to redraw the rows.
            selectedPosition = position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                // 根据自定义的Item布局加载布局
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater
                        .from(mContext);
                convertView = inflater.inflate(R.layout.item_grid_select, null);
                viewHolder.infoText = (TextView) convertView
                        .findViewById(R.id.tv_list_title);
                viewHolder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.cb_list_select);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.infoText.setText(standardList.get(position));
            // Both branches set the checkbox because a recycled row may still carry the check
            // state of another position.
            if (position == selectedPosition) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            return convertView;
        }

    }

    /**
     * Holds a row's title and checkbox views between getView calls.
     */
    public final class ViewHolder {
        public TextView infoText;
        public CheckBox checkBox;
    }

}
