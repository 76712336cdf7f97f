/*
 * Lays out the 84 battery standard codes as a grid of buttons and tracks which single code is
 * selected. init works out the column count from the display width, the item width and the side
 * margins. It then fills table rows in row-major order and gives each button its array index as
 * its id. Clicks and setSelectedButton both store the index and repaint every background, so at
 * most one button shows the selected drawable. getSelectedString maps the stored index back to its
 * code.
 */
package com.renvenix.batterytest.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.renvenix.batterytest.R;
import com.renvenix.devicemanage.DeviceLog;

/**
 *
* Description: 蓄电池标准view
 */
public class TableLayoutView extends TableLayout {
    Context mContext = null;
    private TableRow m_row;

    /**
     * Holds one button per entry of m_jisstandars, which also has 84 codes; a button's array index
     * is also its id.
     */
    private Button[] m_buttons = new Button[84];
    private int m_colum;
    /**
     * -1 means nothing is selected.
     */
    private int m_selected = -1;
    private int flag = -1;

    String[] m_jisstandars = {"26A17", "26A19", "30A19",
            "34A19", "26B17", "28B17", "28B19", "34B17", "34B19", "36B20",
            "38B19", "38B20", "40B19", "42B19", "44B19", "44B20", "46B24",
            "50B24", "55B24", "60B24", "65B24", "32C24", "48D26", "50D20",
            "55D23", "55D26", "65D23", "65D26", "65D31", "70D23", "75D23",
            "75D26", "75D31", "80D23", "80D26", "85D23", "85D26", "90D26",
            "95D31", "105D31", "110D26", "115D31", "95E41", "100E41", "105E41",
            "110E41", "115E41", "120E41", "130E41", "115F51", "130F51", "145F51",
            "150F51", "170F51", "145G51", "155G51", "165G51", "180G51", "195G51",
            "190H52", "210H52", "225H52", "245H52", "NS40", "N50", "NS60", "N70",
            "N100", "N120", "N150", "N200", "54801", "55415", "55530", "55566",
            "56093", "56318", "56618", "56620", "57069", "58500", "58815", "600-080",
            "78-550"};

    /**
     * @param context
     * @param n Integer
     */
    public TableLayoutView(Context context, int n) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * @param context
     * @param attrs   AttributeSet
     */
    public TableLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }


    private void init() {
        int num = getResources().getConfiguration().orientation;// 获取屏幕方向
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Display width in pixels, taken from the default display.
        int m_width = wm.getDefaultDisplay().getWidth();
        int item_width = (int) mContext.getResources().getDimension(R.dimen.table_view_item_width);
        int commonMargin = (int) mContext.getResources().getDimension(R.dimen.common_margin_left_right);
        // Columns are the usable width divided by item width. For example, (1280 - 2 * 20) / 120
        // gives 10 columns. Both orientations use the width, which is the horizontal side.
        if (num == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            // 计算列表列数
            m_colum = (m_width - commonMargin * 2) / item_width;

        } else if (num == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            m_colum = (m_width - commonMargin * 2) / item_width;
        }
        DeviceLog.d("yhx", "width=" + m_width + ",m_colum=" + m_colum + ",itemWidth=" + item_width + ",commonMargin=" + commonMargin);

        // Ceiling division gives the row count: with 10 columns, (84 + 9) / 10 = 9 rows, and the
        // last row holds only 4 buttons.
        for (int i = 0; i < (84 + m_colum - 1) / m_colum; i++) {
            m_row = new TableRow(getContext());
            for (int j = 0; j < m_colum; j++) {
                // Only the last row can reach this: in the 10-column example, row 8 stops after
                // index 83.
                if (i * m_colum + j >= 84) { // 超出按钮总数时停止
                    break;
                }
                // Index i * m_colum + j is row-major: with 10 columns, row 2 column 3 is index 23,
                // the code "50D20".
                m_buttons[i * m_colum + j] = new Button(getContext());
                m_buttons[i * m_colum + j].setText((m_jisstandars[i * m_colum + j]));
                m_buttons[i * m_colum + j].setTextColor(Color.BLACK);
                m_buttons[i * m_colum + j].setWidth(item_width);
                flag = (i * m_colum + j);
                // The id is the index, 0 to 83, which lets the click handler recover the index
                // from the view alone.
                m_buttons[i * m_colum + j].setId(flag);
                m_buttons[i * m_colum + j].setBackgroundResource(R.drawable.ic_unselected_values_jp);
                m_buttons[i * m_colum + j].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Stores the clicked index, then repaints so that only this button looks
                        // selected.
                        m_selected = arg0.getId();
                        setAllButtonBackground(m_selected);

                    }
                });
                m_row.addView(m_buttons[i * m_colum + j]);
            }
            addView(m_row);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        // Applies the flag to each created button rather than to the table itself, and skips null
        // slots.
        for (int i = 0; i < 84; i++) {
            if (m_buttons[i] != null) {
                m_buttons[i].setClickable(clickable);
            }
        }
    }

    /**
     * @return the m_selected
     */
    public int getSelectedNum() {
        return m_selected;
    }

    /**
     * Accepts any int; a value outside 0 to 83, such as -1, shows every button as unselected.
     */
    public void setSelectedButton(int selected) {
        System.out.println("selected=" + selected);
        m_selected = selected;
        setAllButtonBackground(m_selected);
    }

    private void setAllButtonBackground(int selected) {
        // Walks all 84 slots, so it depends on init having created every button. The matching
        // index gets the selected drawable and all others get the unselected one.
        for (int j = 0; j < m_buttons.length; j++) {
            if (j == selected) {
                m_buttons[j].setBackgroundResource(R.drawable.ic_selected_values_jp);
            } else {
                m_buttons[j].setBackgroundResource(R.drawable.ic_unselected_values_jp);
            }

        }
    }

    public String getSelectedString() {
        // No selection, or an index outside m_jisstandars, gives an empty string.
        if (m_selected < 0 || m_selected >= m_jisstandars.length) {
            return "";
        } else {
            // For example, index 0 gives "26A17".
            return m_jisstandars[m_selected];
        }
    }
}
