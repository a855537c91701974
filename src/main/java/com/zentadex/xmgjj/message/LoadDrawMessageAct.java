/*
 * Lists the UserMessage items passed in under the intent extra "drawMsg". onCreate copies them
 * into drawMessages before initViews wraps that list in a MessageAdapter. The back area is the
 * only clickable view and leaves the screen.
 */
package com.zentadex.xmgjj.message;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zentadex.xmgjj.adapter.MessageAdapter;
import com.zentadex.xmgjj.entity.UserMessage;
import com.zentadex.xmgjj.personal.R;

import java.util.ArrayList;
import java.util.List;

public class LoadDrawMessageAct extends AppCompatActivity implements View.OnClickListener{

	/**
	 * Filled once in onCreate before the adapter is built; it stays empty if no data arrives.
	 */
	List<UserMessage> drawMessages=new ArrayList<UserMessage>();
	private ListView drawMsgList;
	private LinearLayout backLayout;
	
	private void initViews() {
		backLayout=(LinearLayout)findViewById(R.id.load_draw_msg_back_linear);
		backLayout.setOnClickListener(this);
		drawMsgList=(ListView)findViewById(R.id.loan_draw_msg_listView);
		MessageAdapter msgAdapter=new MessageAdapter(LoadDrawMessageAct.this, drawMessages);
		drawMsgList.setAdapter(msgAdapter);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.load_draw_msg_back_linear:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_draw_message);
		//解析Bundle信息
		Bundle bundle=getIntent().getExtras();
		// With no extras, or no "drawMsg" entry, nothing is added and an empty list is shown.
		if(bundle!=null){
			List<UserMessage> data=bundle.getParcelableArrayList("drawMsg");
			if(data!=null){
				drawMessages.addAll(data);
			}
		}		
		// Called after the copy, so the adapter sees the data when it is created.
		initViews();
	}

}
