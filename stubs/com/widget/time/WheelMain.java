// Stand-in for the wheel date-picker library's WheelMain: a date (or month) picker over the NumberPickers "year", "month" and "day" of the given view.
package com.widget.time;

import android.view.View;
import android.widget.NumberPicker;

import java.time.YearMonth;
import java.util.Locale;

public class WheelMain {
	public int screenheight;

	private final NumberPicker year;
	private final NumberPicker month;
	private final NumberPicker day;

	public WheelMain(View view, boolean hasTime) {
		year = find(view, "year");
		month = find(view, "month");
		day = find(view, "day");
	}

	private static NumberPicker find(View view, String name) {
		int id = view.getResources().getIdentifier(name, "id", view.getContext().getPackageName());
		return id == 0 ? null : view.findViewById(id);
	}

	/** month0 is 0-based, as Calendar.MONTH. */
	public void initDatePicker(int y, int month0, int d) {
		year.setMinValue(1950);
		year.setMaxValue(2100);
		year.setValue(y);
		month.setMinValue(1);
		month.setMaxValue(12);
		month.setValue(month0 + 1);
		if (day != null) {
			day.setMinValue(1);
			updateDays();
			day.setValue(d);
			NumberPicker.OnValueChangeListener keepDayValid = (picker, oldVal, newVal) -> updateDays();
			year.setOnValueChangedListener(keepDayValid);
			month.setOnValueChangedListener(keepDayValid);
		}
	}

	public void initDatePicker(int y, int month0) {
		initDatePicker(y, month0, 1);
	}

	private void updateDays() {
		day.setMaxValue(YearMonth.of(year.getValue(), month.getValue()).lengthOfMonth());
	}

	public String getTime() {
		return String.format(Locale.US, "%04d-%02d-%02d", year.getValue(), month.getValue(), day.getValue());
	}

	public String getMonth() {
		return String.format(Locale.US, "%04d-%02d", year.getValue(), month.getValue());
	}
}
