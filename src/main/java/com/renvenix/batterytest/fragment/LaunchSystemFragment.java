/*
 * Presents seven standard names, read from string resources, as a single-choice grid and persists
 * the chosen one. View lookup happens in onCreateFragmentView, init() sets up the adapter and
 * listeners from onActivityCreated, and initData() restores the saved choice on each onResume.
 * currentStandard keeps the choice as a number starting at 1 and the adapter's mPosition keeps it
 * as a grid index starting at 0, so every change updates both. The next button stores
 * currentStandard in PreferencesManager under Constant.SELECTED_STANDARD, the same key read back
 * on resume, and the back button's handler is empty.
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
 * 启动系统检测选择界面
 */
public class LaunchSystemFragment extends BaseFragment {
    private static final String TAG = "StandardChooseView";

    private Button btn_next;
    private Button btn_back;

    /**
     * Created in init(). initData() touches it on every resume and relies on init() having run
     * earlier in the lifecycle.
     */
    private MyAdapter standardAdapter;

    private GridView standardGridview;

    //默认美国cca标准
    private int currentStandard;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the views found in onCreateFragmentView, which has already run when this callback
        // fires.
        init();
    }

    private void init(){
        standardAdapter = new MyAdapter(fillStandardData());
        standardGridview.setAdapter(standardAdapter);
        standardGridview.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        standardGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position plus one is the stored number, e.g. tapping the fifth cell (position 4)
                // gives 5. The byte cast does not alter the values 1 to 7.
                currentStandard = (byte) (position + 1);
                standardAdapter.setSelectedPosition(position);
                // Forces the grid to rebind so the checkbox follows the new selection.
                standardAdapter.notifyDataSetChanged();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only write of the choice, so a tap without this button is not kept.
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
        // A missing entry reads as 1, the first standard in the list.
        int lastSelectedStandard = (int) PreferencesManager.getInstance(mContext).get(Constant.SELECTED_STANDARD, 1);
        DeviceLog.d(TAG,"lastSelectedStandard="+lastSelectedStandard);
        currentStandard  = lastSelectedStandard;
        // Turns the number back into an index, e.g. 7 becomes position 6. A stored number outside
        // 1 to 7 matches no row, so nothing is checked.
        standardAdapter.setSelectedPosition(currentStandard - 1);
        standardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here overrides any unsaved tap each time the fragment resumes.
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
     * Each name's index plus one is its stored number, from CCA as 1 to SAE as 7. The order must
     * stay fixed for saved values to keep their meaning.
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
         * Zero until set, which checks the first cell.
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
            return position;
        }

        public void setSelectedPosition(int position) {
            mPosition = position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates the row and caches its two views in a ViewHolder only for a new row. A
            // recycled row gets them back from its tag.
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
            // Sets the checkbox to true or false on every bind, so a recycled row cannot carry a
            // stale tick.
            holder.checkBox.setChecked(position == mPosition);
            return convertView;
        }
    }

    public final class ViewHolder {
        public TextView infoText;
        public CheckBox checkBox;
    }
}
