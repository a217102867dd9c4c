/*
 * Builds its whole layout in code: a button bar over a row of WheelViews whose set depends on
 * Type, with this class as click and key listener for those views. showAtLocation loads a date
 * into mCalendar and moves each wheel to it. Indexes map to values by fixed offsets: year = 1900 +
 * index, month = index as a Calendar month, day = index + 1, hour and minute = index. On OK,
 * getSelectedDate fills fields that have no wheel from mCalendar and the result goes to the
 * listener before the window closes.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvora.ztx.common.BasePopupWindow;
import com.calvora.ztx.pickerlib.OnWheelChangedListener;
import com.calvora.ztx.pickerlib.WheelAdapter;
import com.calvora.ztx.pickerlib.WheelView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间选择弹窗：顶部为"取消"/"确定"按钮，下面每个时间字段一个滚轮。
 * 点击"确定"回调OnTimeSelectListener，未显示的字段取自showAtLocation传入的初始时间
 * (YEAR_MONTH_DAY 的时、分为0)。
 */
public class TimePopupWindow extends BasePopupWindow {

    /** 显示的字段 */
    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN
    }

    private static final int START_YEAR = 1900, END_YEAR = 2100;
    private static final String TAG_OK = "ok", TAG_CANCEL = "cancel";

    private Type mType;
    private final Calendar mCalendar = Calendar.getInstance();
    private WheelView wvYear, wvMonth, wvDay, wvHour, wvMin;
    private OnTimeSelectListener mListener;

    public TimePopupWindow(Context context, Type type) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A null type falls back to showing every field.
        mType = type == null ? Type.ALL : type;
        build();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent() {
    }

    /**
     * 在代码中创建界面(父类构造时类型还未赋值，所以在构造结束前调用)
     */
    private void build() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // The focusable root receives key events, which go to this class's key listener.
        root.setOnKeyListener(this);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);

        // 按钮行
        RelativeLayout bar = new RelativeLayout(mContext);
        bar.setBackgroundColor(Color.parseColor("#f5f5f5"));
        TextView tvCancel = createButton("取消", Color.parseColor("#676767"), TAG_CANCEL);
        RelativeLayout.LayoutParams cancelLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelLp.addRule(RelativeLayout.CENTER_VERTICAL);
        bar.addView(tvCancel, cancelLp);
        TextView tvOk = createButton("确定", Color.parseColor("#18b4ed"), TAG_OK);
        RelativeLayout.LayoutParams okLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        okLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        okLp.addRule(RelativeLayout.CENTER_VERTICAL);
        bar.addView(tvOk, okLp);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 滚轮
        LinearLayout wheels = new LinearLayout(mContext);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(10);
        wheels.setPadding(pad, pad, pad, pad);

        // Registered on the year and month wheels so the day range follows the chosen month.
        OnWheelChangedListener dayUpdater = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        // Fields per type: ALL has all five wheels, YEAR_MONTH_DAY has year, month and day,
        // HOURS_MINS has hour and minute, and MONTH_DAY_HOUR_MIN has all but year. Wheels that are
        // not built stay null, and the rest of the class checks for that null.
        if (mType == Type.ALL || mType == Type.YEAR_MONTH_DAY) {
            // Year gets weight 4 and the others 3. Every wheel is added with width 0, so these
            // weights alone split the row.
            wvYear = addWheel(wheels, new NumericWheelAdapter(START_YEAR, END_YEAR, "%d年"), 4);
            wvYear.addChangingListener(dayUpdater);
        }
        if (mType != Type.HOURS_MINS) {
            wvMonth = addWheel(wheels, new NumericWheelAdapter(1, 12, "%02d月"), 3);
            wvMonth.addChangingListener(dayUpdater);
            wvDay = addWheel(wheels, new NumericWheelAdapter(1, 31, "%02d日"), 3);
        }
        if (mType != Type.YEAR_MONTH_DAY) {
            wvHour = addWheel(wheels, new NumericWheelAdapter(0, 23, "%02d时"), 3);
            wvMin = addWheel(wheels, new NumericWheelAdapter(0, 59, "%02d分"), 3);
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mContentView = root;
        setContentView(root);
        setAnimationStyle(android.R.style.Animation_InputMethod);
    }

    private TextView createButton(String text, int color, String tag) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(dp(15), dp(10), dp(15), dp(10));
        // The tag is what onClick uses to tell the two buttons apart.
        tv.setTag(tag);
        tv.setClickable(true);
        tv.setOnClickListener(this);
        return tv;
    }

    private WheelView addWheel(LinearLayout parent, WheelAdapter adapter, float weight) {
        WheelView wv = new WheelView(mContext);
        wv.setAdapter(adapter);
        parent.addView(wv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return wv;
    }

    private int dp(int dp) {
        // dp to px with rounding, e.g. 10dp at density 1.5 gives 15px.
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 按当前年、月更新日的范围
     */
    private void updateDays() {
        if (wvDay == null) {
            return;
        }
        // Month index 0 to 11 matches Calendar's month numbering directly. Without a year or month
        // wheel, the value comes from mCalendar, the last date passed to showAtLocation.
        int year = wvYear != null ? START_YEAR + wvYear.getCurrentItem() : mCalendar.get(Calendar.YEAR);
        int month = wvMonth != null ? wvMonth.getCurrentItem() : mCalendar.get(Calendar.MONTH);
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields so that only year and month decide the month
        // length.
        c.clear();
        c.set(year, month, 1);
        // Example: month item 1 in a leap year gives 29 days, and the day wheel gets items 01 to
        // 29.
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The adapter is replaced only when the length differs, so moving between two 31-day
        // months keeps the existing adapter.
        if (wvDay.getAdapter() == null || wvDay.getAdapter().getItemsCount() != days) {
            wvDay.setAdapter(new NumericWheelAdapter(1, days, "%02d日"));
        }
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    /**
     * 显示弹窗，滚轮定位到initial
     */
    public void showAtLocation(View parent, int gravity, int x, int y, Date initial) {
        // A null date means the current time.
        mCalendar.setTime(initial == null ? new Date() : initial);
        if (wvYear != null) {
            // Years outside 1900 to 2100 are clamped, e.g. year 1850 selects item 0.
            int year = Math.max(START_YEAR, Math.min(END_YEAR, mCalendar.get(Calendar.YEAR)));
            wvYear.setCurrentItem(year - START_YEAR);
        }
        if (wvMonth != null) {
            wvMonth.setCurrentItem(mCalendar.get(Calendar.MONTH));
        }
        // Runs after year and month are set, so the day wheel already has the right length before
        // its item is chosen.
        updateDays();
        if (wvDay != null) {
            // Day of month is 1-based and the wheel index is 0-based.
            wvDay.setCurrentItem(mCalendar.get(Calendar.DAY_OF_MONTH) - 1);
        }
        if (wvHour != null) {
            wvHour.setCurrentItem(mCalendar.get(Calendar.HOUR_OF_DAY));
        }
        if (wvMin != null) {
            wvMin.setCurrentItem(mCalendar.get(Calendar.MINUTE));
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        // OK sends the date to the listener, if one is set, before dismissing. Cancel only
        // dismisses.
        if (TAG_OK.equals(v.getTag())) {
            if (mListener != null) {
                mListener.onTimeSelect(getSelectedDate());
            }
            dismiss();
        } else if (TAG_CANCEL.equals(v.getTag())) {
            dismiss();
        }
    }

    private Date getSelectedDate() {
        // Cloning leaves mCalendar unchanged, so a later confirm starts again from the same
        // initial date.
        Calendar c = (Calendar) mCalendar.clone();
        int year = wvYear != null ? START_YEAR + wvYear.getCurrentItem() : c.get(Calendar.YEAR);
        int month = wvMonth != null ? wvMonth.getCurrentItem() : c.get(Calendar.MONTH);
        int day = wvDay != null ? wvDay.getCurrentItem() + 1 : c.get(Calendar.DAY_OF_MONTH);
        // For YEAR_MONTH_DAY, hour and minute are 0 rather than the initial time. For HOURS_MINS,
        // year, month and day come from the initial date. Example: HOURS_MINS with hour item 9 and
        // minute item 30 gives the initial day at 09:30:00.000.
        int hour = wvHour != null ? wvHour.getCurrentItem() : (mType == Type.YEAR_MONTH_DAY ? 0 : c.get(Calendar.HOUR_OF_DAY));
        int minute = wvMin != null ? wvMin.getCurrentItem() : (mType == Type.YEAR_MONTH_DAY ? 0 : c.get(Calendar.MINUTE));
        // Seconds and milliseconds are zeroed, so the result carries only the picked fields.
        c.set(year, month, day, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * 选择时间回调
     */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    /**
     * 数字滚轮Adapter，显示min到max，按format格式化
     */
    private static class NumericWheelAdapter implements WheelAdapter {
        private final int mMin, mMax;
        private final String mFormat;

        NumericWheelAdapter(int min, int max, String format) {
            mMin = min;
            mMax = max;
            mFormat = format;
        }

        @Override
        public int getItemsCount() {
            // Inclusive range: 1 to 12 gives 12 items.
            return mMax - mMin + 1;
        }

        @Override
        public String getItem(int index) {
            // Indexes outside the range give null.
            if (index < 0 || index >= getItemsCount()) {
                return null;
            }
            // Locale.US keeps ASCII digits whatever the device locale.
            return String.format(Locale.US, mFormat, mMin + index);
        }

        @Override
        public int getMaximumLength() {
            // Length of the formatted largest value, e.g. 2100 with the year format gives 5
            // characters.
            return String.format(Locale.US, mFormat, mMax).length();
        }
    }
}
