/*
 * Inflates the recent-approvals layout, copies the host activity's "fromClass" extra into a public
 * field and empties the application-wide selected-user list each time the fragment's view is
 * created.
 */
package cn.melvotra.td.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.net.MyFragment;

/**
 * desc:最近审批
 */
public class ProcessLatelyApproveFragment extends MyFragment {

    private View rootView;

    public String fromClass="openFlow";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView= inflater.inflate(R.layout.process_approve_lately_fragment,null);

        // Replaces the "openFlow" default with the extra, or with null when the intent has none.
        fromClass=getActivity().getIntent().getStringExtra("fromClass");

        BaseApplication.app.getSelectedUsers().clear();

        return rootView;
    }
}
