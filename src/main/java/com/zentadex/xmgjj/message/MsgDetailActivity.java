/*
 * Shows the title, formatted input time and content of one UserMessage passed in under the extra
 * "detailMsg". initViews finds the text views, reads the extra, fills the texts, and registers the
 * back area, whose click leaves the screen.
 */
package com.zentadex.xmgjj.message;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.UserMessage;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppUtils;

/**
 * @description 信息详情
 **/
public class MsgDetailActivity extends AppCompatActivity implements View.OnClickListener{
	
	private LinearLayout backLayout;
	private TextView titleText,inputTimeText,contentText;
	
	private void initViews() {
		backLayout=(LinearLayout)findViewById(R.id.msg_detail_back_linear);
		titleText=(TextView)findViewById(R.id.msg_detail_title);
		inputTimeText=(TextView)findViewById(R.id.msg_detail_input_time);
		contentText=(TextView)findViewById(R.id.msg_detail_content);
		//解析Bundle信息
		Bundle bundle=getIntent().getExtras();
		// With no extras the text views keep their layout defaults.
		if(bundle!=null){
			// If "detailMsg" is missing, getParcelable returns null and data.getTitle() throws.
			// The catch swallows that, so any text already set stays and the rest keep their
			// defaults.
			try {
				UserMessage data=(UserMessage)bundle.getParcelable("detailMsg");
				titleText.setText(data.getTitle());
				inputTimeText.setText(AppUtils.formatDateTimeSafe(data.getInputTime()));
				contentText.setText(data.getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Set after the try block, so the back area still works even when reading the message
		// failed.
		backLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.msg_detail_back_linear:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		initViews();
		
	}

}
