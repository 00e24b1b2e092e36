package com.ixberix.cnwest.dingge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ixberix.cnwest.all.fragment.UserInfoFragment;
import com.ixberix.cnwest.base.BaseFragmentActivity;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.dingge.R;

/**
 * 用户中心: the profile of the user in INTENT_USER_ID (the logged-in user without it), shown by a
 * UserInfoFragment in Fragment4Container. The fragment reads this activity's intent.
 */
public class UserCenterActivity extends BaseFragmentActivity {

	private Fragment fragment;

	@Override
	protected void initView() {
		setContentView(R.layout.fragment_fourth);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViewVisible() {
	}

	@Override
	protected void LoadData() {
		// Without a user id and a login there is no profile to show.
		if (UtilTools.isNullOrEmpty(getIntent().getStringExtra(CommonData.INTENT_USER_ID))
				&& !UtilTools.isLogin()) {
			finish();
			return;
		}
		fragment = new UserInfoFragment();
		Bundle args = new Bundle();
		// false shows the back arrow on the user's own profile too.
		args.putBoolean(UserInfoFragment.ARG_USERINFO, false);
		fragment.setArguments(args);
		FragmentTransaction fragmenttransaction = getSupportFragmentManager().beginTransaction();
		fragmenttransaction.replace(R.id.Fragment4Container, fragment);
		fragmenttransaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment starts the login screen through this activity, so the result is passed on.
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
