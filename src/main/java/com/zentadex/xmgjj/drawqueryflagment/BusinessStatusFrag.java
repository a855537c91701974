/*
 * Builds an approval-status view. onCreateView inflates the layout and takes the QueryShenPi list
 * stored under "shenPiList" in the hosting Activity's launch Intent. It logs the list's size and
 * each item's status, then wraps the list in a QueryTip view appended to the container
 * LinearLayout. When the Intent carries no extras, the container is left empty.
 */
package com.zentadex.xmgjj.drawqueryflagment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentadex.xmgjj.drawquery.QueryShenPi;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.QueryTip;

import java.util.ArrayList;

public class BusinessStatusFrag extends Fragment {
	
	/**
	 * 业务状态：审核提示内容
	 */
	private QueryTip statusTip;
	/**
	 * Each onCreateView inflates a fresh layout, so this container receives exactly one QueryTip
	 * per created view.
	 */
	private LinearLayout statusTipContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.draw_query_business_status_frag, null);
		statusTipContainer = (LinearLayout) v
				.findViewById(R.id.draw_query_status_tip_linear);
		
		// 获得Activity传递过来的业务信息
		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// 获得业务审批信息数据集
			ArrayList<QueryShenPi> shenPiStatus = bundle.getParcelableArrayList("shenPiList");
			// These error-level log calls only record the list size and each status string; they
			// do not affect what is displayed.
			Log.e("shenPiStatus", "" + shenPiStatus.size());
			for (QueryShenPi ii : shenPiStatus) {
				Log.e("ii", ii.getStatus());
			}

			statusTip = new QueryTip(getActivity().getBaseContext(), shenPiStatus);
			statusTipContainer.addView(statusTip);
			
		}

		return v;
	}

}
