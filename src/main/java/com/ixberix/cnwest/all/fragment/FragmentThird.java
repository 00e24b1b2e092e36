package com.ixberix.cnwest.all.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.cnwest.xutils.view.annotation.ViewInject;
import com.cnwest.xutils.view.annotation.event.OnClick;
import com.ixberix.cnwest.all.fragmentitems.FragmentDynamicItem;
import com.ixberix.cnwest.all.fragmentitems.FragmentMessageItem;
import com.ixberix.cnwest.base.BaseFragment;
import com.ixberix.cnwest.dingge.ui.MainTabActivity;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.dingge.R;

/**
 * Third tab: the logged-in user's activity feed (动态) and private conversations (消息), one shown
 * at a time in Fragment3Container. Without a login a hint covers both.
 */
public class FragmentThird extends BaseFragment {
	/**
	 * Static so that the static LoadViewData can post to it. It is set in initData.
	 */
	private static Handler handler;
	@ViewInject(R.id.rbDynamic)
	private RadioButton rbDynamic;
	@ViewInject(R.id.rbMessage)
	private RadioButton rbMessage;
	@ViewInject(R.id.rlLoginHint)
	private RelativeLayout rlLoginHint;// 登录提示
	private FragmentDynamicItem dynamicItem;
	private FragmentMessageItem messageItem;

	@OnClick(R.id.rbDynamic)
	public void onClickDynamic(View view) {
		showItem(true);
	}

	@OnClick(R.id.rbMessage)
	public void onClickMessage(View view) {
		showItem(false);
	}

	@OnClick(R.id.rlLoginHint)
	public void onClickLogin(View view) {
		MainTabActivity.ChangeCurrentButton(R.id.rbFour);
	}

	@Override
	protected void initData() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					reLoad();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_third, container, false);
	}

	@Override
	protected void initViewVisible() {
		rlLoginHint.setVisibility(UtilTools.isLogin() ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void LoadData() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The support library here has no child fragment manager, so the two lists go into this
		// fragment's container through the activity's manager, as FragmentFourth does.
		dynamicItem = FragmentDynamicItem.newInstance();
		messageItem = FragmentMessageItem.newInstance();
		getFragmentManager().beginTransaction().add(R.id.Fragment3Container, dynamicItem)
				.add(R.id.Fragment3Container, messageItem).hide(messageItem)
				.commitAllowingStateLoss();
	}

	private void showItem(boolean dynamic) {
		rbDynamic.setChecked(dynamic);
		rbMessage.setChecked(!dynamic);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (dynamic) {
			transaction.show(dynamicItem).hide(messageItem);
		} else {
			transaction.show(messageItem).hide(dynamicItem);
		}
		transaction.commit();
	}

	/**
	 * Shows the login hint when logged out; after a login both lists load the user's data.
	 */
	private void reLoad() {
		if (!UtilTools.isLogin()) {
			rlLoginHint.setVisibility(View.VISIBLE);
			return;
		}
		rlLoginHint.setVisibility(View.GONE);
		if (dynamicItem != null && dynamicItem.getView() != null) {
			dynamicItem.onRefreshData();
		}
		if (messageItem != null && messageItem.getView() != null) {
			messageItem.onRefreshData();
		}
	}

	/**
	 * Called after login and logout. It does nothing before the tab has been created.
	 */
	public static void LoadViewData() {
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
	}
}
