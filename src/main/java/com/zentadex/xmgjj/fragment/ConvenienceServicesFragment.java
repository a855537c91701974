/*
 * Lists five convenience-service rows, one of which opens the phone dialer with a fixed number,
 * while the others open guide screens for bank branches, service guides, policies and the activity
 * named Gk. onCreateView inflates the layout, fills context if no constructor supplied it, and
 * then initView routes every row's click to onClick, which picks the target by view id.
 */
package com.zentadex.xmgjj.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zentadex.xmgjj.guideview.BankBranchesActivity;
import com.zentadex.xmgjj.guideview.GkActivity;
import com.zentadex.xmgjj.guideview.PolicyActivity;
import com.zentadex.xmgjj.guideview.ServiceGuideActivity;
import com.zentadex.xmgjj.personal.R;

/**
 * The fragment itself is the click listener for all five rows.
 */
public class ConvenienceServicesFragment extends Fragment implements View.OnClickListener {
    private View view;
    public Context context;

    public ConvenienceServicesFragment() {
    }

    /**
     * context is set by this constructor. When the fragment is built through the empty one,
     * onCreateView takes the host activity as the context for the intents in onClick.
     */
    @SuppressLint("ValidFragment")
    public ConvenienceServicesFragment(Context context) {
        this.context = context;
    }

    /**
     * Needs view inflated first; each row id here must match a case in onClick or its taps do
     * nothing.
     */
    private void initView() {
        RelativeLayout call = (RelativeLayout) view.findViewById(R.id.fragment_convenience_services_rl2);
        RelativeLayout bankName = (RelativeLayout) view.findViewById(R.id.fragment_convenience_services_rl3);
        RelativeLayout service = (RelativeLayout) view.findViewById(R.id.fragment_convenience_services_rl4);
        RelativeLayout police = (RelativeLayout) view.findViewById(R.id.fragment_convenience_services_rl5);
        RelativeLayout gk = (RelativeLayout) view.findViewById(R.id.fragment_convenience_services_rl6);
        call.setOnClickListener(this);
        bankName.setOnClickListener(this);
        service.setOnClickListener(this);
        police.setOnClickListener(this);
        gk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.fragment_convenience_services_rl2:
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                i = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:059212329");
                i.setData(data);
                startActivity(i);
                break;
            case R.id.fragment_convenience_services_rl3:
                // The guide cases build explicit intents from context, which onCreateView
                // guarantees is set before any click can arrive.
                i = new Intent(context,BankBranchesActivity.class);
                startActivity(i);
                break;
            case R.id.fragment_convenience_services_rl4:
                i = new Intent(context,ServiceGuideActivity.class);
                startActivity(i);
                break;
            case R.id.fragment_convenience_services_rl5:
                i = new Intent(context,PolicyActivity.class);
                startActivity(i);
                break;
            case R.id.fragment_convenience_services_rl6:
                i = new Intent(context,GkActivity.class);
                startActivity(i);
                break;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // container.
        view = inflater.inflate(R.layout.fragment_convenience_services, null);
        if (context == null) {
            context = getActivity();
        }
        // initView runs after context is filled so clicks never see a null context.
        initView();
        return view;
    }
}
