/*
 * Shows a two-item menu for the low-income interest subsidy, reusing the individual extraction
 * layout with its own title. Row 0 opens LowIncomeApply and row 1 opens LowIncomeFind. Back,
 * whether from the key or the exit area, starts UnitActivity.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentadex.xmgjj.adapter.ExtractionAdapter;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;

import java.util.ArrayList;

/** 低收入贴息 */
public class LoanActiivty extends Activity {

    private Context context;

    private ArrayList<String> items;

    @Override
    public void onBackPressed() {
        // super is not called, so Back starts UnitActivity and does not finish this activity.
        startActivity(new Intent(LoanActiivty.this, UnitActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_extraction);
        AppManager.getInstance().addActivity(this);

        context = this;

        // Must run before the adapter is built below, since items is null until then.
        initItems();

        TextView titleTV = (TextView) findViewById(R.id.individual_extraction_tv);
        titleTV.setText("低收入贴息");

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.individual_extraction_exit);
        ListView listView = (ListView) findViewById(R.id.individual_extraction_lv);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        listView.setAdapter(new ExtractionAdapter(LoanActiivty.this, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions follow the order of the entries added in initItems.
                switch (position) {
                case 0:
                    Intent apply = new Intent(context, LowIncomeApply.class);
                    startActivity(apply);
                    break;
                case 1:
                    Intent find = new Intent(context, LowIncomeFind.class);
                    startActivity(find);
                    break;
                default:
                    break;
                }
            }
        });
    }
    private void initItems() {
        items = new ArrayList<String>();
        items.add("低收入贴息申请");
        items.add("低收入贴息查询");
    }
}
