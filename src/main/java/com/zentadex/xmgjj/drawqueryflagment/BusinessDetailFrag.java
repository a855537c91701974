/*
 * Shows one business record in a list. onCreateView inflates the layout, reads the Parcelable
 * stored under "detail" in the hosting Activity's launch Intent, and wraps it in a one-element
 * list. It then hands that list to a QueryDetailAdapter bound to the ListView.
 */
package com.zentadex.xmgjj.drawqueryflagment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zentadex.xmgjj.drawquery.QueryDetail;
import com.zentadex.xmgjj.drawquery.QueryDetailAdapter;
import com.zentadex.xmgjj.personal.R;

import java.util.ArrayList;
import java.util.List;

public class BusinessDetailFrag extends Fragment {

	private ListView detailListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params declared on the layout's root are not
		// resolved against the container.
		View v = inflater.inflate(R.layout.draw_query_business_detail_frag,
				null);

		detailListView = (ListView) v.findViewById(R.id.draw_query_detail_listview);
		// 获得Activity传递过来的业务信息
		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			QueryDetail item = (QueryDetail) bundle.getParcelable("detail");
			List<QueryDetail> qList = new ArrayList<QueryDetail>();
			qList.add(item);
			// The adapter is attached only when the extra is present; otherwise the ListView keeps
			// no adapter and shows nothing.
			if (item != null) {
				QueryDetailAdapter mAdapter = new QueryDetailAdapter(qList,
						getActivity().getBaseContext());
				detailListView.setAdapter(mAdapter);
			}
		}

		return v;
	}

}
