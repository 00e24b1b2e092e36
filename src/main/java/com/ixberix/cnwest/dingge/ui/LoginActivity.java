/*
 * Shows the login screen: a title, a back button that finishes the activity, and a LoginFragment
 * placed in the Fragment4Container slot when LoadData runs.
 */
package com.ixberix.cnwest.dingge.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cnwest.xutils.view.annotation.ViewInject;
import com.cnwest.xutils.view.annotation.event.OnClick;
import com.ixberix.cnwest.all.fragment.LoginFragment;
import com.ixberix.cnwest.base.BaseFragmentActivity;
import com.ixberix.dingge.R;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    @ViewInject(R.id.btnLeft)
    private Button btnLeft;
    @ViewInject(R.id.tvCenteruserinfo)
    private TextView tvCenteruserinfo;

    @OnClick(R.id.btnLeft)
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViewVisible() {
        btnLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void LoadData() {
        tvCenteruserinfo.setText("登录");
        // 加载登录信息
        Fragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        // The fragment receives false under the key "object" through its arguments bundle. The
        // bundle is attached before the transaction, so it is present when the fragment is
        // created.
        args.putBoolean("object", false);
        fragment.setArguments(args);
        FragmentTransaction fragmenttransaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, so calling LoadData again still
        // leaves a single LoginFragment there.
        fragmenttransaction.replace(R.id.Fragment4Container, fragment);
        if (fragment != null)
            fragmenttransaction.hide(fragment);
        fragmenttransaction.show(fragment);
        fragmenttransaction.commit();
    }
}
