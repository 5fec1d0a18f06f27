/*
 * Popup with year, month, day, hour and minute wheels that lets the user pick a date-time and
 * writes it into a target TextView. The constructor parses the initial yyyyMMddHHmmss string into
 * dateParts, then builds and preselects the wheels from it. All wheels share one
 * DateTimePickerListener, which reads the package-visible wheels and startYear, calls
 * updateDayWheel and stores the formatted result in selectedText. The confirm button dismisses the
 * popup and copies selectedText to the target.
 */
package cn.melvotra.td.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.utils.wheelview.WheelScrollListener;
import cn.melvotra.td.utils.wheelview.WheelView;
import cn.melvotra.td.utils.wheelview.adapter.NumericWheelAdapter;

import java.util.Calendar;

public class DateTimePickerPopup extends PopupWindow implements View.OnClickListener {
    private int currentMonth ;
    private String dateString ;
    private Context context ;
    private LayoutInflater inflater ;
    private View contentView ;
    /**
     * Package-visible so the scroll listener can read the current wheel indexes.
     */
    WheelView yearWheel ;
    WheelView monthWheel ;
    WheelView dayWheel ;
    WheelView hourWheel ;
    WheelView minuteWheel ;
    private WheelView secondWheel ;
    private Button confirmButton ;
    /**
     * First year on the year wheel; the year wheel's index plus this value gives the calendar
     * year, both in setupWheels and in the listener.
     */
    int startYear ;
    /**
     * Stays empty until a wheel finishes scrolling; after that it holds the "yyyy-MM-dd HH:mm"
     * text the listener built.
     */
    String selectedText = "" ;
    private TextView targetView ;
    /**
     * Year, month, day, hour, minute and second parsed from the constructor's string, with month
     * and day one-based.
     */
    private int dateParts[] ;
    /**
     * One listener instance serves all wheels. Its field initializer runs before the constructor
     * body, so it already exists when setupWheels registers it.
     */
    WheelScrollListener changeListener =  new DateTimePickerListener(this);
    public DateTimePickerPopup(Context context , String datetime ,TextView targetView){
        this.context = context ;
        this.dateString = datetime ;
        this.targetView = targetView ;
        parseDateString();
        initViews();
    }

    // 解析 yyyyMMddHHmmss 格式的时间串
    private void parseDateString(){
        // The string must hold at least 14 digit characters: a shorter one throws
        // StringIndexOutOfBoundsException and a non-digit throws NumberFormatException. For
        // example, "20240315093000" gives 2024, 3, 15, 9, 30, 0; the seconds value is stored but
        // no visible wheel uses it.
        dateParts = new int[6] ;
         dateParts[0] = Integer.valueOf( dateString.substring(0,4) );
        dateParts[1] = Integer.valueOf(dateString.substring(4, 6)) ;
        dateParts[2] = Integer.valueOf(dateString.substring(6, 8)) ;

        dateParts[3] = Integer.valueOf(dateString.substring(8, 10)) ;
        dateParts[4] = Integer.valueOf(dateString.substring(10, 12)) ;
        dateParts[5] = Integer.valueOf(dateString.substring(12, 14)) ;
    }


    /**
     * Swaps in a new day adapter sized for the given one-based month, so scrolling to February
     * shows 28 or 29 days.
     */
    final void updateDayWheel(int year , int month){
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, 1,
                daysInMonth(year,month) , "%02d");
        dayAdapter.setLabel("日");
        dayWheel.setViewAdapter(dayAdapter);
    }

    /**
     * Returns 31 for months 1, 3, 5, 7, 8, 10 and 12, 28 or 29 for February, and 30 for every
     * other value, including out-of-range months.
     */
    private int daysInMonth(int year , int month){
        int i = 0 ;
        boolean isLeapYear = false ;
        // February counts as leap whenever the year is divisible by 4, so 2024 gives 29 and 2023
        // gives 28.
        switch ( year % 4 )
        {
            case 0:
                isLeapYear = true ;
                break  ;
            default:
                isLeapYear = false ;
        }

        switch (month)
        {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                i = 31  ;
                break  ;
            case 2:
                if( isLeapYear ){
                    i = 29 ;
                }else{
                    i = 28 ;
                }
                break  ;
            case 4:
            case 6:
            case 9:
            case 11:
            default:
                i = 30 ;
                break  ;
        }
        return  i  ;
    }

    /**
     * Finds every wheel before setupWheels configures them; the seconds wheel is hidden, so only
     * five wheels show.
     */
    private void initViews() {
        inflater = LayoutInflater.from(context) ;
        contentView = inflater.inflate(R.layout.wheel_date_picker, null);
        yearWheel = (WheelView)contentView.findViewById(R.id.year) ;
        monthWheel = (WheelView)contentView.findViewById(R.id.month);
        dayWheel = (WheelView)contentView.findViewById(R.id.day) ;
        hourWheel = (WheelView)contentView.findViewById(R.id.time) ;
        minuteWheel = (WheelView)contentView.findViewById(R.id.time_mm) ;
        secondWheel = (WheelView)this.contentView.findViewById(R.id.sec);
        this.confirmButton = (Button)this.contentView.findViewById(R.id.bt_can) ;
        this.confirmButton.setOnClickListener(this);
        secondWheel.setVisibility(View.GONE);
        setupWheels();
    }

    private void setupWheels() {
        Calendar calendar = Calendar.getInstance() ;
        // The year wheel spans 14 years, starting three years before the current one. In 2025 it
        // runs from 2022 to 2035, and a preset year of 2024 selects index 2.
        startYear =  calendar.get(Calendar.YEAR) - 3 ;
        currentMonth = calendar.get(Calendar.MONTH) + 1 ;
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context , startYear, startYear + 13);
        yearAdapter.setLabel("年");
        yearAdapter.setSelectedIndex(dateParts[0] - startYear);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCyclic(true);

        yearWheel.addScrollingListener(changeListener);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context , 1, 12, "%02d");
        monthAdapter.setSelectedIndex(dateParts[1] - 1);
        monthAdapter.setLabel("月");
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCyclic(true);

        monthWheel.addScrollingListener(changeListener);
        // The initial day count comes from the parsed year and month, so a preset of February 2024
        // gives 29 days, and day 15 selects index 14.
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context , 1
                ,daysInMonth(dateParts[0], dateParts[1]) , "%02d");
        dayAdapter.setSelectedIndex( dateParts[2] - 1);
        dayAdapter.setLabel("日");
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCyclic(true);
        dayWheel.addScrollingListener( changeListener);

        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context , 0 , 23 , "%02d");
        // Hour and minute adapters start at 0, so their indexes equal the values themselves.
        hourAdapter.setSelectedIndex( dateParts[3] );
        hourAdapter.setLabel("时");
        hourWheel.setViewAdapter(hourAdapter);
        hourWheel.setCyclic(true);
        hourWheel.addScrollingListener(changeListener);


        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(context , 0, 59 , "%02d");
        minuteAdapter.setSelectedIndex( dateParts[4] );
        minuteAdapter.setLabel("分");
        minuteWheel.setViewAdapter(minuteAdapter);
        minuteWheel.setCyclic(true);
        minuteWheel.addScrollingListener(changeListener);

        // Current items are set only after every adapter is attached, moving each wheel to the
        // parsed date-time.
        yearWheel.setCurrentItem( dateParts[0] - startYear );
        monthWheel.setCurrentItem( dateParts[1] - 1 );
        dayWheel.setCurrentItem(dateParts[2] - 1 );
        hourWheel.setCurrentItem( dateParts[3] );
        minuteWheel.setCurrentItem( dateParts[4] );
        yearWheel.setVisibleItems(5);
        monthWheel.setVisibleItems(5);
        dayWheel.setVisibleItems(5);
        hourWheel.setVisibleItems(5);
        minuteWheel.setVisibleItems(5);
        setContentView(this.contentView);
        setWidth( LinearLayout.LayoutParams.FILL_PARENT);
        setHeight( LinearLayout.LayoutParams.WRAP_CONTENT );
        setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered. Confirming writes the text only if some wheel has
        // finished scrolling; otherwise targetView keeps its old text.
        dismiss();
        if(!TextUtils.isEmpty(selectedText)){
            targetView.setText(selectedText);
        }

    }
}
