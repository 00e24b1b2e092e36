/*
 * Hosts the account tab, which shows either the user-info fragment or the login fragment in
 * Fragment4Container. The static setCurrentFragment relies on mActivity saved in initData. It
 * first refreshes FragmentFirst and FragmentThird. It then picks UserInfoFragment when logged in
 * (read live when auto is true, otherwise taken from isLogin) or LoginFragment with "object" set
 * to true, and commits a replace.
 */
package com.ixberix.cnwest.all.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixberix.cnwest.base.BaseFragment;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.dingge.R;

public class FragmentFourth extends BaseFragment {
	/**
	 * Static so the static setCurrentFragment can reach the fragment manager; it stays null until
	 * initData runs.
	 */
	public static FragmentActivity mActivity;
	private View rootView;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With auto set to true, the current login state decides which fragment is shown.
        setCurrentFragment(true, false);
    }

    @Override
    protected void initData() {
    	mActivity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.fragment_fourth, container, false);
        return rootView;
    }

    @Override
    protected void initViewVisible() {

    }
    @Override
    protected void LoadData() {
    }
    public static void setCurrentFragment(boolean auto,boolean isLogin)
    {
    	Fragment toFragment=null;
		// The other tabs refresh first, so a login or logout updates their views as well.
		FragmentFirst.reLoadViewData();
		FragmentThird.LoadViewData();
    	if(auto){
    		if(UtilTools.isLogin()){
        		toFragment=new UserInfoFragment();
        	}else {
        		toFragment=new LoginFragment();
        		Bundle bundle = new Bundle();
    			bundle.putBoolean("object", true);
    			toFragment.setArguments(bundle);
			}
    	}else {
    		if(isLogin){
        		toFragment=new UserInfoFragment();
        	}else {
        		toFragment=new LoginFragment();
        		Bundle bundle = new Bundle();
    			bundle.putBoolean("object", true);
    			toFragment.setArguments(bundle);
			}
		}
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.Fragment4Container, toFragment);
        if (toFragment != null) {
        	transaction.hide(toFragment);
        }
        transaction.show(toFragment);
        // The commit allows state loss, so the swap still goes through after the activity has
        // saved its state, though it is lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }
}
