/*
 * Static helpers that open the app's screens: each one builds an explicit Intent for one activity,
 * puts ids, names or a bean as extras under CommonData keys, and starts it from the given Context.
 * Some screens take different extras depending on the caller. FansActivity and MyAttentionActivity
 * receive either a user id or an article id. The receiving screen has to tell these cases apart by
 * which key is present. JumpToShowUserStore first checks the login state, and SquareJumpTo picks a
 * screen from the bean's newsshowtype. JumpToArticle needs an Activity because it waits for a
 * result.
 */
package com.ixberix.cnwest.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixberix.cnwest.bean.NNewsBean;
import com.ixberix.cnwest.dingge.ui.ArticleDetailActivity;
import com.ixberix.cnwest.dingge.ui.ArticleListActivity;
import com.ixberix.cnwest.dingge.ui.ExerciseListActivity;
import com.ixberix.cnwest.dingge.ui.FansActivity;
import com.ixberix.cnwest.dingge.ui.LoginActivity;
import com.ixberix.cnwest.dingge.ui.MarkListActivity;
import com.ixberix.cnwest.dingge.ui.MyAttentionActivity;
import com.ixberix.cnwest.dingge.ui.SearchActivity;
import com.ixberix.cnwest.dingge.ui.SendMessageActivity;
import com.ixberix.cnwest.dingge.ui.ShowPicsActivity;
import com.ixberix.cnwest.dingge.ui.UserCenterActivity;
import com.ixberix.cnwest.dingge.ui.UserStoreActivity;
import com.ixberix.cnwest.dingge.ui.WebsiteActivity;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;

import java.io.Serializable;

public class JumpTools
{

	/**
	 * 列表弹起用户中心
	 * 
	 * @param aContext
	 * @param userid
	 */
	public static void JumpToShowUserInfo(Context aContext, String userid)
	{
		// Only the user id is sent; the overload below also passes a news id under
		// INTENT_USER_NEWSID.
		Intent intent = new Intent(aContext, UserCenterActivity.class);
		intent.putExtra(CommonData.INTENT_USER_ID, userid);
		aContext.startActivity(intent);
	}

	/**
	 * @Description:订格详情弹出用户中心
	 * @param aContext
	 * @param userid
	 * @param newsid
	 */
	public static void JumpToShowUserInfo(Context aContext, String userid,
			String newsid)
	{
		Intent intent = new Intent(aContext, UserCenterActivity.class);
		intent.putExtra(CommonData.INTENT_USER_ID, userid);
		intent.putExtra(CommonData.INTENT_USER_NEWSID, newsid);
		aContext.startActivity(intent);
	}

	/**
	 * @Description:用户中心弹出粉丝列表
	 * @param aContext
	 * @param toid
	 */
	public static void JumpToShowUserFansList(Context aContext, String toid)
	{
		Intent intent = new Intent(aContext, FansActivity.class);
		intent.putExtra(CommonData.INTENT_USER_ID, toid);
		aContext.startActivity(intent);
	}

	/**
	 * @Description:用户中心弹出个人贴子列表
	 * @param aContext
	 * @param bean
	 */
	public static void JumpToShowArticleList(Context aContext, NNewsBean bean)
	{
		Intent intent = new Intent(aContext, ArticleListActivity.class);
		// Both the user id and the id of the bean must be non-null, since toString() is called on
		// each and would throw a NullPointerException otherwise.
		intent.putExtra(CommonData.INTENT_USER_ID, bean.getUserid().toString());
		intent.putExtra(CommonData.INTENT_USER_NEWSID, bean.getId().toString());
		aContext.startActivity(intent);
	}

	/**
	 * @Description:弹出个人贴子列表
	 * @param aContext
	 * @param userid
	 * @param newsid
	 */
	public static void JumpToShowArticleList(Context aContext, String userid,
			String newsid)
	{
		Intent intent = new Intent(aContext, ArticleListActivity.class);
		intent.putExtra(CommonData.INTENT_USER_ID, userid);
		intent.putExtra(CommonData.INTENT_USER_NEWSID, newsid);
		aContext.startActivity(intent);
	}

	/**
	 * @Description:弹出帖子顶列表
	 * @param aContext
	 * @param articleId
	 */
	public static void JumpToShowSurpportList(Context aContext,
			String articleId)
	{
		// Opens the same FansActivity as JumpToShowUserFansList, but with INTENT_ARTICLE_ID
		// instead of INTENT_USER_ID.
		Intent intent = new Intent(aContext, FansActivity.class);
		intent.putExtra(CommonData.INTENT_ARTICLE_ID, articleId);
		aContext.startActivity(intent);
	}

	/**
	 * @Description:弹出定格收藏的记录列表
	 * @param aContext
	 */
	public static void JumpToShowUserStore(final Context aContext)
	{
		// When the user is not logged in, nothing is opened directly; a confirm dialog is shown
		// instead, and aContext is final so the listener can capture it.
		if (UtilTools.isLogin())
		{
			Intent intent = new Intent(aContext, UserStoreActivity.class);
			aContext.startActivity(intent);
		} else
		{
			ViewTools.showConfirm(aContext, "", "登录后查看收藏作品", "确定", "取消",
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							// Only the login screen is opened; the store is not opened after
							// logging in, so the user has to ask for it again.
							JumpTools.JumpToLogin(aContext);
						}

					}, new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
						}
					});
		}
	}

	/**
	 * @Description:用户中心弹出关注人列表
	 * @param aContext
	 * @param userid
	 */
	public static void JumpToShowUserAttentionPeopleList(Context aContext,
			String userid)
	{
		Intent intent = new Intent(aContext, MyAttentionActivity.class);
		intent.putExtra(CommonData.INTENT_USER_ID, userid);
		aContext.startActivity(intent);
	}

	/**
	 * @Description:帖子列表弹出帖子顶人列表
	 * @param aContext
	 * @param articleId
	 */
	public static void JumpToSurppotUserList(Context aContext,
			String articleId)
	{
		// Reuses MyAttentionActivity with an article id rather than a user id, as
		// JumpToShowUserAttentionPeopleList does with user ids.
		Intent intent = new Intent(aContext, MyAttentionActivity.class);
		intent.putExtra(CommonData.INTENT_ARTICLE_ID, articleId);
		aContext.startActivity(intent);
	}

	/**
	 * @Description:弹出帖子详情 
	 * @param aContext
	 * @param bean
	 */
	public static void JumpToArticle(Activity aContext, NNewsBean bean)
	{
		// The caller's bean is changed here: its comment is set to null before it is put into the
		// intent, so the caller also sees the cleared comment afterwards.
		bean.setComment(null);
		Intent intent = new Intent(aContext, ArticleDetailActivity.class);
		intent.putExtra(CommonData.INTENT_ARTICLE, bean);
		// The result comes back to the caller's onActivityResult under
		// CommonStaticData.REQUEST_ACTIVITY_ARTICLE, which is why this method takes an Activity
		// and not a Context.
		aContext.startActivityForResult(intent, CommonStaticData.REQUEST_ACTIVITY_ARTICLE);
	}
	
	/**
	 * @Description:弹出标签下帖子列表
	 * @param aContext
	 */
	public static void JumpToMarkList(Context aContext, String markId,
			String markName)
	{
		Intent intent = new Intent(aContext, MarkListActivity.class);
		intent.putExtra(CommonData.INTENT_MARK_ID, markId);
		intent.putExtra(CommonData.INTENT_MARK_NAME, markName);
		aContext.startActivity(intent);
	}
	
	/**
	 * @Description:弹出训练营列表页面
	 * @param aContext
	 */
	public static void JumpToExercixeList(Context aContext,String id, String name)
	{
		Intent intent = new Intent(aContext, ExerciseListActivity.class);
		intent.putExtra(CommonData.INTENT_EXERCISE_ID, id);
		intent.putExtra(CommonData.INTENT_EXERCISE_NAME, name);
		aContext.startActivity(intent);
	}
	
	/**
	 * 弹出登陆界面
	 * @param aContext
	 */
	public static void JumpToLogin(Context aContext)
	{
		Intent intent = new Intent(aContext, LoginActivity.class);
		aContext.startActivity(intent);
	}

	/**
	 * @Description:弹出图片查看画廊
	 * @param aContext
	 * @param bean
	 */
	public static void JumpToPicture(Context aContext, NNewsBean bean)
	{
		Intent mIntent = new Intent(aContext, ShowPicsActivity.class);
		mIntent.putExtra(CommonData.INTENT_NEWS_ID, bean.getId());
		mIntent.putExtra(CommonData.INTENT_NEWS_TITLE, bean.getNewstitle());
		// The picture URL list is built from three parallel bean fields (titles, urls, summaries)
		// by UtilTools.getPicUrls. It is cast to Serializable so it can go into the intent as one
		// extra.
		mIntent.putExtra(CommonData.INTENT_PICS, (Serializable) UtilTools.getPicUrls(
				bean.getNewspictitle(), bean.getNewspicurl(),
				bean.getNewspicsummary()));// 传递图片URL
		// INTENT_ACTIVITY is set to INTENT_NEWDETAIL, telling ShowPicsActivity which kind of
		// caller opened it.
		mIntent.putExtra(CommonData.INTENT_ACTIVITY, CommonData.INTENT_NEWDETAIL);
		mIntent.putExtra(CommonData.INTENT_NEWS_CNWESTNEWSURL,
				bean.getCnwestnewsurl());
		aContext.startActivity(mIntent);
	}

	/**
	 * @Description:跳转私信
	 * @param context
	 * @param userid
	 * @param toid
	 * @param nickname
	 */
	public static void JumpToSendMessage(Context context, String userid,
			String toid, String nickname)
	{
		Intent intent = new Intent(context, SendMessageActivity.class);
		intent.putExtra(CommonData.INTENT_USER_ID, userid);
		intent.putExtra(CommonData.INTENT_TO_ID, toid);
		intent.putExtra(CommonData.INTENT_NICKNAME, nickname);// 昵称

		context.startActivity(intent);

	}

	/**
	 * @Description:跳转搜索页面
	 * @param context
	 * @param keyword
	 */
	public static void JumpToSearch(Context context, String keyword)
	{
		Intent intent = new Intent(context, SearchActivity.class);
		// A null keyword leaves out the INTENT_SEARCH extra entirely, so the search page opens
		// with no preset term.
		if (keyword != null)
		{
			intent.putExtra(CommonData.INTENT_SEARCH, keyword);
		}
		context.startActivity(intent);

	}

	/**
	 * @Description: 跳转专题页
	 * @param context
	 * @param name
	 * @param url
	 */

	public static void JumpToWebsite(Context context, String name, String url)
	{
		Intent intent = new Intent(context, WebsiteActivity.class);
		intent.putExtra(CommonData.INTENT_WEBSITE_NAME, name);
		intent.putExtra(CommonData.INTENT_WEBSITE_URL, url);
		context.startActivity(intent);
	}

	/**
	 * Picks the target screen from newsshowtype, and the bbsurl field means something different in
	 * each case. For "3", bbsurl is a web URL shown with the news title. For "6", it is a user id
	 * for the user center. For "7", it is a mark id, shown under the fixed name "定格". A null or
	 * any other value falls through to the article list, which requires a non-null userid and id.
	 */
	public static void SquareJumpTo(Context context, NNewsBean bean)
	{
		// The null check before equals keeps a missing show type from throwing; such beans take
		// the final else branch.
		if (bean.getNewsshowtype()!=null&&bean.getNewsshowtype().equals("3"))
		{
			Intent intent = new Intent(context, WebsiteActivity.class);
			intent.putExtra(CommonData.INTENT_WEBSITE_NAME,
					bean.getNewstitle());
			intent.putExtra(CommonData.INTENT_WEBSITE_URL, bean.getBbsurl());
			context.startActivity(intent);
		}

		else if (bean.getNewsshowtype()!=null&&bean.getNewsshowtype().equals("6"))
		{
			Intent intent = new Intent(context, UserCenterActivity.class);
			intent.putExtra(CommonData.INTENT_USER_ID, bean.getBbsurl());
			context.startActivity(intent);
		}
		else if (bean.getNewsshowtype()!=null&&bean.getNewsshowtype().equals("7"))
		{
			Intent intent = new Intent(context, MarkListActivity.class);
			intent.putExtra(CommonData.INTENT_MARK_ID, bean.getBbsurl());
			intent.putExtra(CommonData.INTENT_MARK_NAME, "定格");
			context.startActivity(intent);
		}
		else
		{
			// Same intent as JumpToShowArticleList(Context, NNewsBean).
			Intent intent = new Intent(context, ArticleListActivity.class);
			intent.putExtra(CommonData.INTENT_USER_ID, bean.getUserid().toString());
			intent.putExtra(CommonData.INTENT_USER_NEWSID, bean.getId().toString());
			context.startActivity(intent);
		}
		
	}
	
}
