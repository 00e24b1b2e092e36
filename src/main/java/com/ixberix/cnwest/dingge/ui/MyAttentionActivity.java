package com.ixberix.cnwest.dingge.ui;

import com.ixberix.cnwest.common.CommonRequestUrl;

/**
 * The users that the user in INTENT_USER_ID follows (我关注的人). With INTENT_ARTICLE_ID it lists a
 * post's supporters, as FansActivity does.
 */
public class MyAttentionActivity extends FansActivity {

	@Override
	protected void initData() {
		super.initData();
		userListUrl = CommonRequestUrl.GetMyAttentionListService;
		userListTitle = "关注";
	}
}
