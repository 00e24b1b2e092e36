/*
 * Runs the app's main four-tab screen, whose fragments come from the layout and are switched by
 * hide-all-then-show-one transactions from the bottom RadioGroup and per-button click listeners.
 * initView finds the views, places the hint dots, hides fragments two to four and then wires the
 * listeners, which need mFragments and the views to exist. Each onResume posts the user id to the
 * server when logged in; a result of "1" with a mymaxid that differs from the stored one shows the
 * third tab's hint, and clicking that tab stores the id. Back must be pressed twice within two
 * seconds to exit.
 */
package com.ixberix.cnwest.dingge.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.ixberix.cnwest.all.fragment.OnFragmentActionListener;
import com.ixberix.cnwest.all.fragment.UserInfoFragment;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.BaseFragmentActivity;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.LoginUserBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.cnwest.tools.WindowTools;
import com.ixberix.cnwest.update.UpdateChecker;
import com.ixberix.cnwest.view.CenteredRadioImageButton;
import com.ixberix.dingge.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainTabActivity extends BaseFragmentActivity implements
		UserInfoFragment.OnArticleSelectedListener {
	/**
	 * Latest id from the action-count response; stays 0 until a result "1" response carries it,
	 * and rbThree's click stores whatever it holds at that moment.
	 */
	int mymaxid;

	/**
	 * Index of the tab last shown by a click listener; it starts at -1, so the first rbOne click
	 * after launch runs a transaction rather than the fragment action, even though initView
	 * already shows fragment 0.
	 */
	private static int radioButtonId = -1;

	/**
	 * Indexes into mFragments, matching the order the fragments are filled in initView.
	 */
	private static final int RadioButtonOne = 0;
	private static final int RadioButtonTwo = 1;
	private static final int RadioButtonThree = 2;
	private static final int RadioButtonFour = 3;

	private Fragment[] mFragments;
	private RadioGroup bottomRg;
	private ImageView ivCenterBottom;
	private static CenteredRadioImageButton rbOne,
			rbTwo, rbThree, rbFour;
	private View viewHint2;
	private View viewHint3;
	private View viewHint4;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Static flag armed by the first back press and cleared by a timer task two seconds later.
	 */
	private static Boolean isQuit = false;
	Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts an update check against the update-info URL as soon as the activity is created.
		UpdateChecker.checkForDialog(this,
				CommonRequestUrl.GetDGUpdateInfoService, false);
	}

	/**
	 * Does nothing unless UtilTools.isLogin() is true; a failure while building params is printed
	 * and no request is sent.
	 */
	private void getDGActionCount(Context context) {
		if (UtilTools.isLogin()) {
			try {
				JSONObject params = new JSONObject();
				LoginUserBean bean = BaseApplication.getLoginUserBean();
				params.put("type", "1");
				params.put("userid", bean.getUserid());
				new GetDGActionCountService(context)
						.execute(CommonRequestUrl.GetDGActionCountService,
								params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * POST request whose callback is built in the constructor, so it captures the given context
	 * for its toasts and runs against this activity's views and mymaxid.
	 */
	private class GetDGActionCountService extends BaseRequestPost {

		public GetDGActionCountService(final Context context) {
			super(MainTabActivity.this.mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if (responseInfo.result != null) {

							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								// A non-numeric mymaxid makes Integer.valueOf throw, which the
								// outer catch prints, leaving the hint as it was.
								if (jsonObject.has("mymaxid")
										&& UtilTools.getJSONString("mymaxid",
												jsonObject) != null) {
									mymaxid = Integer.valueOf(UtilTools
											.getJSONString("mymaxid", jsonObject));
									// -1 is the default when nothing is stored, so on first use
									// any received id differs and the hint is shown.
									int oldmymaxid = UtilTools
											.getIntSharedPreferences(
													aContext,
													CommonData.SPACTION_INFO,
													CommonData.SPACTION_MYMAXID,
													-1);
									// show the hint on the third tab when there is new activity
									if (mymaxid != oldmymaxid) {
										viewHint3.setVisibility(View.VISIBLE);
									} else {
										viewHint3.setVisibility(View.GONE);
									}
								}

							}
							// A result of "2" shows the server's message field as a long toast;
							// "3" shows a fixed server-error toast.
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								ViewTools.showLongToast(context,
										UtilTools.getJSONString("message",
												jsonObject));
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("3")) {
								ViewTools.showShortToast(context, "服务器错误");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Any HTTP failure shows a fixed network-error toast.
					ViewTools.showShortToast(context, "网络错误");
				}
			});

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the hint on every resume, not only on create.
		getDGActionCount(aContext);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public static void setRBFourButton() {
	}

	private OnFragmentActionListener firstFragmentActionListener;

	/**
	 * Both the group listener and the per-button click listeners hide all four fragments before
	 * showing one, so exactly one stays visible.
	 */
	private void setFragmentIndicator() {
		bottomRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				fragmentTransaction = fragmentManager.beginTransaction()
						.hide(mFragments[0]).hide(mFragments[1])
						.hide(mFragments[2]).hide(mFragments[3]);
				switch (checkedId) {
				case R.id.rbOne:
					fragmentTransaction.show(mFragments[RadioButtonOne])
							.commit();
					break;

				case R.id.rbTwo:
					fragmentTransaction.show(mFragments[RadioButtonTwo])
							.commit();
					break;

				case R.id.rbThree:
					fragmentTransaction.show(mFragments[RadioButtonThree])
							.commit();
					break;

				case R.id.rbFour:
					fragmentTransaction.show(mFragments[RadioButtonFour])
							.commit();
					break;
				}
			}
		});

		rbOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rbOne.setChecked(true);
				rbTwo.setChecked(false);
				rbThree.setChecked(false);
				rbFour.setChecked(false);
				fragmentTransaction = fragmentManager.beginTransaction()
						.hide(mFragments[0]).hide(mFragments[1])
						.hide(mFragments[2]).hide(mFragments[3]);
				// Clicking tab one while it is current does not reshow it; it calls the first
				// fragment's action listener instead, which is null unless onAttachFragment saw
				// that fragment.
				if ((radioButtonId) != (RadioButtonOne)) {
					fragmentTransaction.show(mFragments[RadioButtonOne])
							.commit();
					radioButtonId = RadioButtonOne;
				} else {
					firstFragmentActionListener.onFragmentAction();
				}
			}
		});

		rbTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rbOne.setChecked(false);
				rbTwo.setChecked(true);
				rbThree.setChecked(false);
				rbFour.setChecked(false);
				viewHint2.setVisibility(View.INVISIBLE);
				fragmentTransaction = fragmentManager.beginTransaction()
						.hide(mFragments[0]).hide(mFragments[1])
						.hide(mFragments[2]).hide(mFragments[3]);
				if ((radioButtonId) != (RadioButtonTwo)) {
					fragmentTransaction.show(mFragments[RadioButtonTwo])
							.commit();
					radioButtonId = RadioButtonTwo;
				}
			}
		});

		rbThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving mymaxid here makes the next response with the same id hide the hint
				// again.
				UtilTools
						.setIntSharedPreferences(
								aContext,
								CommonData.SPACTION_INFO,
								CommonData.SPACTION_MYMAXID,
								mymaxid);
				viewHint3.setVisibility(View.INVISIBLE);
				rbOne.setChecked(false);
				rbTwo.setChecked(false);
				rbThree.setChecked(true);
				rbFour.setChecked(false);
				fragmentTransaction = fragmentManager.beginTransaction()
						.hide(mFragments[0]).hide(mFragments[1])
						.hide(mFragments[2]).hide(mFragments[3]);
				if ((radioButtonId) != (RadioButtonThree)) {
					fragmentTransaction.show(mFragments[RadioButtonThree])
							.commit();
					radioButtonId = RadioButtonThree;
				}

			}
		});

		rbFour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rbOne.setChecked(false);
				rbTwo.setChecked(false);
				rbThree.setChecked(false);
				rbFour.setChecked(true);
				viewHint4.setVisibility(View.INVISIBLE);
				fragmentTransaction = fragmentManager.beginTransaction()
						.hide(mFragments[0]).hide(mFragments[1])
						.hide(mFragments[2]).hide(mFragments[3]);
				if ((radioButtonId) != (RadioButtonFour)) {
					fragmentTransaction.show(mFragments[RadioButtonFour])
							.commit();
					radioButtonId = RadioButtonFour;
				}

			}
		});

		ivCenterBottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Signed-in users go to TakePhotoActivity; others get a confirm dialog whose
				// positive button checks tab four and whose negative button does nothing.
				if (UtilTools.isLogin()) {
					startActivity(new Intent(aContext, TakePhotoActivity.class));
				} else {
					ViewTools.showConfirm(aContext, "", "登录后才能发布",
							"确定", "取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ChangeCurrentButton(R.id.rbFour);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
				}
			}
		});

	}

	@Override
	protected void initData() {
	}

	/**
	 * Only rbFour is handled; any other id is ignored, and neither radioButtonId nor a transaction
	 * is updated here.
	 */
	public static void ChangeCurrentButton(int id) {
		switch (id) {
		case R.id.rbFour:
			rbFour.setChecked(true);
			break;
		}
	}

	@Override
	protected void initView() {
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_tab);

		ivCenterBottom = (ImageView) findViewById(R.id.ivCenterBottom);
		bottomRg = (RadioGroup) findViewById(R.id.bottomRg);
		rbOne = (CenteredRadioImageButton) findViewById(R.id.rbOne);
		rbTwo = (CenteredRadioImageButton) findViewById(R.id.rbTwo);
		rbThree = (CenteredRadioImageButton) findViewById(R.id.rbThree);
		rbFour = (CenteredRadioImageButton) findViewById(R.id.rbFour);

		viewHint2 = findViewById(R.id.viewHint2);
		viewHint3 = findViewById(R.id.viewHint3);
		viewHint4 = findViewById(R.id.viewHint4);
		// place each hint dot near the top right of its tab
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				viewHint2.getLayoutParams());
		// Left margin is width*2/5 minus width/20; for a width of 1080 that is 432 - 54 = 378, and
		// the top margin is one fifth of 48dp in pixels. Tabs three and four use 4/5 and 5/5,
		// giving 810 and 1026.
		lp.setMargins(
				aContext.getWindowManager().getDefaultDisplay()
						.getWidth()
						* 2
						/ 5
						- aContext.getWindowManager().getDefaultDisplay()
								.getWidth() / 20, WindowTools.dip2px(aContext,
						48) / 5, 0, 0);
		viewHint2.setLayoutParams(lp);
		lp = new RelativeLayout.LayoutParams(viewHint3.getLayoutParams());
		lp.setMargins(
				aContext.getWindowManager().getDefaultDisplay()
						.getWidth()
						* 4
						/ 5
						- aContext.getWindowManager().getDefaultDisplay()
								.getWidth() / 20, WindowTools.dip2px(aContext,
						48) / 5, 0, 0);
		viewHint3.setLayoutParams(lp);
		lp = new RelativeLayout.LayoutParams(viewHint4.getLayoutParams());
		lp.setMargins(aContext.getWindowManager().getDefaultDisplay()
				.getWidth()
				* 5
				/ 5
				- aContext.getWindowManager().getDefaultDisplay().getWidth()
				/ 20, WindowTools.dip2px(aContext, 48) / 5, 0, 0);
		viewHint4.setLayoutParams(lp);

		setRBFourButton();

		// The fragments are looked up by layout id, so the layout must declare all four or the
		// hide calls fail on null.
		mFragments = new Fragment[4];
		fragmentManager = getSupportFragmentManager();
		mFragments[0] = fragmentManager
				.findFragmentById(R.id.fragement_first);
		mFragments[1] = fragmentManager
				.findFragmentById(R.id.fragement_second);
		mFragments[2] = fragmentManager
				.findFragmentById(R.id.fragement_third);
		mFragments[3] = fragmentManager
				.findFragmentById(R.id.fragement_fourth);

		// Starts with only the first fragment visible.
		fragmentTransaction = fragmentManager.beginTransaction()
				.hide(mFragments[0]).hide(mFragments[1])
				.hide(mFragments[2]).hide(mFragments[3]);

		fragmentTransaction.show(mFragments[0]).commit();

		setFragmentIndicator();

	}

	@Override
	protected void initViewVisible() {
	}

	@Override
	protected void LoadData() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// back must be pressed twice within two seconds to exit
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// First press arms isQuit and shows a hint toast; a second press before the task
			// clears it exits the app.
			if (!isQuit) {
				isQuit = true;
				ViewTools.showShortToast(aContext, "再按一次退出");
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						isQuit = false;
					}
				};
				// The task runs on the Timer's own thread after 2000 ms.
				timer.schedule(task, 2000);
			} else {
				// On the second press it calls exit on mApp, removes the stored message
				// preferences, and then finishes.
				mApp.exit();
				UtilTools.removeAllMessageToidSharePrefrence(aContext);
				aContext.finish();
			}
		}

		// Returns false for every key without calling super.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only to the first and fourth fragments.
		mFragments[0].onActivityResult(requestCode, resultCode, data);
		mFragments[3].onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Matches on the exact class name string, so the cast runs only for that fragment.
		if (fragment.getClass().getName()
				.equals("com.ixberix.cnwest.all.fragment.FragmentFirst")) {
			firstFragmentActionListener = (OnFragmentActionListener) fragment;
		}
		super.onAttachFragment(fragment);
	}

	@Override
	public void onArticleSelected(String article) {
	}

}
