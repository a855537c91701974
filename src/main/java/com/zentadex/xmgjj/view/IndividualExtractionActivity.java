/*
 * Shows the list of individual housing-fund withdrawal types and, when a row is tapped, opens the
 * form screen for that type. initOptions fills the labels in a fixed order, and the position of
 * each label is the case number that onItemClick's switch uses to choose the target screen. Rows 0
 * and 2 to 7 first check AppUtils.hasValidSession and show the login dialog if there is no
 * session. Row 1 opens its screen with no check. Rows 8 to 19 go through ActivityLauncher with a
 * newly generated temporary file id. Back, from the system or from the exit view, opens
 * PersonalActivity and closes this screen.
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

import com.zentadex.xmgjj.adapter.ExtractionAdapter;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ActivityLauncher;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.LoginDialog;
import com.zentadex.xmgjj.utils.UpLoadUtils;

import java.util.ArrayList;

/**
 * 个人提取
 */
public class IndividualExtractionActivity extends Activity {

    /**
     * Holds this activity so the anonymous listeners below can build Intents, since inside a
     * listener `this` refers to the listener and not the activity.
     */
    private Context context;
    /**
     * Labels in display order; index i here must match `case i` in the item click switch, so a
     * reorder or insertion must be made in both places.
     */
    private ArrayList<String> extractionItems;
    /**
     * Created once in onCreate and shown again on every tap of a session-guarded row made without
     * a valid session.
     */
    private LoginDialog loginDialog;

    /**
     * 设置提取类型
     */
    private void initOptions() {
        // Twenty entries, indices 0 to 19, each covered by one switch case; the adapter reads this
        // list, so it must be filled before setAdapter.
        extractionItems = new ArrayList<>();
        extractionItems.add("外地户口离厦提取");
        extractionItems.add("购买自住住房提取");
        extractionItems.add("按年还本市公积金或公转商贷款提取");
        extractionItems.add("按年还住房商业贷款(含组合、异地)提取");
        extractionItems.add("离退休提取");
        extractionItems.add("失业连续两年提取");
        extractionItems.add("调离本市(户籍迁出)提取");
        extractionItems.add("继承人提取死亡职工公积金");
        extractionItems.add("建造自住住房提取");
        extractionItems.add("翻建自住住房提取");
        extractionItems.add("大修自住住房提取");
        extractionItems.add("重大疾病提取");
        extractionItems.add("加装电梯提取");
        extractionItems.add("老旧电梯更新改造提取");
        extractionItems.add("预制板房集资改造提取");
        extractionItems.add("出境定居提取");
        extractionItems.add("丧失劳动能力提取");
        extractionItems.add("低保提取");
        extractionItems.add("低收入家庭支付物业费提取");
        extractionItems.add("自然灾害或突发事件提取");
    }

    /**
     * 生成临时文件标识
     */
    public String getFileTempUnicode() {
        // Concatenating with "" turns whatever generateUniqueId returns into a String; nothing is
        // cached, so each tap that needs an id gets its own call.
        return "" + UpLoadUtils.generateUniqueId();
    }

    @Override
    public void onBackPressed() {
        // Back opens PersonalActivity and closes this screen.
        startActivity(new Intent(IndividualExtractionActivity.this, PersonalActivity.class));
        // Finishing after starting PersonalActivity removes this screen from the back stack, so
        // pressing back on PersonalActivity does not return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_extraction);

        // Registered with AppManager right after the layout is set, before any listener can start
        // another screen.
        AppManager.getInstance().addActivity(this);
        loginDialog = new LoginDialog(this);
        context = this;

        // Must run before setAdapter below; otherwise the adapter would be given a null list.
        initOptions();
        RelativeLayout exit = (RelativeLayout) findViewById(R.id.individual_extraction_exit);
        ListView extractionListView = (ListView) findViewById(R.id.individual_extraction_lv);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit view calls onBackPressed, so both ways out take the same
                // PersonalActivity route.
                onBackPressed();
            }
        });

        extractionListView.setAdapter(new ExtractionAdapter(this, extractionItems));
        extractionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The switch uses the row position; a position with no case does nothing.
                switch (i) {
                    case 0:
                        // Guard used by rows 0 and 2 to 7: on success it starts the screen,
                        // otherwise it only shows the login dialog and leaves the user here.
                        if (AppUtils.hasValidSession(IndividualExtractionActivity.this)) {
                            Intent leaveXm = new Intent(context, LeaveXmActivity.class);
                            startActivity(leaveXm);
                        }else{
                            loginDialog.show();
                        }
                        break;
                    case 1:
                        // Unlike its neighbours, row 1 has no session check and attaches no
                        // temporary file id.
                        Intent buyHouse = new Intent(context, PurchaseGuaranteeFirstActivity.class);
                        startActivity(buyHouse);
                        break;
                    case 2:
                        if (AppUtils.hasValidSession(IndividualExtractionActivity.this)) {
                            Intent repayGjj = new Intent(context, RepaymentGjjActivity.class);
                            startActivity(repayGjj);
                        }else{
                            loginDialog.show();
                        }
                        break;
                    case 3:
                        if (AppUtils.hasValidSession(IndividualExtractionActivity.this)) {
                            Intent repaySyd = new Intent(context, RepaymentCommercialLoanActivity.class);
                            // Rows 3, 6 and 7 put the temporary id in the extra
                            // "FILE_TEMP_UNICODE" themselves, after the session check has passed.
                            repaySyd.putExtra("FILE_TEMP_UNICODE",getFileTempUnicode());
                            startActivity(repaySyd);
                        }else{
                            loginDialog.show();
                        }
                        break;
                    case 4:
                        if (AppUtils.hasValidSession(IndividualExtractionActivity.this)) {
                            Intent retire = new Intent(context, RetireActivity.class);
                            startActivity(retire);
                        }else{
                            loginDialog.show();
                        }
                        break;
                    case 5:
                        if (AppUtils.hasValidSession(IndividualExtractionActivity.this)) {
                            Intent looseWork = new Intent(context, OutWorkActivity.class);
                            startActivity(looseWork);
                        }else{
                            loginDialog.show();
                        }
                        break;
                    case 6:
                        if (AppUtils.hasValidSession(IndividualExtractionActivity.this)) {
                            Intent removeResidence = new Intent(context, ResidenceOutActivity.class);
                            removeResidence.putExtra("FILE_TEMP_UNICODE",getFileTempUnicode());
                            startActivity(removeResidence);
                        }else{
                            loginDialog.show();
                        }
                        break;
                    case 7:
                        if (AppUtils.hasValidSession(IndividualExtractionActivity.this)) {
                            Intent inherit = new Intent(context, DeathActivity.class);
                            inherit.putExtra("FILE_TEMP_UNICODE",getFileTempUnicode());
                            startActivity(inherit);
                        }else{
                            loginDialog.show();
                        }
                        break;
                    case 8:
                        // Rows 8 to 19 hand the id to ActivityLauncher instead of setting the
                        // extra directly, and they skip the session check this switch uses for
                        // rows 0 and 2 to 7.
                        ActivityLauncher.startActivityWithExtra(context,BuildHousesActivity.class,getFileTempUnicode());
                        break;
                    case 9:
                        ActivityLauncher.startActivityWithExtra(context,RenovatedHousingActivity.class,getFileTempUnicode());
                        break;
                    case 10:
                        ActivityLauncher.startActivityWithExtra(context,OverhaulHousingActivity.class,getFileTempUnicode());
                        break;
                    case 11:
                        ActivityLauncher.startActivityWithExtra(context,MajorDiseasesActivity.class,getFileTempUnicode());
                        break;
                    case 12:
                        ActivityLauncher.startActivityWithExtra(context,AddElevatorActivity.class,getFileTempUnicode());
                        break;
                    case 13:
                        ActivityLauncher.startActivityWithExtra(context,ReformElevatorActivity.class,getFileTempUnicode());
                        break;
                    case 14:
                        ActivityLauncher.startActivityWithExtra(context,HousingReconstructionActivity.class,getFileTempUnicode());
                        break;
                    case 15:
                        ActivityLauncher.startActivityWithExtra(context,ExitLiveActivity.class,getFileTempUnicode());
                        break;
                    case 16:
                        ActivityLauncher.startActivityWithExtra(context,LoseWorkforceActivity.class,getFileTempUnicode());
                        break;
                    case 17:
                        ActivityLauncher.startActivityWithExtra(context,SubsistenceAllowancesActivity.class,getFileTempUnicode());
                        break;
                    case 18:
                        ActivityLauncher.startActivityWithExtra(context,DrawLowIncomeAct.class,getFileTempUnicode());
                        break;
                    case 19:
                        ActivityLauncher.startActivityWithExtra(context,NaturalDisasterActivity.class,getFileTempUnicode());
                        break;
                }
            }
        });
    }



}
