/*
 * Shows a list of LoanDetails records passed in by the caller. onCreate reads the list from the
 * intent extra "ABCDONE" and binds the views. It then hands the list to LoanDetailsAdapter for the
 * list view, and the exit layout finishes the activity.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zentadex.xmgjj.adapter.LoanDetailsAdapter;
import com.zentadex.xmgjj.entity.LoanDetails;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;

import java.util.List;

public class RepaymentTrialActivity extends Activity {

    private ListView listView;

    private RelativeLayout exitLayout;

    private List<LoanDetails> loanDetails;

    private void initViews() {
        exitLayout = (RelativeLayout) findViewById(R.id.repayment_trial_exit);
        listView = (ListView) findViewById(R.id.repayment_trial_listview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repayment_trial);
        AppManager.getInstance().addActivity(RepaymentTrialActivity.this);
        Intent i = this.getIntent();
        // The caller must put a serializable List under "ABCDONE"; the cast checks only that it is
        // a List, not the element type.
        loanDetails = (List<LoanDetails>) i.getSerializableExtra("ABCDONE");
        // The views must be bound before the exit listener and the adapter below are set.
        initViews();
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RepaymentTrialActivity.this.finish();
            }
        });
        LoanDetailsAdapter loanDetailsAdapter = new LoanDetailsAdapter(loanDetails, this);
        listView.setAdapter(loanDetailsAdapter);
    }

}
