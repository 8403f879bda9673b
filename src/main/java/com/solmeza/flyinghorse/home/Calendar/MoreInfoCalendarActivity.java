/*
 * Lets the user pick a date on a calendar, where the only marked dates are those passed in the
 * "date" extra, and returns the picked date to the caller. onCreate parses the extra into date
 * strings and wraps each as a ProductDatePrice labelled "有票". It then groups them in mYearMonthMap
 * by the text before the last '-'. The calendar view reads that map through getDataSource and asks
 * showOtherFields to label and enable each matching day cell. On a tap it calls
 * onDayOfMonthAndDataSelected, which sends a matching date back with result code 1.
 */
package com.solmeza.flyinghorse.home.Calendar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.home.Calendar.bean.ProductDatePrice;
import com.solmeza.flyinghorse.home.Calendar.utils.StringUtils;
import com.solmeza.flyinghorse.home.Calendar.view.CommonCalendarView;
import com.solmeza.flyinghorse.util.IconFontTextview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreInfoCalendarActivity extends AppCompatActivity {
    List<String> list = new ArrayList<>();
    /**
     * Maps a year-month prefix to the ProductDatePrice entries of that month, kept in input order.
     */
    private Map<String, List> mYearMonthMap = new HashMap<>();
    /**
     * Holds the current calendar year, set in onCreate; the picker's last year is two past it.
     */
    int year;

    private IconFontTextview ictvBack;
    private TextView tvTitle;
    private CommonCalendarView calendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info_calendar);

        ictvBack = (IconFontTextview) findViewById(R.id.ictv_back);
        ictvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("选择日期");

        // A date only matches a tapped day if it is written as year-month-day with two-digit month
        // and day, the form the callbacks below build.
        list = JsonFormat.formatArray(getIntent().getStringExtra("date"));
        year = Calendar.getInstance().get(Calendar.YEAR);
        List<ProductDatePrice> priceBeen = new ArrayList<>();
        for (int j = 0; j < list.size(); j++) {
            ProductDatePrice productDatePrice = new ProductDatePrice();
            productDatePrice.setPriceDate(list.get(j));
            productDatePrice.setPrice("有票");
            priceBeen.add(productDatePrice);
        }
        for (ProductDatePrice productDatePrice : priceBeen) {
            productDatePrice.getPriceDate();
            // The key is everything before the last '-', so a "yyyy-MM-dd" string is filed under
            // "yyyy-MM".
            String yearMonthKey = TextUtils.substring(productDatePrice.getPriceDate(), 0,
                    TextUtils.lastIndexOf(productDatePrice.getPriceDate(), '-'));
            List<ProductDatePrice> priceBeanList = mYearMonthMap.get(yearMonthKey);
            // The first entry of a month creates and stores its list; later entries append to that
            // same list object already held by the map.
            if (priceBeanList == null) {
                priceBeanList = new ArrayList<>();
                priceBeanList.add(productDatePrice);
                mYearMonthMap.put(yearMonthKey, priceBeanList);
            } else {
                priceBeanList.add(productDatePrice);
            }
        }
        calendarView = (CommonCalendarView) this.findViewById(R.id.calendarView);
        calendarView.init(new CommonCalendarView.DatePickerController() {
            @Override
            public int getMaxYear() {
                // Lets the calendar page forward up to two years past the current year.
                return year + 2;
            }

            @Override
            public void onDayOfMonthSelected(int year, int month, int day) {

            }

            @Override
            public void onDayOfMonthAndDataSelected(int year, int month, int day, List data) {
                if (null == data) {
                    return;
                }
                // Rebuilds the tapped day in the zero-padded input form, e.g. month 3 and day 7
                // give "<year>-03-07", so it can be compared as text.
                String selectedDate =
                        String.format("%s-%s-%s", year, StringUtils.leftPad("" + month, 2, "0"), StringUtils.leftPad(String.valueOf(day), 2, "0"));
                for (int i = 0; i < data.size(); i++) {
                    ProductDatePrice productDatePrice = (ProductDatePrice) data.get(i);
                    // If no entry equals the tapped day, nothing happens and the screen stays
                    // open.
                    if (productDatePrice != null && TextUtils.equals(productDatePrice.getPriceDate(), selectedDate)) {
                        Intent intent = new Intent();
                        intent.putExtra("data", productDatePrice.getPriceDate());
                        // The caller receives result code 1 with the chosen date string under
                        // "data".
                        setResult(1, intent);
                        finish();
                    }
                }
            }

            @Override
            public void showOtherFields(Object monthItemData, View clickedView, int year, int month, int day) {
                ProductDatePrice productDatePrice = (ProductDatePrice) monthItemData;
                String selectedDate =
                        String.format("%s-%s-%s", year, StringUtils.leftPad("" + month, 2, "0"), StringUtils.leftPad(String.valueOf(day), 2, "0"));
                // Only the cell whose day equals this entry's date gets the "有票" label and is
                // enabled; other cells keep whatever state the calendar view gave them.
                if (TextUtils.equals(productDatePrice.getPriceDate(), selectedDate)) {
                    CommonCalendarView.GridViewHolder holder = (CommonCalendarView.GridViewHolder) clickedView.getTag();
                    holder.mPriceTv.setText(String.format("%s", productDatePrice.getPrice()));
                    clickedView.setEnabled(true);
                    holder.mTextView.setEnabled(true);
                }
            }

            @Override
            public Map<String, List> getDataSource() {
                // Returns the map that onCreate has already filled before init is called.
                return mYearMonthMap;
            }
        });

        // Replaces the view's previous-month handling: on the first page it closes the screen,
        // otherwise it animates back one page.
        calendarView.mLeftMonthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calendarView.mViewPager.getCurrentItem() == 0) {
                    finish();
                } else
                    calendarView.mViewPager.setCurrentItem(calendarView.mViewPager.getCurrentItem() - 1, true);
            }
        });
    }
}
