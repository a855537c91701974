/*
 * Wraps an alert dialog that holds a DatePicker and a title that mirrors the picked date as
 * year-MM-DD. The picker starts at today, and this object listens for its changes. showInto opens
 * the dialog and makes the confirm button copy the title text into a given TextView. The value
 * handed back is the title string, not the Calendar field.
 */
package com.zentadex.xmgjj.ribbon;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.R;

import java.util.Calendar;

public class DatePickerDialogMy implements DatePicker.OnDateChangedListener{

    private TextView titleView;
    private Button sureButton;
    private DatePicker datePicker;
    private Context context;
    private Calendar calendar = Calendar.getInstance();
    private AlertDialog dialog;

    public DatePickerDialogMy(Context context) {
        super();
        this.context = context;
        initDialog();
    }

    private void initDialog(){
        dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.date_picker_layout,null);
        dialog.setView(view);
        datePicker = (DatePicker)view.findViewById(R.id.date_picker_my);
        // Passing this as the listener routes every picker change to onDateChanged, which keeps
        // the title in step with the picker.
        datePicker.init(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),this);
        titleView = (TextView)view.findViewById(R.id.date_picker_title);

        // Calendar months are zero-based, so one is added before display.
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Zero-pads to two digits, so month 3 becomes "03" and month 11 stays "11".
        String m = month<10?0+""+month:""+month;
        String d = day<10?0+""+day:""+day;

        titleView.setText(calendar.get(Calendar.YEAR)+"-"+(m)+"-"+d);
        sureButton = (Button)view.findViewById(R.id.date_picker_sure_btn);
    }

    /**
     * The confirmed value is read back from the displayed text, so it always matches what the user
     * saw.
     */
    private String getTitleText(){
        return titleView.getText().toString();
    }

    public void show(){
        dialog.show();
    }


    public void showInto(final TextView btn){
        show();
        // The listener is attached after show(). Each call replaces the previous target TextView.
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn.setText(getTitleText());
                dismiss();
            }
        });
    }

    public void dismiss(){
        dialog.dismiss();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        calendar.set(year, monthOfYear, dayOfMonth);
        // The zero-based picker month is incremented only for display, after the Calendar has been
        // set with the raw value. For example, picker month 8 and day 5 render as "09" and "05".
        monthOfYear++;


        String m = monthOfYear<10?0+""+monthOfYear:""+monthOfYear;
        String d = dayOfMonth<10?0+""+dayOfMonth:""+dayOfMonth;

        titleView.setText(year+"-"+(m)+"-"+d);
    }
}
