/*
 * Scroll listener shared by all wheels of the date-time popup. When any wheel stops, it resizes
 * the day wheel for the chosen year and month, then rebuilds the popup's selected text from the
 * current wheel indexes.
 */
package cn.melvotra.td.utils;

import android.util.Log;

import cn.melvotra.td.utils.wheelview.WheelScrollListener;
import cn.melvotra.td.utils.wheelview.WheelView;

class DateTimePickerListener implements WheelScrollListener{
    final  DateTimePickerPopup picker ;
    DateTimePickerListener(DateTimePickerPopup picker){
        this.picker = picker ;
    }
    @Override
    public void onScrollingStarted(WheelView wheel) {
        Log.v("***************************", "skadljasdhlajshdjkashd");
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Wheel indexes are offsets: the year index is added to startYear, and the month and day
        // indexes are zero-based. So index 2 with startYear 2022 is 2024, and month index 1 is
        // February.
        int n_YearCurrent = picker.yearWheel.getCurrentItem() + picker.startYear  ;
        int n_monthCurrent = picker.monthWheel.getCurrentItem() + 1  ;
        picker.updateDayWheel( n_YearCurrent ,n_monthCurrent) ;
        String s_year = picker.yearWheel.getCurrentItem() + picker.startYear + "" ;
        // Month, day, hour and minute are zero-padded to two digits, giving for example
        // "2024-02-05 07:05"; seconds are not included.
        String s_month = picker.monthWheel.getCurrentItem() + 1 < 10 ? "0"+ (picker.monthWheel.getCurrentItem() + 1) : picker.monthWheel.getCurrentItem() + 1 + "";
        String s_day = picker.dayWheel.getCurrentItem() + 1 < 10 ? "0"+ (picker.dayWheel.getCurrentItem() + 1) : picker.dayWheel.getCurrentItem() + 1 + "";
        String s_time = s_year +  "-"
                + s_month
                +  "-"
                + s_day
                + " ";
        String s_hour = picker.hourWheel.getCurrentItem() >=0 &&picker.hourWheel.getCurrentItem() <10? "0"+picker.hourWheel.getCurrentItem():picker.hourWheel.getCurrentItem()+"";
        String s_minute = picker.minuteWheel.getCurrentItem()>=0&&picker.minuteWheel.getCurrentItem()<10? "0"+picker.minuteWheel.getCurrentItem() :"" + picker.minuteWheel.getCurrentItem();
        s_time += s_hour + ":"+ s_minute   ;
        picker.selectedText = s_time;
    }
}
