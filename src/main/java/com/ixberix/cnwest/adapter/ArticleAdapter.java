/*
 * Binds a feed of posts, each an NNewsBean, to list rows that show the poster, a clickable title
 * line with name, exercise and tag links, a picture sized to the screen width, a strip of
 * supporter avatars and a preview of comments. Row buttons start likes and shares or open bottom
 * popups for commenting, reporting, following, collecting and deleting. Each server call is one of
 * the adapter's BaseRequestPost subclasses, whose callback reads a result code of 1, 2 or 3; likes
 * and comments then write the returned post back into the list and redraw. A static id string
 * shared by all instances records posts that removeNews takes out after their stilltime, and the
 * constructors that take a handler drop those posts from the incoming list. Share results return
 * through the PlatformActionListener methods, are posted to UIHandler with a code in arg1, and are
 * shown by handleMessage, which depends on currentNewsBean being set when share is tapped.
 */
package com.ixberix.cnwest.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.velvetix.android.common.util.DateHelper;
import cn.velvetix.android.common.util.ScreenUtils;
import cn.velvetix.android.common.view.CircleImageView;
import cn.velvetix.android.common.view.HorizontalListView;

import com.cnwest.xutils.HttpUtils;
import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.FloorCommentBean;
import com.ixberix.cnwest.bean.LoginUserBean;
import com.ixberix.cnwest.bean.NCommentBean;
import com.ixberix.cnwest.bean.NNewsBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.CommonStaticData;
import com.ixberix.cnwest.common.DgTools;
import com.ixberix.cnwest.common.JumpTools;
import com.ixberix.cnwest.tools.InputTools;
import com.ixberix.cnwest.tools.LocationHelper;
import com.ixberix.cnwest.tools.NStringTools;
import com.ixberix.cnwest.tools.NetTools;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.cnwest.view.ActionItem;
import com.ixberix.cnwest.view.AnimateFirstDisplayListener;
import com.ixberix.cnwest.view.ListViewInScroll;
import com.ixberix.cnwest.view.QuickAction;
import com.ixberix.dingge.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides feeding the list, the adapter is its own share listener and Handler.Callback:
 * onComplete, onCancel and onError turn their result into a Message that comes back to
 * handleMessage. The nested adapters are inner classes, so they read outer state directly:
 * popParent for popups, showPic and isShowHeader for avatars, and, in UserHeaderAdapter, the outer
 * image loader and avatar options.
 */
public class ArticleAdapter extends BaseAdapter implements PlatformActionListener ,Handler.Callback{

	/**
	 * The caller's list object itself, not a copy, so the filtering in the constructors, the timed
	 * removals in removeNews and the write-backs after a like or comment all change the caller's
	 * list too. Every entry is cast to NNewsBean when filtered or bound, so it may hold nothing
	 * else.
	 */
	private List<BaseBean> list;
	/**
	 * Activity used for window metrics, dialogs, toasts, navigation and the share screen; the
	 * nested adapters receive it as their own context.
	 */
	public Activity context;
	private LayoutInflater mInflater;
	/**
	 * Chooses how many comments a post needs before the "show all" link appears: more than 3 when
	 * true, which is the default, and more than 10 when false.
	 */
	private boolean isExpand=true;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Read only by CommentFloorAdapter, where it shows or hides the avatar of every comment,
	 * nested floors included.
	 */
	private boolean isShowHeader=true;
	/**
	 * Sent with likes and comments as isuserpage "1" when true and "0" when false; only the last
	 * constructor sets it.
	 */
	private boolean isUserPage;
	/**
	 * Anchor view for every bottom popup the adapter shows, including the reply popups opened from
	 * comment rows in the nested adapters.
	 */
	View popParent;
	/**
	 * Decided once in each constructor through NetTools.checkOutShowPic; when false, getView and
	 * CommentFloorAdapter request no post pictures and no avatars.
	 */
	private boolean showPic;
	/**
	 * Optional link to the screen for the delete flow: the confirm dialog sends the delete request
	 * only when it is set, and a successful delete posts message 1 to it.
	 */
	private Handler handler;
	BaseApplication mApp;
	/**
	 * One HttpUtils per adapter, handed to every request subclass below through the
	 * BaseRequestPost constructor.
	 */
	public HttpUtils mHttpUtils;
	protected ImageLoader imageLoader;
	/**
	 * Options for the post picture: the same placeholder for loading, an empty URL and a failure,
	 * caching in memory and on disk, and RGB_565 decoding, which uses two bytes per pixel instead
	 * of the four of ARGB_8888.
	 */
	DisplayImageOptions options320x240;
	/**
	 * Same caching and decoding with the avatar placeholder; feed rows and the supporter strip in
	 * UserHeaderAdapter use it.
	 */
	DisplayImageOptions optionsHeader;

	/**
	 * Post whose share button was tapped last; handleMessage reads it on a successful share to
	 * record the share action, so it must be set before a success result is handled.
	 */
	private NNewsBean currentNewsBean;

	/**
	 * Ids of posts taken out after their stilltime, shared by every adapter instance in the
	 * process. Each id is appended wrapped in commas, for example ",12,,40,", so a test for ",1,"
	 * cannot match inside ",12,". This class only appends to it.
	 */
	private static StringBuilder removeNewsId =new StringBuilder();

	/**
	 * True makes both the whole row and the "show all" link open the post's detail list; false
	 * makes the picture open the viewer and lets "show all" expand the comments in place.
	 */
	private boolean canClick;



	/**
	 * The only constructor that neither filters recorded posts nor takes a handler, so its rows
	 * can still show posts listed in removeNewsId and its delete confirmation sends nothing.
	 * initData runs first and reads none of the fields assigned after it.
	 */
	public ArticleAdapter(Activity context, View view, List<BaseBean> list,
			LayoutInflater mInflater, boolean canClick) {
		initData();
		this.context = context;
		this.popParent = view;
		this.list = list;
		this.mInflater = mInflater;
		this.canClick=canClick;

		showPic= NetTools.checkOutShowPic(context);

	}
	/**
	 * Adds the delete handler and drops every post whose id is already in removeNewsId before the
	 * list is shown.
	 */
	public ArticleAdapter(Activity context, View view, List<BaseBean> list,
			LayoutInflater mInflater, boolean canClick, Handler handler) {
		initData();
		this.context = context;
		this.popParent = view;
		this.list = list;
		this.mInflater = mInflater;
		this.canClick=canClick;
		this.handler=handler;
		showPic= NetTools.checkOutShowPic(context);
		// Removing at i shifts the next entry into slot i, so i is stepped back to test that entry
		// too. Example: with [A, B, C] and A recorded, A is removed at i 0, i becomes -1, the loop
		// increments it to 0 and tests B, which is now first.
		for(int i=0;i<list.size();i++){
			if(removeNewsId!=null&&removeNewsId.toString().contains(","+((NNewsBean)list.get(i)).getId().toString()+",")){
				list.remove(i);
				i--;
			}
		}

	}
	/**
	 * Same as the handler constructor, and also lets the caller hide the avatars in
	 * CommentFloorAdapter rows.
	 */
	public ArticleAdapter(Activity context, View view, List<BaseBean> list,
			LayoutInflater mInflater, boolean canClick, Handler handler,boolean isShowHeader) {
		initData();
		this.context = context;
		this.popParent = view;
		this.list = list;
		this.mInflater = mInflater;
		this.canClick=canClick;
		this.handler=handler;
		this.isShowHeader=isShowHeader;
		showPic= NetTools.checkOutShowPic(context);
		// Same in-place filtering as in the handler constructor, with the same step back after
		// each removal.
		for(int i=0;i<list.size();i++){
			if(removeNewsId!=null&&removeNewsId.toString().contains(","+((NNewsBean)list.get(i)).getId().toString()+",")){
				list.remove(i);
				i--;
			}
		}
	}
	/**
	 * Adds the isExpand choice for the "show all" threshold on top of the previous constructor.
	 */
	public ArticleAdapter(Activity context, View view, List<BaseBean> list,
			LayoutInflater mInflater, boolean canClick, Handler handler,boolean isShowHeader,boolean isExpand) {
		initData();
		this.context = context;
		this.popParent = view;
		this.list = list;
		this.mInflater = mInflater;
		this.canClick=canClick;
		this.handler=handler;
		this.isShowHeader=isShowHeader;
		this.isExpand=isExpand;
		showPic= NetTools.checkOutShowPic(context);
		for(int i=0;i<list.size();i++){
			if(removeNewsId!=null&&removeNewsId.toString().contains(","+((NNewsBean)list.get(i)).getId().toString()+",")){
				list.remove(i);
				i--;
			}
		}
	}

	/**
	 * The only constructor that sets isUserPage; isShowHeader keeps its default of true here. The
	 * argument order differs from the others, with isUserPage before the handler.
	 */
	public ArticleAdapter(Activity context, View view, List<BaseBean> list,
						  LayoutInflater mInflater, boolean canClick, boolean isUserPage,Handler handler,boolean isExpand) {
		initData();
		this.context = context;
		this.popParent = view;
		this.list = list;
		this.mInflater = mInflater;
		this.canClick=canClick;
		this.isUserPage=isUserPage;
		this.handler=handler;
		this.isExpand=isExpand;
		showPic= NetTools.checkOutShowPic(context);
		for(int i=0;i<list.size();i++){
			if(removeNewsId!=null&&removeNewsId.toString().contains(","+((NNewsBean)list.get(i)).getId().toString()+",")){
				list.remove(i);
				i--;
			}
		}
	}


	/**
	 * Sets up what every row shares: the application, the HTTP client, the image loader singleton
	 * and the two display option sets. It is public and builds all of them anew when called again.
	 */
	public void initData(){

		mApp = BaseApplication.getSelf();
		mHttpUtils = new HttpUtils();
		imageLoader = ImageLoader.getInstance();

		options320x240= new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_tran_640x640) //
				.showImageForEmptyUri(R.drawable.image_load_tran_640x640) //
				.showImageOnFail(R.drawable.image_load_tran_640x640) //
				.cacheInMemory(true) //
				.cacheOnDisc(true) //
				.considerExifParams(true) //
				.bitmapConfig(Bitmap.Config.RGB_565) //
				.build(); //

		optionsHeader= new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_header) //
				.showImageForEmptyUri(R.drawable.image_load_header) //
				.showImageOnFail(R.drawable.image_load_header) //
				.cacheInMemory(true) //
				.cacheOnDisc(true) //
				.considerExifParams(true) //
				.bitmapConfig(Bitmap.Config.RGB_565) //
				.build(); //

	}


	@Override
	public int getCount() {
		// Returns 0 for a null or empty list, so the adapter can be attached before any data
		// arrives.
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw entry at the position; the position must be below getCount().
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private List<List<BaseBean>> getCommentData(JSONArray array){
		try{
			List<List<BaseBean>> list=new ArrayList<>();
			for(int i=0 ; i < array.length();i++){
				List<BaseBean> listComment= UtilTools.getListFromJSONArray(new JSONArray(array.get(i).toString()), new NCommentBean(),	NCommentBean.class);
				Collections.reverse(listComment); //反序排列，
				list.add(listComment);
			}
			return list;
		}
		catch(Exception ee){
			ee.printStackTrace();
			try{
				return null;
			}catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * Binds one post row. Row views are recycled through ViewHolderArticle, so every state one
	 * post can change, such as visibility, texts, layout params and listeners, is set again here
	 * for the post at this position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolderArticle holderNews;
		if (convertView == null) {
			holderNews = new ViewHolderArticle();
			convertView = mInflater.inflate(R.layout.item_main_allview, null, false);//main_全图模式
			holderNews.ivHeader=(CircleImageView) convertView.findViewById(R.id.ivHeader);
			holderNews.tvName=(TextView) convertView.findViewById(R.id.tvName);
			holderNews.tvTime=(TextView) convertView.findViewById(R.id.tvTime);
			holderNews.tvZhanName=(TextView) convertView.findViewById(R.id.tvZhanName);
			holderNews.tvTitle=(TextView) convertView.findViewById(R.id.tvTitle);
			holderNews.ivDing=(ImageView) convertView.findViewById(R.id.ivDing);
			holderNews.ivComment=(ImageView) convertView.findViewById(R.id.ivComment);
			holderNews.ivShare=(ImageView) convertView.findViewById(R.id.ivShare);
			holderNews.ivReport=(ImageView) convertView.findViewById(R.id.ivReport);
			holderNews.ivContentPic=(ImageView) convertView.findViewById(R.id.ivContentPic);
			holderNews.rlDing=(RelativeLayout) convertView.findViewById(R.id.rlDing);
			holderNews.rlComment=(RelativeLayout) convertView.findViewById(R.id.rlComment);
			holderNews.rlShare=(RelativeLayout) convertView.findViewById(R.id.rlShare);
			holderNews.rlReport=(RelativeLayout) convertView.findViewById(R.id.rlReport);
			holderNews.tvDingHint=(TextView) convertView.findViewById(R.id.tvDingHint);
			holderNews.lvComment=(ListViewInScroll) convertView.findViewById(R.id.lvComment);
			holderNews.llFloorComment=(LinearLayout) convertView.findViewById(R.id.llFloorComment);
			holderNews.hlvHeader=(HorizontalListView) convertView.findViewById(R.id.hlvHeader);
			holderNews.rlHLV=(RelativeLayout) convertView.findViewById(R.id.rlHLV);
			holderNews.tvAllComment=(TextView) convertView.findViewById(R.id.tvAllComment);
			// The holder is kept in the tag so the else branch can reuse the looked-up views
			// without searching again.
			convertView.setTag(holderNews);
		} else {
			holderNews = (ViewHolderArticle) convertView.getTag();
		}
		if(list!=null&&list.size()>0){
			final NNewsBean bean = (NNewsBean) list.get(position);
			// Schedules the timed removal on each bind; removeNews skips posts already recorded,
			// and a queued removal does nothing once the post has left the list.
			removeNews(bean, position);
			holderNews.tvName.setText(NStringTools.GetResultString(bean.getNickname(), ""));
			holderNews.tvTime.setText(DateHelper.cntTimeDifference(bean.getCreatetime(),"前"));
			holderNews.tvZhanName.setText(NStringTools.GetResultString(bean.getSupportname(), ""));
			holderNews.tvTitle.setText(NStringTools.GetResultString(bean.getNewstitle(), ""));

			// The comment JSON is parsed up to three times here. A non-empty result fills the
			// preview list, which the three-argument-plus-false adapter caps at 10 rows; a null or
			// empty result hides the block so a recycled row does not keep the previous post's
			// comments.
			if(UtilTools.getListFromJSONArray(bean.getComment(), new FloorCommentBean(), FloorCommentBean .class)!=null&&UtilTools.getListFromJSONArray(bean.getComment(), new FloorCommentBean(), FloorCommentBean .class).size()>0){
				CommentWeiboFloorAdapter commentWeiboFloorAdapter =new CommentWeiboFloorAdapter(context, false, bean,UtilTools.getListFromJSONArray(bean.getComment(), new FloorCommentBean(), FloorCommentBean .class));
				holderNews.lvComment.setAdapter(commentWeiboFloorAdapter);
				holderNews.llFloorComment.setVisibility(View.VISIBLE);
			}
			else{
				holderNews.llFloorComment.setVisibility(View.GONE);
			}

			// Picture, supporter name, supporter id and supporter avatar strings are split into
			// lists. Names, ids and avatars are matched by index in UserHeaderAdapter and in the
			// like test, so the three strings must list supporters in the same order.
			final List<String> listpic= UtilTools.getListUrls(NStringTools.GetResultString(bean.getListpicurl(), ""));
			List<String> listSurrportName= UtilTools.getListUrls(NStringTools.GetResultString(bean.getSupportname(), ""));
			List<String> listSurrportId= UtilTools.getListUrls(NStringTools.GetResultString(bean.getSupportid(), ""));
			List<String> listSurrportPic= UtilTools.getListUrlsCortainSpac(NStringTools.GetResultString(bean.getSupportfacepicurl(), ""));
			if(listSurrportName!=null){
				LayoutParams lp;
				// The avatar strip gets 35 dp per supporter, capped at five to match
				// UserHeaderAdapter's five cells. Example: 3 supporters make it 105 dp wide, while
				// 8 supporters stop at 175 dp.
				if(listSurrportName.size()>5){
					lp = new LayoutParams((int)(5*ScreenUtils.dpToPx(context,35)),(int)ScreenUtils.dpToPx(context,35));
				}
				else{
					lp = new LayoutParams((int)(listSurrportName.size()*ScreenUtils.dpToPx(context,35)),(int)ScreenUtils.dpToPx(context,35));
				}
				holderNews.rlHLV.setLayoutParams(lp);
				UserHeaderAdapter userHeaderAdapter=new UserHeaderAdapter( context, bean, listSurrportId, listSurrportPic);
				holderNews.hlvHeader.setAdapter(userHeaderAdapter);
			}
				// Replaces the raw supporter text set above with a count, for example 4 names give
				// "4赞"; a null list gives "0赞".
				holderNews.tvZhanName.setText((listSurrportName!=null?listSurrportName.size():0)+"赞");

			// With isExpand true, a post with 4 comments shows "显示全部4评论" and one with 3 hides the
			// link; with isExpand false the link needs 11 or more comments. A null comment count
			// always hides it.
			if(isExpand&&bean.getCommentnum()!=null&&bean.getCommentnum()>3){
				holderNews.tvAllComment.setVisibility(View.VISIBLE);
				holderNews.tvAllComment.setText("显示全部"+bean.getCommentnum()+"评论");
			}
			else if(!isExpand&&bean.getCommentnum()!=null&&bean.getCommentnum()>10){
				holderNews.tvAllComment.setVisibility(View.VISIBLE);
				holderNews.tvAllComment.setText("显示全部"+bean.getCommentnum()+"评论");
			}
			else{
				holderNews.tvAllComment.setVisibility(View.GONE);
			}
			// LinkMovementMethod is what delivers taps to the ClickableSpans built by
			// addMarkClickablePart; without it the spans would be drawn but would not react.
			holderNews.tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
			holderNews.tvTitle.setText(addMarkClickablePart(context,bean), TextView.BufferType.SPANNABLE);
			if(UtilTools.isLogin()){
				// The like state is decided by finding the logged-in user id among the supporter
				// ids. The same test later decides whether a click sends isdelete.
				if(listSurrportId.contains(BaseApplication.getLoginUserBean().getUserid().toString())){
					// Current user is among the supporters, so the button offers to cancel and
					// takes the icon_zhan_green background.
					holderNews.tvDingHint.setText("取消");
					holderNews.ivDing.setBackgroundResource(R.drawable.icon_zhan_green);
				}
				else{
					holderNews.tvDingHint.setText("点赞");
					holderNews.ivDing.setBackgroundResource(R.drawable.icon_zhan_press);
				}
			}
			else{
				// Logged-out users get the plain like state, the same as a logged-in user who has
				// not liked the post.
				holderNews.tvDingHint.setText("点赞");
				holderNews.ivDing.setBackgroundResource(R.drawable.icon_zhan_press);
			}
			// Pictures and avatars are requested only when showPic is on. When the first picture
			// URL carries size attributes, the view is resized to the screen width before the load
			// starts, so the placeholder already takes the final height.
			if(showPic){
				if(listpic!=null&&listpic.size()>0){
					List<Integer> listImageAttr= NStringTools.getImageAttrFromUrl(listpic.get(0));
					if(listImageAttr!=null){
						DisplayMetrics outMetrics = new DisplayMetrics();
						context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
						int width_display= outMetrics.widthPixels;
						// Index 0 of the attributes serves as width and 1 as height. Multiplying
						// before dividing keeps the integer result close: a 1080-pixel-wide screen
						// and a 640 by 480 picture give 1080 * 480 / 640 = 810 pixels high.
						int height_display= width_display * listImageAttr.get(1) / listImageAttr.get(0);  //高度等比例缩放
						LayoutParams lp = new LayoutParams(width_display,height_display);
						holderNews.ivContentPic.setLayoutParams(lp);
					}
					imageLoader.displayImage(listpic.get(0), holderNews.ivContentPic, options320x240, animateFirstListener);
				}else{
					// An empty URL makes the loader show the empty-URI placeholder, replacing
					// whatever the recycled view showed for an earlier post.
					imageLoader.displayImage("", holderNews.ivContentPic, options320x240, animateFirstListener);
				}
				imageLoader.displayImage(bean.getFacepicurl(), holderNews.ivHeader, optionsHeader, animateFirstListener);
			}
			// Copied to a final local so the click listener can capture it and pass it to
			// AddSurpportNews.
			final TextView tvDingHint=holderNews.tvDingHint;
			holderNews.rlDing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends userid and newsid, and adds isdelete 1 when the user is already among
					// the supporters, so the same button toggles the like. Whether isdelete was
					// added is passed on so the callback knows to store or remove the post id
					// afterwards.
					if(UtilTools.isLogin()){
						try {
							JSONObject params =new JSONObject();
							params.put("userid", BaseApplication.getLoginUserBean().getUserid());
							params.put("newsid", bean.getId());
							if(listSurrportId.contains(BaseApplication.getLoginUserBean().getUserid().toString())){
								params.put("isdelete", 1);
							}
							if(isUserPage){
								params.put("isuserpage", "1");
							}
							else{
								params.put("isuserpage", "0");
							}
							// toid is the post author's id, used by DgTools.AddAction when the
							// like succeeds.
							new AddSurpportNews(tvDingHint, bean,
									bean.getUserid().toString(), params.has("isdelete")).execute(
									CommonRequestUrl.AddDGSupportService, params);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else{
						// Logged-out users get a confirm dialog; its positive button opens login
						// and its negative button does nothing.
						ViewTools.showConfirm(context, "", "登录后才能点赞", "确定", "取消", new  DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface arg0,
									int arg1) {
								JumpTools.JumpToLogin(context);
							}
						}, new  DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface arg0,
									int arg1) {

							}
						});
					}

				}
			});

			holderNews.ivHeader.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					JumpTools.JumpToShowUserInfo(context,bean.getUserid().toString());
				}
			});

			// Top-level comment on the post: isFloor is false and there is no parent comment, so
			// no parentid is sent and the input keeps its default hint.
			holderNews.rlComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PopupWindow mPopupWindow = getCommentPopupWindow(context, false, bean,null);
					mPopupWindow.showAtLocation(popParent, Gravity.BOTTOM, 0, 0);
					mPopupWindow.update();
				}
			});
			holderNews.rlShare.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// currentNewsBean is assigned after showShare returns; handleMessage reads it
					// when a success result is handled.
					showShare(context, bean);
					currentNewsBean=bean;
				}
			});
			holderNews.ivReport.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PopupWindow mPopupWindow=getOtherPopupWindow(bean);
					mPopupWindow.showAtLocation(popParent, Gravity.BOTTOM, 0, 0);
					mPopupWindow.update();
				}
			});

			// In clickable mode both the row and "show all" open the detail list, and the picture
			// gets no listener of its own.
			if(canClick){
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						JumpTools.JumpToShowArticleList(context, bean);
					}
				});

				holderNews.tvAllComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						JumpTools.JumpToShowArticleList(context, bean);
					}
				});
			}
			else{
				// In detail mode the picture opens the picture viewer, and "show all" swaps in a
				// comment adapter with isExpand true, which has no row cap, then hides itself.
				holderNews.ivContentPic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						JumpTools.JumpToPicture(context, bean);
					}
				});
				// Copied to a final local so the listener made during this bind updates the row it
				// was bound with.
				final ViewHolderArticle rowHolder=holderNews;
				holderNews.tvAllComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(UtilTools.getListFromJSONArray(bean.getComment(), new FloorCommentBean(), FloorCommentBean .class)!=null&&UtilTools.getListFromJSONArray(bean.getComment(), new FloorCommentBean(), FloorCommentBean .class).size()>0){
							CommentWeiboFloorAdapter commentWeiboFloorAdapter =new CommentWeiboFloorAdapter(context, true, bean,UtilTools.getListFromJSONArray(bean.getComment(), new FloorCommentBean(), FloorCommentBean .class));
							rowHolder.lvComment.setAdapter(commentWeiboFloorAdapter);
							rowHolder.llFloorComment.setVisibility(View.VISIBLE);
						}
						else{
							rowHolder.llFloorComment.setVisibility(View.GONE);
						}
						rowHolder.tvAllComment.setVisibility(View.GONE);
					}
				});
			}

		}

		return convertView;
	}

	/**
	 * Caches the view lookups of one item_main_allview row; getView stores it in the row's tag.
	 */
	private class ViewHolderArticle {
		TextView tvName;
		CircleImageView ivHeader;
		TextView tvTime;
		TextView tvZhanName;
		TextView tvTitle;
		ImageView ivDing;
		ImageView ivComment;
		ImageView ivShare;
		ImageView ivReport;
		RelativeLayout rlDing;
		RelativeLayout rlComment;
		RelativeLayout rlShare;
		RelativeLayout rlReport;
		TextView tvDingHint;
		ImageView ivContentPic;
		ListViewInScroll lvComment;
		LinearLayout llFloorComment;
		HorizontalListView hlvHeader;
		RelativeLayout rlHLV;
		TextView tvAllComment;


	}
	private void removeNews(final NNewsBean bean,final int position){
		// Posts with a stilltime are taken out of the list stilltime seconds after being bound,
		// for example 30 gives 30000 ms. The id is then recorded so later adapters filter the post
		// out on construction. Each bind queues its own removal, and only the first that still
		// finds the post in the list removes it.
		if(bean.getStilltime()!=null&&(removeNewsId==null||!removeNewsId.toString().contains(","+bean.getId().toString()+","))){


			// A Handler created without a Looper binds to the calling thread's looper; getView
			// runs on the UI thread, so run() changes the list and redraws on that thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The list may have been emptied while the delay ran, in which case there is
					// nothing to remove.
					if(list == null || list.isEmpty()){
						return;
					}else if(list.remove(bean)){
						removeNewsId.append(","+bean.getId().toString()+",");
						notifyDataSetChanged();
					}
				}

			},bean.getStilltime()*1000);

		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Shows the supporter avatar strip. Cells open the user whose id sits at the same index in
	 * listSurrportId, except the cell at position 4, which shows a "more" icon and opens the full
	 * supporter list for the post.
	 */
	public class UserHeaderAdapter extends BaseAdapter {

		private Context context;
		List<String> listSurrportId;
		List<String> listSurrportPic;
		private NNewsBean newsBean;


		public UserHeaderAdapter(Context context, NNewsBean newsBean,List<String> listSurrportId,List<String> listSurrportPic) {
			this.context = context;
			this.listSurrportId = listSurrportId;
			this.listSurrportPic = listSurrportPic;
			this.newsBean=newsBean;
			initData();
		}

		public void initData() {
		}

		@Override
		public int getCount() {

			// Equals min(size, 5): 3 avatars give 3 cells, 7 give 5, and a null list gives 0.
			int count=0;
			if(listSurrportPic!=null){
				if(listSurrportPic.size()<5){
					count=listSurrportPic.size();
				}
				else{
					count=5;
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return listSurrportPic.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {

			CircleImageView ivHeader;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			if (convertView == null) {
				h = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_user_header, null);
				h.ivHeader=(CircleImageView) convertView.findViewById(R.id.ivHeader);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			// Position 4 is the last cell getCount allows, so with exactly five supporters the
			// fifth cell shows the "more" icon as well.
			if(position==4){
				h.ivHeader.setBackgroundResource(R.drawable.icon_more_header);

			}
			else{
				imageLoader.displayImage(listSurrportPic.get(position), h.ivHeader, optionsHeader, animateFirstListener);
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(position==4){
						JumpTools.JumpToShowSurpportList(context,newsBean.getId().toString());
					}
					else{
						JumpTools.JumpToShowUserInfo(context,listSurrportId.get(position));
					}
				}
			});
			return convertView;
		}
	}
	/**
	 * Lists a post's flat comments, one FloorCommentBean per row, each as one styled line. Tapping
	 * the row or the comment text opens the reply popup for that comment, and the name links open
	 * user pages. The three-argument constructor leaves isExpand false.
	 */
	public class CommentWeiboFloorAdapter extends BaseAdapter {

		private Context context;
		private List<BaseBean> list;
		private NNewsBean newsBean;
		private boolean isExpand;		//false时最多显示10条



		public CommentWeiboFloorAdapter(Context context,NNewsBean newsBean,List<BaseBean> list) {
			this.context = context;
			this.list = list;
			this.newsBean=newsBean;
			initData();
		}

		public CommentWeiboFloorAdapter(Context context,boolean isExpand,NNewsBean newsBean,List<BaseBean> list) {
			this.context = context;
			this.isExpand=isExpand;
			this.list = list;
			this.newsBean=newsBean;
			initData();
		}

		public void initData() {
		}

		@Override
		public int getCount() {

			// Example: 14 comments show as 10 rows when isExpand is false and as all 14 when it is
			// true; a null list gives 0 either way.
			if(isExpand){
				return list!=null ? list.size() : 0;
			}
			else{
				if(list!=null&&list.size()>10){
					return 10;
				}
				else{
					return list!=null ? list.size() : 0;
				}
			}
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {

			TextView tvContent;

		}
		/**
		 * Builds "name 回复 parent : content", or "name : content" without a parent, and places
		 * spans by character offsets: the name opens its user, the parent name opens the parent
		 * user, and the rest opens the reply popup. Example: name "u1", parent "u2" and content
		 * "hi" give 13 characters; the name spans 0 to 2, the parent 6 to 8 because " 回复 " is 4
		 * characters, and the reply span 8 to 13 covers " : hi".
		 */
		private SpannableStringBuilder addWeiboFloorClickablePart(Context context,final NNewsBean newsBean,final FloorCommentBean floorCommentBean){

			final String replyStr=" 回复 ";
			final String dotStr=" : ";

			// The spannable starts empty, so the offsets counted in sbBuilder are also the offsets
			// in ssb.
			SpannableString spanStr = new SpannableString("");
			StringBuilder sbBuilder = new StringBuilder();
			sbBuilder.append(floorCommentBean.getName());
			if(floorCommentBean.getParentusername()!=null){
				sbBuilder.append(replyStr);
				sbBuilder.append(floorCommentBean.getParentusername());
			}
			sbBuilder.append(dotStr);
			sbBuilder.append(floorCommentBean.getContent());


			SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
			ssb.append(sbBuilder);

			ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					JumpTools.JumpToShowUserInfo(context, floorCommentBean.getUserid());
				}
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setARGB(255, 62, 195, 162);
					ds.setUnderlineText(false);
				}
			}, 0, floorCommentBean.getName().length(),0);

			if(floorCommentBean.getParentusername()!=null){
				ssb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						JumpTools.JumpToShowUserInfo(context, floorCommentBean.getParentuserid());
					}
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setARGB(255, 62, 195, 162);
						ds.setUnderlineText(false);
					}
				}, floorCommentBean.getName().length()+replyStr.length(), floorCommentBean.getName().length()+floorCommentBean.getParentusername().length()+replyStr.length(),0);

				ssb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						PopupWindow mPopupWindow=getCommentPopupWindow(context,true,newsBean,floorCommentBean);
						mPopupWindow.showAtLocation(popParent, Gravity.BOTTOM, 0, 0);
						mPopupWindow.update();

					}
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setARGB(255, 90, 90, 90);
						ds.setUnderlineText(false);
					}
				},floorCommentBean.getName().length()+replyStr.length()+floorCommentBean.getParentusername().length(),sbBuilder.length(),0);
			}
			else{
				ssb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						PopupWindow mPopupWindow=getCommentPopupWindow(context,true,newsBean,floorCommentBean);
						mPopupWindow.showAtLocation(popParent, Gravity.BOTTOM, 0, 0);
						mPopupWindow.update();
					}
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setARGB(255, 90, 90, 90);
						ds.setUnderlineText(false);
					}
				},floorCommentBean.getName().length(),sbBuilder.length(),0);
			}
			return ssb;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			if (convertView == null) {
				h = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_weibofloor, null);
				h.tvContent=(TextView) convertView.findViewById(R.id.tvContent);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}

			final FloorCommentBean floorCommentBean=(FloorCommentBean) list.get(position);
			// Needed so the spans' onClick methods receive taps.
			h.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
			h.tvContent.setText(addWeiboFloorClickablePart(context,newsBean,floorCommentBean), TextView.BufferType.SPANNABLE);


			// The whole row also opens the reply popup for this comment, with isFloor true so the
			// hint names its author.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PopupWindow mPopupWindow=getCommentPopupWindow(context,true,newsBean,floorCommentBean);
					mPopupWindow.showAtLocation(popParent, Gravity.BOTTOM, 0, 0);
					mPopupWindow.update();
				}
			});

			return convertView;
		};
	}

	/**
	 * Shows comment threads: each entry of threads is one thread whose last element is the row's
	 * own comment, while the earlier elements are nested into the row's main_linearLayout by add.
	 * It has its own image loader and avatar options but reads the outer isShowHeader and showPic.
	 */
	public class CommentFloorAdapter extends BaseAdapter {

		private Context context;
		private List<List<BaseBean>> threads;
		private NNewsBean newsBean;
		protected ImageLoader imageLoader;
		DisplayImageOptions optionsHeader;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		/**
		 * Padding in pixels, as setPadding takes, given to each nesting box; since boxes nest, the
		 * inset grows by 5 pixels per level.
		 */
		private int pad=5;
		public CommentFloorAdapter(Context context,NNewsBean newsBean, List<List<BaseBean>> threads) {
			this.context = context;
			this.threads = threads;
			this.newsBean=newsBean;
			initData();
		}


		public void initData() {
			imageLoader = ImageLoader.getInstance();
			optionsHeader= new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_load_header) //
					.showImageForEmptyUri(R.drawable.image_load_header) //
					.showImageOnFail(R.drawable.image_load_header) //
					.cacheInMemory(true) //
					.cacheOnDisc(true) //
					.considerExifParams(true) //
					.bitmapConfig(Bitmap.Config.RGB_565) //
					.build(); //

		}

		@Override
		public int getCount() {
			return threads != null ? threads.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return threads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			public CircleImageView ivHeader;
			public TextView tvUserName;
			public TextView tvContent;
			public TextView tvTime;
			public TextView tvDingNum;
			public LinearLayout layout;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			if (convertView == null) {
				h = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_floor, null);

				h.layout = (LinearLayout)convertView.findViewById(R.id.main_linearLayout);
				h.ivHeader=(CircleImageView) convertView.findViewById(R.id.ivHeader);
				h.tvUserName=(TextView) convertView.findViewById(R.id.tvUserName);
				h.tvContent=(TextView) convertView.findViewById(R.id.tvContent);
				h.tvTime=(TextView) convertView.findViewById(R.id.tvTime);
				h.tvDingNum=(TextView) convertView.findViewById(R.id.tvDingNum);
				convertView.setTag(h);

			} else {
				h = (ViewHolder) convertView.getTag();

			}
			if(isShowHeader){
				h.ivHeader.setVisibility(View.VISIBLE);
			}
			else{
				h.ivHeader.setVisibility(View.GONE);
			}
			// A thread must hold at least one comment, because the last element is read at size -
			// 1.
			final List<BaseBean> list=threads.get(position);
			final NCommentBean lastBean=( NCommentBean) list.get(list.size()-1);
			h.tvUserName.setText(lastBean.getName());
			// The support count is turned into text with "0" as fallback; the upvote callback
			// later parses this text and adds one.
			h.tvDingNum.setText(NStringTools.GetResultString(lastBean.getSupport().toString(), "0"));
			h.tvTime.setText(DateHelper.getNewsTime(lastBean.getCreatetime()));
			if(showPic){
				imageLoader.displayImage(lastBean.getFacepicurl(), h.ivHeader, optionsHeader, animateFirstListener);
			}
			// With two or more comments, all but the last are nested. Views left in a recycled row
			// are removed in both branches so no earlier thread stays attached. Example: a thread
			// of 4 nests floors 1 to 3 through add(2).
			if(list.size()>=2){
				h.layout.removeAllViews();
				h.layout.addView(add(context, list.size()-2,pad,list));
			}
			else{
				h.layout.removeAllViews();
			}
			// Passed to the quick action so a successful upvote can raise this row's count in
			// place.
			final TextView surpportNumTv=h.tvDingNum;

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getQuickAction(context,true,newsBean,lastBean,surpportNumTv).show(v);

				}
			});
			h.tvUserName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					JumpTools.JumpToShowUserInfo(context,lastBean.getUserid().toString());
				}
			});
			h.ivHeader.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					JumpTools.JumpToShowUserInfo(context,lastBean.getUserid().toString());
				}
			});

			return convertView;
		}
		/**
		 * Returns a box holding floors 1 to i+1: it recurses for i-1 first, so earlier floors sit
		 * inside and above, then appends comment i. Example: add(2) returns box(box(box(floor 1),
		 * floor 2), floor 3). The recursion is i+1 levels deep, and each level inflates one
		 * comment view and one box.
		 */
		private LinearLayout add( final Context context, final int i,final int pad,final List<BaseBean> list )
		{

			LinearLayout commentLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.item_comment_single, null);
			TextView tvUserName=(TextView) commentLayout.findViewById(R.id.tvUserName);
			TextView tvFloor=(TextView) commentLayout.findViewById(R.id.tvFloor);
			TextView tvContent=(TextView) commentLayout.findViewById(R.id.tvContent);
			TextView tvTime=(TextView) commentLayout.findViewById(R.id.tvTime);
			TextView tvDingNum=(TextView) commentLayout.findViewById(R.id.tvDingNum);
			CircleImageView ivHeader=(CircleImageView) commentLayout.findViewById(R.id.ivHeader);

			final NCommentBean commentBean=(NCommentBean) list.get(i);

			tvUserName.setText(commentBean.getName());

			// The floor number is the comment's index in the thread plus one, so the first element
			// of the thread is floor 1.
			tvFloor.setText((i+1)+"楼");
			tvContent.setText(commentBean.getContent());
			tvDingNum.setText(NStringTools.GetResultString(commentBean.getSupport().toString(), "0"));
			tvTime.setText(DateHelper.getNewsTime(commentBean.getCreatetime()));
			if(isShowHeader){
				ivHeader.setVisibility(View.VISIBLE);
			}
			else{
				ivHeader.setVisibility(View.GONE);
			}
			if(showPic){
				imageLoader.displayImage(commentBean.getFacepicurl(), ivHeader, optionsHeader, animateFirstListener);
			}

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// Each box gets the bordered background and the padding, so borders and insets stack
			// once per nesting level.
			layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.comment_bg_bound));
			layout.setPadding(pad, pad,pad, pad);
			commentLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getQuickAction(context,true,newsBean,commentBean,tvDingNum).show(v);

				}
			});
			tvUserName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					JumpTools.JumpToShowUserInfo(context,commentBean.getUserid().toString());
				}
			});
			ivHeader.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					JumpTools.JumpToShowUserInfo(context,commentBean.getUserid().toString());
				}
			});
			// Earlier floors are added before this comment, so they appear above it inside the
			// same box.
			if (i != 0)
			{
				layout.addView(add(context,i-1,pad,list));
			}
			layout.addView(commentLayout);
			return layout;

		}
	}

	/**
	 * Keeps a comma-wrapped id list in the SPCOMMENTSETTINGS preferences under COMMENTID and
	 * doubles as a membership test. AddSurpportNews calls it with save true after a successful
	 * like.
	 */
	public boolean addCommentId(final Context aContext,boolean save,String newsid) {
		SharedPreferences sp = aContext.getSharedPreferences(CommonData.SPCOMMENTSETTINGS,Context.MODE_PRIVATE);
		String scid=sp.getString(CommonData.COMMENTID, null);
		// Returns true only when the id is already stored, and then nothing is written. In every
		// other case it returns false, and it writes only when save is true. Example: ",3,8," with
		// id 8 returns true, while id 9 becomes ",3,8,9,".
		if(scid!=null){
			if(scid.contains(","+newsid+",")){
				return true;
			}
			else{
				String tempstr="";
				// Once the stored string is longer than 500 characters it is restarted with only
				// the new id instead of appended to, so earlier ids are dropped: a 510-character
				// string plus id 9 is stored as ",9,".
				if(scid.length()>500){
					tempstr=","+newsid+",";
				}
				else{
					tempstr=scid+newsid+",";
				}
				if(save){
					SharedPreferences.Editor e = sp.edit();
					e.putString(CommonData.COMMENTID, tempstr);
					// commit writes synchronously before it returns.
					e.commit(); // 保存修改信息
				}
				return false;
			}
		}
		else{
			String tempstr=","+newsid+",";
			if(save){
				SharedPreferences.Editor e = sp.edit();
				e.putString(CommonData.COMMENTID, tempstr);
				e.commit(); // 保存修改信息
			}
			return false;
		}
	}
	/**
	 * Removes one id and keeps the comma wrapping intact: ",3,8,9," without 8 becomes ",3,9,". An
	 * absent id leaves the string unchanged but still writes it back, and when nothing was stored
	 * the null that was read is what gets written.
	 */
	public void removeCommentId(final Context aContext,String newsid) {
		SharedPreferences sp = aContext.getSharedPreferences(CommonData.SPCOMMENTSETTINGS,Context.MODE_PRIVATE);
		String scid=sp.getString(CommonData.COMMENTID, null);

		if(scid!=null){
			if(scid.contains(","+newsid+",")){
				scid=scid.replace(","+newsid+",", ",");
			}
		}
		SharedPreferences.Editor e = sp.edit();
		e.putString(CommonData.COMMENTID, scid);
		e.commit(); // 保存修改信息
	}

	/**
	 * Menu that a tap on a comment opens. Action 1 upvotes the comment and action 2 copies its text.
	 */
	private QuickAction getQuickAction(final Context context, final boolean isFloor,final NNewsBean bean,final NCommentBean currentCommBean,final TextView surpportNumTv){
		ActionItem upvoteItem = new ActionItem(1, "顶", context.getResources().getDrawable(R.drawable.ic_add));
		ActionItem copyItem   = new ActionItem(2, "复制", context.getResources().getDrawable(R.drawable.ic_accept));
		ActionItem replyItem  = new ActionItem(3, "回复", context.getResources().getDrawable(R.drawable.ic_reply));
		QuickAction mQuickAction = new QuickAction(context);

		mQuickAction.addActionItem(upvoteItem);
		mQuickAction.addActionItem(copyItem);
		mQuickAction.addActionItem(replyItem);
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				if (actionId == 1) {
					// UtilTools.addCommentId decides whether this comment already counts as
					// upvoted; the request, carrying the comment id as id, is sent only when it
					// returns false.
					if(UtilTools.addCommentId(context, currentCommBean.getId().toString())){
						ViewTools.showLongToast(context, "已顶过此条评论");
					}
					else{
						JSONObject params =new JSONObject();
						try {
							params.put("id", currentCommBean.getId());
							// surpportNumTv is the count view of the tapped row, so the callback
							// can bump the shown number.
							new AddSurpportComment(context, surpportNumTv).execute(
									CommonRequestUrl.SupportDGCommentService, params);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else if (actionId == 2) {
					// Uses the text-only ClipboardManager from android.text, filled with the
					// comment content.
					ClipboardManager clipboardManager = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(currentCommBean.getContent());
					if (clipboardManager.getText().toString() != null) {
						ViewTools.showShortToast(context, "复制成功");
					} else {
						ViewTools.showShortToast(context, "复制失败");
					}
				}
			}
		});

		return mQuickAction;
	}

	private SpannableStringBuilder addSurrportClickablePart(Context context,final List<String> listSurrportName,final List<String> listSurrportId) {

		SpannableString spanStr = new SpannableString("");
		StringBuilder sbBuilder = new StringBuilder();
		for(int i=0;i<listSurrportName.size();i++){
			if(i==listSurrportName.size()-1){
				sbBuilder.append(listSurrportName.get(i));
			}
			else{
				sbBuilder.append(listSurrportName.get(i)+",");
			}
		}


		SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
		ssb.append(sbBuilder);

		String[] likeUsers = sbBuilder.toString().split(",");
		if (likeUsers.length > 0) {
			for (int i = 0; i < likeUsers.length; i++) {
				final int j = i;
				String name = likeUsers[i];
				int start = 0;
				for (int k = 0; k < i; k++) {
					start = start + likeUsers[k].length();
				}
				start = start + i;
				start = start + spanStr.length();
				if (start < sbBuilder.length()) {
					ssb.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							JumpTools.JumpToShowUserInfo(context,listSurrportId.get(j));
						}
						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setARGB(255, 62, 195, 162);
							ds.setUnderlineText(false);
						}
					}, start, start + name.length(), 0);
				}
			}
		}

		return ssb;
	}

	/**
	 * Builds the clickable title line: author name, title, exercise names and tag names, joined
	 * with tabs so the text can be split back into segments and each span placed by adding up
	 * segment lengths.
	 */
	private SpannableStringBuilder addMarkClickablePart(Context context,NNewsBean bean) {
		final String userid=String.valueOf(bean.getUserid());
		String userName="";
		String title="";
		if(bean.getNickname()!=null){
			userName=bean.getNickname();
		}
		if(bean.getNewstitle()!=null){
			title=bean.getNewstitle();
		}
		// Exercise names and ids, and tag names and ids, are split separately and paired by index
		// in the click handler. Tag names are split with a "#" argument, and "#" is stripped only
		// when a tag name is passed to JumpToMarkList.
		final List<String> listExerciseName= UtilTools.getListUrls(NStringTools.GetResultString(bean.getExercisename(), ""),"");
		final List<String> listExerciseID= UtilTools.getListUrls(NStringTools.GetResultString(bean.getExerciseid(), ""));
		final List<String> listMarkName= UtilTools.getListUrls(NStringTools.GetResultString(bean.getNewsclassname(), ""),"#");
		final List<String> listMarkID= UtilTools.getListUrls(NStringTools.GetResultString(bean.getNewsclassid(), ""));

		SpannableString spanStr = new SpannableString("");
		StringBuilder sbBuilder = new StringBuilder();
		// A tab and a space follow the name and the title: the tab is the split point and the
		// space is what the reader sees.
		sbBuilder.append(userName+"\t ");
		sbBuilder.append(title+"\t ");
		if(listExerciseName!=null){
			for(int i=0;i<listExerciseName.size();i++){
				sbBuilder.append(listExerciseName.get(i));
				// A separator follows an exercise when another exercise follows or any tag exists,
				// so exercises and tags read as one comma list.
				if((listMarkName!=null&&listMarkName.size()>0)||i<listExerciseName.size()-1){
					sbBuilder.append("\t,\t");
				}
			}
		}

		if(listMarkName!=null){
			for(int i=0;i<listMarkName.size();i++){
				sbBuilder.append(listMarkName.get(i));
				if(listMarkName.size()-1!=i){
					sbBuilder.append("\t,\t");
				}
			}
		}


		SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
		ssb.append(sbBuilder);
		// 按\t分段：0为用户名，1为标题，其后依次为练习名和标签，中间夹有逗号段
		String[] showText = sbBuilder.toString().split("\t");

		// Example: name "u1", title "Run", exercise "Yoga" and tag "#Fit" split into "u1", " Run",
		// " Yoga", ",", "#Fit". Names always sit at index 0 and at even indexes from 2, commas at
		// odd indexes from 3.
		if (showText.length > 0) {
			int startIndex = 0;
			for (int i = 0; i < showText.length; i++) {
				final int j=i;
				// Each span covers its segment plus the tab after it; the last segment has no tab,
				// so one is taken off. In the example the spans are 0 to 3, 8 to 14, 14 to 16 and
				// 16 to 20, with 3 to 8 left to the title.
				String name=showText[i]+"\t";
				int endIndex;
				if(i==showText.length-1){
					endIndex=name.length()-1+startIndex+spanStr.length();
				}
				else{
					endIndex=name.length()+startIndex+spanStr.length();
				}
				// Index 1, the title, gets no span and keeps the view's own text style; startIndex
				// still moves past it below.
				if(i==1){

				}
				else{
					ssb.setSpan(new ClickableSpan() {

						@Override
						public void onClick(View widget) {

							// Routes by segment index with n exercises: 0 opens the author; even
							// indexes from 2 to 2n open exercise (j-2)/2; later even indexes open
							// tag j-(j-2)/2-2-n. Example with 2 exercises: j 6 gives tag 0 and j 8
							// gives tag 1. Comma segments match no branch and do nothing.
							if(j==0){
								JumpTools.JumpToShowUserInfo(context,userid);
							}
							else if(j>1&&j<2*listExerciseName.size()+2&&j%2==0){
								JumpTools.JumpToExercixeList(context,listExerciseID.get((j-2)/2).toString(),listExerciseName.get((j-2)/2));
							}
							else if(j>listExerciseName.size()+1&&j%2==0){
								int markIndex=j-(j-2)/2-2-listExerciseName.size();
								JumpTools.JumpToMarkList(context,listMarkID.get(markIndex), listMarkName.get(markIndex).replace("#", ""));
							}
						}
						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							if(j==1){
								ds.setARGB(255, 0, 0, 0);
							}
							else if(j>2&&j%2==1){
								ds.setARGB(255, 51, 51, 51);
							}
							else{
								ds.setARGB(255, 62, 195, 162);
							}
							ds.setUnderlineText(false);
						}
					}, startIndex, endIndex, 0);
				}
				if(i!=showText.length-1){
					startIndex=endIndex;
				}
			}
		}

		return ssb;
	}

	/**
	 * Builds a focusable bottom popup with a text box for a comment on the post, or, when isFloor
	 * is true, a reply to commentbean, which must then be non-null for the hint. The keyboard is
	 * asked to open as soon as the popup is built, and a touch outside closes it.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private PopupWindow getCommentPopupWindow(final Context context,final boolean isFloor, final NNewsBean bean, final FloorCommentBean commentbean){
		View popupView = mInflater.inflate(R.layout.popupwindow_comment_reply,null);
		// The popup is only as tall as its input bar.
		final PopupWindow CommentPopupWindow = new PopupWindow(popupView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		final EditText etCommentContent=(EditText) popupView.findViewById(R.id.etCommentContent);

		CommentPopupWindow.setOutsideTouchable(true);
		CommentPopupWindow.setTouchable(true);
		CommentPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// INPUT_METHOD_NEEDED together with ADJUST_RESIZE lets the keyboard show and lifts the
		// bottom-anchored popup above it.
		CommentPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		CommentPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if(isFloor){
			etCommentContent.setHint("回复"+commentbean.getName()+":");
		}
		InputTools.KeyBoard(etCommentContent, "open");

		//以下设置点击外部，收起popupwindow
		CommentPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					CommentPopupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		popupView.findViewById(R.id.btnSend).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(UtilTools.isLogin()){
					// The body runs only when validateDataIsNull returns false for the text box;
					// otherwise nothing is sent and the popup stays open.
					if(!ViewTools.validateDataIsNull(context, etCommentContent, "评论内容")){
						// Replying to one's own comment is refused by comparing user ids as
						// strings; top-level comments skip the test because commentbean is null.
						if(commentbean!=null&&commentbean.getUserid().toString().equals(BaseApplication.getLoginUserBean().getUserid().toString())){
							ViewTools.showShortToast(context, "您无法回复自己的评论");
							InputTools.KeyBoard(etCommentContent, "close");
							CommentPopupWindow.dismiss();
						}
						else{
							JSONObject params =new JSONObject();
							try {
								LoginUserBean userBean= BaseApplication.getLoginUserBean();
								params.put("userid", userBean.getUserid());
								params.put("name", userBean.getUsername());
								params.put("coordinate", CommonStaticData.LOCATION_COORDINATE);
								params.put("location", CommonStaticData.LOCATION_ADDRESS);
								params.put("newsid", bean.getId());
								params.put("newstitle", bean.getNewstitle());
								params.put("content", etCommentContent.getText().toString());  //评论
								// parentid links the new comment to the one being answered;
								// top-level comments send none.
								if(isFloor&&commentbean!=null){
									params.put("parentid", commentbean.getId());
								}


								if(isUserPage){
									params.put("isuserpage", "1");
								}
								else{
									params.put("isuserpage", "0");
								}
								// The author's id goes in as toid for the action record made when
								// the comment succeeds.
								new AddDGMessage(context,bean, bean.getUserid().toString()).execute(
										CommonRequestUrl.AddDGCommentService, params);
							} catch (Exception e) {
								e.printStackTrace();

							}
							// The popup closes as soon as the request is started, whatever the
							// server later answers; the answer arrives as a toast and a redraw.
							CommentPopupWindow.dismiss();
						}
					}
				}
				else{
					ViewTools.showConfirm(context, "", "登录后才能评论", "确定", "取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface arg0,
								int arg1) {
							JumpTools.JumpToLogin(context);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface arg0,
								int arg1) {

						}
					});
				}
			}
		});
		return CommentPopupWindow;
	}
	/**
	 * Same popup setup as the comment popup, for a report with a reason text; the report carries
	 * the user, the static location fields and the post id.
	 */
	private PopupWindow getReportPopupWindow(final NNewsBean bean){

		View popupView = mInflater.inflate(R.layout.popupwindow_report_reply,null);
		final PopupWindow reportPopupWindow = new PopupWindow(popupView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		final EditText etReportContent=(EditText) popupView.findViewById(R.id.etReportContent);

		reportPopupWindow.setOutsideTouchable(true);
		reportPopupWindow.setTouchable(true);
		reportPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		reportPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		reportPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		InputTools.KeyBoard(etReportContent, "open");

		//以下设置点击外部，收起popupwindow
		reportPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					reportPopupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		popupView.findViewById(R.id.btnSend).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(UtilTools.isLogin()){
					// The report is sent and the popup closed only when validateDataIsNull returns
					// false for the reason box.
					if(!ViewTools.validateDataIsNull(context, etReportContent, "举报理由")){
						JSONObject params =new JSONObject();
						try {
							params.put("userid", BaseApplication.getLoginUserBean().getUserid());
							params.put("coordinate", CommonStaticData.LOCATION_COORDINATE);
							params.put("location", CommonStaticData.LOCATION_ADDRESS);
							params.put("newsid", bean.getId());
							params.put("content", etReportContent.getText().toString());
							new AddDGReport().execute(
									CommonRequestUrl.AddDGReportService, params);

						} catch (Exception e) {
							e.printStackTrace();
						}
						reportPopupWindow.dismiss();
					}
				}
				else{
					ViewTools.showConfirm(context, "", "登录后才能举报", "确定", "取消", new  DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface arg0,
								int arg1) {
							JumpTools.JumpToLogin(context);
						}
					}, new  DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface arg0,
								int arg1) {

						}
					});
				}
			}
		});
		return reportPopupWindow;
	}

	/**
	 * Builds the post's menu: report opens the report popup, follow calls DgTools.AddAttention,
	 * collect sends a collection request and delete asks for confirmation first. Each button
	 * closes the menu as part of its action.
	 */
	private PopupWindow getOtherPopupWindow(final NNewsBean bean){
		View popupView = mInflater.inflate(R.layout.popupwindow_list_other,null);
		final PopupWindow otherPopupWindow = new PopupWindow(popupView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		final EditText etReportContent=(EditText) popupView.findViewById(R.id.etReportContent);

		otherPopupWindow.setOutsideTouchable(true);
		otherPopupWindow.setTouchable(true);
		otherPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		otherPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		otherPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


		//以下设置点击外部，收起popupwindow
		otherPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					otherPopupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		popupView.findViewById(R.id.btnReport).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The report popup is shown before this menu is dismissed, anchored to the same
				// parent view.
				PopupWindow mPopupWindow=getReportPopupWindow(bean);
				mPopupWindow.showAtLocation(popParent, Gravity.BOTTOM, 0, 0);
				mPopupWindow.update();
				otherPopupWindow.dismiss();
			}
		});

		popupView.findViewById(R.id.btnAttention).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				otherPopupWindow.dismiss();
				DgTools.AddAttention(context,bean.getId().toString(),bean.getUserid().toString());

			}
		});
		popupView.findViewById(R.id.btnStore).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				otherPopupWindow.dismiss();
				if(UtilTools.isLogin()){
					try {
						JSONObject params =new JSONObject();
						params.put("userid", BaseApplication.getLoginUserBean().getUserid());
						params.put("newsid", bean.getId());
						new AddDGCollection().execute(
								CommonRequestUrl.AddDGCollectionService, params);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else{
					ViewTools.showConfirm(context, "", "登录后才能收藏作品", "确定", "取消", new  DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface arg0,
								int arg1) {
							JumpTools.JumpToLogin(context);
						}
					}, new  DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface arg0,
								int arg1) {

						}
					});
				}

			}
		});
		// Owners see delete but not follow or report; everyone else, logged in or not, sees follow
		// and report but not delete. Collect keeps the visibility given by the layout.
		if(UtilTools.isLogin()){
			if(NStringTools.GetResultString(bean.getUserid().toString(), "").equals(BaseApplication.getLoginUserBean().getUserid().toString())){
				popupView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
				popupView.findViewById(R.id.btnAttention).setVisibility(View.GONE);
				popupView.findViewById(R.id.btnReport).setVisibility(View.GONE);
			}
			else{
				popupView.findViewById(R.id.btnDelete).setVisibility(View.GONE);
				popupView.findViewById(R.id.btnAttention).setVisibility(View.VISIBLE);
				popupView.findViewById(R.id.btnReport).setVisibility(View.VISIBLE);
			}
		}
		else{
			popupView.findViewById(R.id.btnDelete).setVisibility(View.GONE);
			popupView.findViewById(R.id.btnAttention).setVisibility(View.VISIBLE);
			popupView.findViewById(R.id.btnReport).setVisibility(View.VISIBLE);
		}
		popupView.findViewById(R.id.btnDelete).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				otherPopupWindow.dismiss();
				if(UtilTools.isLogin()){
					// Login and ownership are tested again at tap time; a tap that fails either
					// test only closes the menu.
					if(NStringTools.GetResultString(bean.getUserid().toString(), "").equals(BaseApplication.getLoginUserBean().getUserid().toString())){
						ViewTools.showConfirm(context, "", "确定要删除吗?", "确定", "取消", new  DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface arg0,
									int arg1) {
								// The request is sent only when a handler is set, since success is
								// reported through handler.sendEmptyMessage(1).
								if(handler!=null){
									try {
										JSONObject params =new JSONObject();
										params.put("userid", BaseApplication.getLoginUserBean().getUserid());
										params.put("newsid", bean.getId());
										new UpdateDGNewsInfo().execute(
												CommonRequestUrl.UpdateDGNewsInfoService, params);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, new  DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface arg0,
									int arg1) {

							}
						});
					}
				}

			}
		});
		return otherPopupWindow;
	}

	/**
	 * Like or unlike request. The result code is read as a string: "1" success, "2" toast the
	 * server's message, "3" toast a server error; the checks are separate ifs, so any other code
	 * does nothing. A failing JSON parse is caught and only logged.
	 */
	private class AddSurpportNews extends BaseRequestPost {
		public AddSurpportNews(final TextView textView,final NNewsBean bean,final String toid,final boolean isDelete) {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if (responseInfo.result != null) {
							final JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if(UtilTools.getJSONString("result", jsonObject).equals("1")){
								// On success it records a support action for the author, then puts
								// the server's copy of the post in place and redraws.
								DgTools.AddAction(context,bean.getId().toString(),toid,"support");
								final BaseBean beanResult= UtilTools.getBeanFromJSONObject(new JSONObject(UtilTools.getJSONString("news", jsonObject)),NNewsBean.class);
								// Replaces the row that holds the liked post with the post
								// returned under "news", so the like count and button state redraw
								// from server data.
								int at=list.indexOf(bean);
								if(at>=0){
									list.set(at, beanResult);
								}
								notifyDataSetChanged();
								// A like stores the post id through addCommentId with save true;
								// an unlike takes it out again through removeCommentId.
								if(!isDelete){
									addCommentId(context, true, bean.getId().toString());
								}
								else{
									removeCommentId(context, bean.getId().toString());
								}
							}
							if(UtilTools.getJSONString("result", jsonObject).equals("2")){
								ViewTools.showShortToast(context, UtilTools.getJSONString("message", jsonObject));
							}
							if(UtilTools.getJSONString("result", jsonObject).equals("3")){
								ViewTools.showShortToast(context, "服务器错误");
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
	/**
	 * Upvote request for a comment; on success it raises the row's count by parsing the shown
	 * text, so "4" becomes "5". A count text that is not a number throws inside the try and is
	 * only logged.
	 */
	private class AddSurpportComment extends BaseRequestPost {
		public AddSurpportComment(final Context context,final TextView surpportNumTv) {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if (responseInfo.result != null) {
							final JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if(UtilTools.getJSONString("result", jsonObject).equals("1")){
								ViewTools.showShortToast(context, "顶+1");
								if(surpportNumTv!=null){
									surpportNumTv.setText(Integer.valueOf(surpportNumTv.getText().toString())+1+"");
								}
							}
							if(UtilTools.getJSONString("result", jsonObject).equals("2")){
								ViewTools.showLongToast(context, UtilTools.getJSONString("message", jsonObject));
							}
							if(UtilTools.getJSONString("result", jsonObject).equals("3")){
								ViewTools.showShortToast(context, "服务器错误");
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

	/**
	 * Comment request; on success it toasts, records a comment action for the author, then
	 * replaces the post row with the server's copy under "news", so the new comment shows after
	 * the redraw.
	 */
	private class AddDGMessage extends BaseRequestPost {
		public AddDGMessage(final Context context,final NNewsBean bean,final String toid) {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if (responseInfo.result != null) {
							final JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if(UtilTools.getJSONString("result", jsonObject).equals("1")){
								ViewTools.showShortToast(context, "评论成功");
								DgTools.AddAction(context,bean.getId().toString(),toid,"comment");
								final BaseBean beanResult= UtilTools.getBeanFromJSONObject(new JSONObject(UtilTools.getJSONString("news", jsonObject)),NNewsBean.class);
								// Same write-back as for likes, into the row that holds the
								// commented post.
								int at=list.indexOf(bean);
								if(at>=0){
									list.set(at, beanResult);
								}
								notifyDataSetChanged();
							}
							if(UtilTools.getJSONString("result", jsonObject).equals("2")){
								ViewTools.showLongToast(context, UtilTools.getJSONString("message", jsonObject));
							}
							if(UtilTools.getJSONString("result", jsonObject).equals("3")){
								ViewTools.showShortToast(context, "服务器错误");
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
	/**
	 * Report request; the callback only shows a toast chosen by the result code.
	 */
	private class AddDGReport extends BaseRequestPost {
		public AddDGReport() {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if (responseInfo.result != null) {
							final JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if(UtilTools.getJSONString("result", jsonObject).equals("1")){
								ViewTools.showShortToast(context, "举报成功");
							}
							if(UtilTools.getJSONString("result", jsonObject).equals("2")){
								ViewTools.showLongToast(context, UtilTools.getJSONString("message", jsonObject));
							}
							if(UtilTools.getJSONString("result", jsonObject).equals("3")){
								ViewTools.showShortToast(context, "服务器错误");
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

	/**
	 * Collection request; the callback only shows a toast chosen by the result code.
	 */
	private class AddDGCollection extends BaseRequestPost {
		public AddDGCollection() {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if (responseInfo.result != null) {
							final JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if(UtilTools.getJSONString("result", jsonObject).equals("1")){
								ViewTools.showShortToast(context, "收藏成功");
							}
							if(UtilTools.getJSONString("result", jsonObject).equals("2")){
								ViewTools.showLongToast(context, UtilTools.getJSONString("message", jsonObject));
							}
							if(UtilTools.getJSONString("result", jsonObject).equals("3")){
								ViewTools.showShortToast(context, "服务器错误");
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
	private class DeleteDGCollection extends BaseRequestPost {
		public DeleteDGCollection() {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if (responseInfo.result != null) {
							final JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if(UtilTools.getJSONString("result", jsonObject).equals("1")){
								ViewTools.showShortToast(context, "取消收藏成功");
							}
							if(UtilTools.getJSONString("result", jsonObject).equals("2")){
								ViewTools.showLongToast(context, UtilTools.getJSONString("message", jsonObject));
							}
							if(UtilTools.getJSONString("result", jsonObject).equals("3")){
								ViewTools.showShortToast(context, "服务器错误");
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
	/**
	 * Delete request; on result "1" it posts message 1 to handler, which the delete button checked
	 * for null before sending.
	 */
	private class UpdateDGNewsInfo extends BaseRequestPost {
		public UpdateDGNewsInfo() {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if (responseInfo.result != null) {
							final JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if(UtilTools.getJSONString("result", jsonObject).equals("1")){
								ViewTools.showShortToast(context, "删除成功");
								handler.sendEmptyMessage(1);
							}
							if(UtilTools.getJSONString("result", jsonObject).equals("2")){
								ViewTools.showLongToast(context, UtilTools.getJSONString("message", jsonObject));
							}
							if(UtilTools.getJSONString("result", jsonObject).equals("3")){
								ViewTools.showShortToast(context, "服务器错误");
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


	/**
	 * Starts a silent share with no preset platform and the title as text; a null title is turned
	 * into "" by GetResultString before it is passed on.
	 */
	private void showShare(Activity context,NNewsBean nnewsBean) {
		if (nnewsBean != null) {
			String sharedContent=NStringTools.GetResultString(nnewsBean.getNewstitle(), "");

			if (sharedContent != null)
				showShare(true, null, nnewsBean, sharedContent);
			else
				ViewTools.showShortToast(context, "未获取到新闻信息");
		}
	}

	/**
	 * Fills a OnekeyShare from the post: the first picture or the shared logo, the post's news URL
	 * or a default portal address for both link fields, a title and the text. Location is attached
	 * only when both coordinates are known, and the results come back to this adapter's listener
	 * methods.
	 */
	private void showShare(boolean silent, String platform , NNewsBean bean , String content) {
		String imageUrl=null;
		List<String> listpic= UtilTools.getListUrls(NStringTools.GetResultString(bean.getListpicurl(), ""));
		if(listpic!=null&&listpic.size()>0){
			imageUrl=listpic.get(0);
		}
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
		if(imageUrl==null||imageUrl.equals("")){
			oks.setImageUrl(CommonRequestUrl.sharedLogoUrl);
		}
		else{
			oks.setImageUrl(imageUrl);
		}
		if(bean.getCnwestnewsurl()==null||bean.getCnwestnewsurl().equals("")){
			oks.setUrl("http://www.newsportal.example/");
			oks.setTitleUrl("http://www.newsportal.example/");
		}
		else{
			oks.setUrl(bean.getCnwestnewsurl());
			oks.setTitleUrl(bean.getCnwestnewsurl());
		}

		String newstitle="";
		// Titles longer than 29 characters are cut to 25 plus "...", so a 40-character title
		// becomes 28 characters; shorter or null titles are replaced by a fixed sentence.
		if(bean.getNewstitle()!=null&&bean.getNewstitle().length()>29){
			newstitle=bean.getNewstitle().substring(0,25)+"...";
		}
		else{
			newstitle="我分享了一张照片，快来看看呗~~~";
		}
		oks.setTitle(newstitle);
		oks.setText(content);


		oks.setComment("来自定格客户端");
		String latitude= LocationHelper.getLatitude();
		String longitude= LocationHelper.getLongitude();
		if(latitude!=null&&longitude!=null){
			// Both coordinates come as strings and are parsed to floats here.
			oks.setLatitude(Float.parseFloat(latitude));
			oks.setLongitude(Float.parseFloat(longitude));
		}
		// 是否直接分享（true则直接分享，false则显示分享编辑页面）
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setCallback(this);

		final String shareTitle=newstitle;
		// Adjusts the content per platform just before sending: the Sina Weibo text gets the news
		// URL appended, Wechat gets the fixed title, and WechatMoments gets the title built above.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

				if (SinaWeibo.NAME.equals(platform.getName())) {
					paramsToShare.setText(content+bean.getCnwestnewsurl());
				} else {
					paramsToShare.setText(content);
				}
				if (platform.getName().equals("Wechat")) {
					paramsToShare.setTitle("我分享了一张照片，快来看看呗~~~");
					paramsToShare.setText(content);
				}
				if (platform.getName().equals("WechatMoments")) {
					paramsToShare.setTitle(shareTitle);
					paramsToShare.setText(content);

				}

			}
		});

		// 启动分享GUI
		oks.show(context);

	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// Success is sent as arg1 1, with the action in arg2 and the platform in obj; UIHandler
		// passes the message back to this adapter's handleMessage.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		// Cancel is sent as arg1 3, handled by handleMessage like the other results.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		/** 分享失败 */
		t.printStackTrace();
		// Failure is sent as arg1 2 after the error is logged.
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Reads only arg1; success also records a share action for currentNewsBean. Returns false
		// in every case.
		switch (msg.arg1) {
			case 1: {
				// 成功

				ViewTools.showShortToast(context, "分享成功");
				DgTools.AddAction(context,currentNewsBean.getId().toString(),currentNewsBean.getUserid().toString(),"share");

			} break;
			case 2: {
				// 失败
				ViewTools.showShortToast(context, "分享失败");
			} break;
			case 3: {
				// 取消
				ViewTools.showShortToast(context, "分享取消");
			} break;
		}

		return false;
	}

	public String actionToString(int action) {
		// Turns a share action code, as carried in arg2, into a readable label; any code not
		// listed gives "UNKNOWN".
		switch (action) {
			case 1: return "ACTION_AUTHORIZING";
			case 2: return "ACTION_GETTING_FRIEND_LIST";
			case 6: return "ACTION_FOLLOWING_USER";
			case 5: return "ACTION_SENDING_DIRECT_MESSAGE";
			case 7: return "ACTION_TIMELINE";
			case 8: return "ACTION_USER_INFOR";
			case 9: return "ACTION_SHARE";
			default: {
				return "UNKNOWN";
			}
		}
	}
}
