/*
 * Shows a single-choice grid of seven standard names taken from string resources and remembers the
 * one the user picks. onCreateFragmentView looks up the grid and the two buttons,
 * onActivityCreated then calls init() to build the adapter and wire the listeners, and every
 * onResume reloads the saved choice from PreferencesManager and checks it. The choice is held
 * twice, and both copies must agree: currentStandard as a 1-based number and the adapter's
 * mPosition as the 0-based grid index. Only the next button writes currentStandard back under
 * Constant.SELECTED_STANDARD, and the back button has an empty handler.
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

public class HistoryReportFragment extends BaseFragment {
    private static final String TAG = "StandardChooseView";

    private Button btn_next;
    private Button btn_back;

    /**
     * Built in init(). initData() uses it on each resume, which works because onActivityCreated,
     * and so init(), runs before onResume.
     */
    private MyAdapter standardAdapter;

    private GridView standardGridview;

    //默认美国cca标准
    private int currentStandard;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init() dereferences standardGridview and both buttons, so it depends on
        // onCreateFragmentView having run first, as it has by this callback.
        init();
    }

    private void init(){
        standardAdapter = new MyAdapter(fillStandardData());
        standardGridview.setAdapter(standardAdapter);
        standardGridview.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        standardGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the 0-based grid position to the 1-based stored number, e.g. position 2
                // becomes 3. The byte cast leaves the seven possible values 1 to 7 unchanged.
                currentStandard = (byte) (position + 1);
                standardAdapter.setSelectedPosition(position);
                // Without this refresh getView would not run again and the old checkbox would stay
                // ticked.
                standardAdapter.notifyDataSetChanged();
            }
        });

        // Saves the current choice so that later resumes start from it. The handler does nothing
        // else.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保留上一次打开记录
                PreferencesManager.getInstance(mContext).put(Constant.SELECTED_STANDARD,currentStandard);
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initData(){
        // Reads 1 when nothing is stored, which selects the first entry.
        int lastSelectedStandard = (int) PreferencesManager.getInstance(mContext).get(Constant.SELECTED_STANDARD, 1);
        DeviceLog.d(TAG,"lastSelectedStandard="+lastSelectedStandard);
        currentStandard  = lastSelectedStandard;
        // Converts back to a grid index, e.g. a stored 4 checks position 3. A stored value outside
        // 1 to 7 leaves no row checked.
        standardAdapter.setSelectedPosition(currentStandard - 1);
        standardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a tap that was not followed by the next button is replaced by
        // the stored value when the page comes back.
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
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.standard_choose_view,null);
        standardGridview = (GridView) mainView.findViewById(R.id.gridview);
        btn_next = (Button) mainView.findViewById(R.id.button_standar_next);
        btn_back = (Button) mainView.findViewById(R.id.button_standar_back);
        return mainView;
    }

    /**
     * List order fixes the numbering: CCA is 1, DIN is 2, and so on up to SAE as 7. Reordering the
     * list changes what saved values mean.
     */
    private List<String> fillStandardData(){
        List<String> standardList = new ArrayList<>();
        standardList.add(getResources().getString(R.string.str_standar_CCA));
        standardList.add(getResources().getString(R.string.str_standar_DIN));
        standardList.add(getResources().getString(R.string.str_standar_JIS));
        standardList.add(getResources().getString(R.string.str_standar_EN));
        standardList.add(getResources().getString(R.string.str_standar_IEC));
        standardList.add(getResources().getString(R.string.str_standar_GB));
        standardList.add(getResources().getString(R.string.str_standar_SAE));
        return standardList;
    }

    public class MyAdapter extends BaseAdapter {
        private List<String> standardList;
        /**
         * Starts at 0, so the first row shows as checked until setSelectedPosition is called.
         */
        private int mPosition;

        public MyAdapter(List<String> standardList) {
            this.standardList = standardList;
        }

        @Override
        public int getCount() {
            return standardList.size();
        }

        @Override
        public Object getItem(int position) {
            return standardList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are the positions themselves, since the adapter never changes its list after
            // construction.
            return position;
        }

        public void setSelectedPosition(int position) {
            mPosition = position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses a recycled row when the GridView offers one. It gets that row's views from
            // the ViewHolder stored as its tag instead of looking them up again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_select, null);
                holder.infoText = (TextView) convertView.findViewById(R.id.tv_list_title);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_list_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.infoText.setText(standardList.get(position));
            // Checks exactly the row at mPosition and unchecks every other row, which matters
            // because recycled rows keep their old checkbox state.
            holder.checkBox.setChecked(position == mPosition);
            return convertView;
        }
    }

    public final class ViewHolder {
        public TextView infoText;
        public CheckBox checkBox;
    }
}
