/*
 * Shows one user card per row (nickname, avatar and a follow button) and reuses row views through
 * a ViewHolder kept in each view's tag. Rows read their data from the caller's list, and each
 * entry is cast to AttentionBean. For a user not yet followed, a tap on the button posts userid
 * and toid to the add-attention endpoint when logged in, or asks the user to log in otherwise. On
 * a result of "1", the bean at that position is marked followed, an action is recorded and the
 * adapter is redrawn. Tapping anywhere else on the row opens that user's profile.
 */
package com.ixberix.cnwest.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velvetix.android.common.view.CircleImageView;

import com.cnwest.xutils.HttpUtils;
import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.AttentionBean;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.DgTools;
import com.ixberix.cnwest.common.JumpTools;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.dingge.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class UserAdapter extends BaseAdapter {

	/**
	 * Kept as an Activity, not a plain Context, because getView needs its layout inflater and the
	 * dialogs need an Activity.
	 */
	private Activity mContext;
	/**
	 * Holds the caller's list reference, so the follow flag set in the request callback is also
	 * seen by the caller; each entry must be an AttentionBean.
	 */
	private List<BaseBean> list;// 数据源
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in initData and shared by every avatar: the same placeholder shows while loading,
	 * for an empty URI and on failure, with memory and disk caching and RGB_565 bitmaps.
	 */
	private DisplayImageOptions optionslist;// 头像加载配置
	
	public UserAdapter(Activity mContext, List<BaseBean> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		// Must run before any getView call, since displayImage is handed optionslist.
		initData();
	}
	private void initData() {
		optionslist = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_header).showImageForEmptyUri(R.drawable.image_load_header)
				.showImageOnFail(R.drawable.image_load_header).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never called for it.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the bean; code that needs the bean reads list
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflation and view lookup happen only for a new row; a recycled row takes its holder
		// from the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_grid_user,
					null, false);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName); //名称
			holder.tvAttention = (TextView) convertView.findViewById(R.id.tvAttention);//关注状态
			holder.userFacePic = (CircleImageView) convertView.findViewById(R.id.userFacePic);//头像
			holder.view1=convertView.findViewById(R.id.view1);
			holder.view2=convertView.findViewById(R.id.view2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null && list.size() > 0) {
			// Even positions show view2 and odd positions show view1: position 0 shows view2 and
			// position 3 shows view1.
			if (position%2==0) {
				holder.view1.setVisibility(View.GONE);
				holder.view2.setVisibility(View.VISIBLE);
			}else {
				holder.view1.setVisibility(View.VISIBLE);
				holder.view2.setVisibility(View.GONE);
			}
			final AttentionBean bean=(AttentionBean) list.get(position);
			holder.tvUserName.setText(bean.getNickname());//名称
			if (list != null && list.size() > 0) {
				imageLoader.displayImage(bean.getFacepicurl(), holder.userFacePic,
						optionslist);
			} else {
				imageLoader.displayImage(null, holder.userFacePic, optionslist);
			}
			// Only the exact string "1" counts as followed; null or any other value falls to the
			// follow branch, and "1".equals keeps a null flag from throwing.
			if("1".equals(bean.getIsattention())){
				holder.tvAttention.setText("已关注");//关注状态
				holder.tvAttention.setBackgroundResource(R.drawable.shape_bg_circle_gray);
				holder.tvAttention.setTextColor(mContext.getResources().getColor(R.color.search_user_no_attention));
				// An empty listener replaces any follow listener left from an earlier row on a
				// recycled view, so a followed row does nothing on tap.
				holder.tvAttention.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
			}else {
				holder.tvAttention.setText("+关注");//关注状态
				holder.tvAttention.setBackgroundResource(R.drawable.shape_bg_circle_green);
				holder.tvAttention.setTextColor(mContext.getResources().getColor(R.color.search_user_attention));
				holder.tvAttention.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (UtilTools.isLogin()) {
							try {
								JSONObject params = new JSONObject();
								// A null user id or target id throws here; the catch prints it and
								// the tap sends nothing.
								params.put("userid",BaseApplication.getLoginUserBean().getUserid().toString());
								params.put("toid", bean.getId().toString());
								// The position is captured so the callback updates this same list
								// entry once the response arrives.
								new AddAttentionService(mContext,position).execute(
										CommonRequestUrl.AddAttentionService, params);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							// The positive button goes to the login screen and the negative button
							// only closes the dialog.
							ViewTools.showConfirm(mContext, "", "登录后才能关注", "确定", "取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									JumpTools.JumpToLogin(mContext);
								}
							},new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							});
						}
					}
				});
			}
			// Set on every bind so a recycled row opens the profile of the bean it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JumpTools.JumpToShowUserInfo(mContext,bean.getId().toString());
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tvUserName,tvAttention;
		private CircleImageView userFacePic;
		private View view1,view2;
	}
	/**
	 * Each instance posts with a new HttpUtils and handles the follow response for one list
	 * position.
	 */
	private class AddAttentionService extends BaseRequestPost {

		public AddAttentionService(final Context context,final int position) {
			super(new HttpUtils(), new RequestCallBack<String>() {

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
							// A result of "1" is success, "2" shows the server's message, and "3"
							// shows a generic server error; any other value and a null body show
							// nothing.
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								ViewTools.showShortToast(context, "关注成功");
								((AttentionBean) list.get(position)).setIsattention("1");
								DgTools.AddAction(mContext, "",((AttentionBean) list.get(position)).getId().toString(),"attention");
								notifyDataSetChanged();
							}
							if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								ViewTools.showLongToast(context,
										UtilTools.getJSONString("message",
												jsonObject));
							}
							if (UtilTools.getJSONString("result",
									jsonObject).equals("3")) {
								ViewTools.showShortToast(context,
										"服务器错误");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ViewTools.showShortToast(context, "网络错误");
				}
			});
		}
	}
}
