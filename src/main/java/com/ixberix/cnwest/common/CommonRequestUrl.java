/*
 * Holds the addresses the app talks to: a few standalone file and share URLs, and a long list of
 * service endpoints, each formed by appending a service name to remoteUrl. Every endpoint string
 * is built once, when the class is initialized, working top to bottom from IP through remoteUrl.
 * DgTools posts to AddAttentionService, RemoveAttentionService and AddDGActionService from this
 * list. There are no methods, so callers read the static fields directly.
 */
package com.ixberix.cnwest.common;

/**
 * Every field is static and, apart from CLIENTDOWNLOADURL, writable, so an assignment anywhere
 * else would change that address for every later caller.
 */
public class CommonRequestUrl {
	
	/**
	 * CLIENTDOWNLOADURL is the only final field here. It and the other standalone URLs in this
	 * group (aboutUrl, loadPicUrl, sharedTextUrl, sharedLogoUrl) are written out in full and not
	 * built from IP, so they do not follow a change of host.
	 */
	public static final String CLIENTDOWNLOADURL = "http://files.example/movieupload/apk/share/SLDYJAndroid.apk";
	/**
	 * Reassigning IP at runtime does not affect remoteUrl or any endpoint, because those strings
	 * are concatenated once during class initialization. Changing the host means changing this
	 * initializer.
	 */
	public static String IP = "https://service.example/";
	public static String aboutUrl = "https://files.example/movieupload/about/about.txt";
	/**
	 * This line must stay above every endpoint field, because static fields initialize in textual
	 * order and each endpoint reads remoteUrl. For example, GetDGNewslistService becomes IP
	 * followed by CNWestService/GetDGNewslistService. A field's name and its appended path need
	 * not match: ModifyUserInfoService points at UpdateUserInfoService, and GetWeatherService
	 * points at GetWeatherListService.
	 */
	public static String remoteUrl = IP + "CNWestService/";
	public static String loadPicUrl = "http://service.example/dg/welcomepic_long/welcome.txt";
	public static String sharedTextUrl = "http://files.example/movieupload/sharedtext/shared_android.txt";
	public static String sharedLogoUrl = "http://service.example/dg/sharedpic/logo.jpg";
	
	
	
	/**
	 * 首页最新列表
	 */
	public static String GetDGNewslistService = remoteUrl + "GetDGNewslistService";
	/**
	 * 加赞
	 */
	public static String AddDGSupportService = remoteUrl + "AddDGSupportService";
	/**
	 * 加举报
	 */
	public static String AddDGReportService = remoteUrl + "AddDGReportService";
	/**
	 * 加跟帖
	 */
	public static String AddDGMessageService = remoteUrl + "AddDGMessageService";
	/**
	 * 获取关注我的粉丝列表的接口
	 */
	public static String GetAttentionMeListService = remoteUrl + "GetAttentionMeListService";
	/**
	 * 红人推荐
	 */
	public static String GetDGUserListService = remoteUrl + "GetDGUserListService";
	/**
	 * 我关注的人
	 */
	public static String GetMyAttentionListService = remoteUrl + "GetMyAttentionListService";
	/**
	 * 获取某条新闻的跟帖列表
	 */
	public static String GetDGAllMessageService = remoteUrl + "GetDGAllMessageService";
	/*
	 * 获取 个人中心   的  动态   贴子  列表 
	 */
	public static String GetDGActionService = remoteUrl + "GetDGActionService";
	/*
	 * 获取 个人中心   的 跟帖  列表
	 */
	public static String GetDGMessageService = remoteUrl + "GetDGMessageService";
	
	/**
	 * 添加关注的人
	 */
	public static String AddAttentionService = remoteUrl + "AddAttentionService";
	/**
	 * 添加取消关注的人
	 */
	public static String RemoveAttentionService = remoteUrl + "RemoveAttentionService";
	/**
	 * 个人中心接口
	 */
	public static String GetDGUserinfoService = remoteUrl + "GetDGUserinfoService";
	/**
	 * 登录
	 */
	public static String DGLoginService = remoteUrl + "DGLoginService";
	/**
	 * 添加评论
	 */
	public static String AddDGCommentService = remoteUrl + "AddDGCommentService";
	/**
	 * 添加动态
	 */
	public static String AddDGActionService= remoteUrl + "AddDGActionService";
	/**
	 * 加评论赞／踩
	 */
	public static String SupportDGCommentService = remoteUrl + "SupportDGCommentService";
	/**
	 * 注册接口
	 */
	public static String DGRegisterService = remoteUrl + "DGRegisterService";
	/**
	 * 获取某条新闻的评论
	 */
	public static String GetDGCommentService= remoteUrl + "GetDGCommentService";
	/**
	 * 获取升级信息接口
	 */
	public static String GetDGUpdateInfoService = remoteUrl + "GetDGUpdateInfoService";
	/**
	 * 更新用户信息接口
	 */
	public static String UpdateDGUserInfoService = remoteUrl + "UpdateDGUserInfoService";
	/**
	 * 更新新闻接口
	 */
	public static String UpdateDGNewsInfoService = remoteUrl + "UpdateDGNewsInfoService";
	/**
	 * 上传文件
	 */
	public static String UploadDGFileService = remoteUrl + "UploadDGFileService";
	/**
	 * 上传新闻
	 */
	public static String AddDGUploadnewsService = remoteUrl + "AddDGUploadnewsService";
	/**
	 * 添加标签
	 */
	public static String AddDGNewsclassService = remoteUrl + "AddDGNewsclassService";
	/**
	 * 获取标签
	 */
	public static String GetDGNewsclassService = remoteUrl + "GetDGNewsclassService";
	/**
	 * 获取 登录用户与其它用户的关注关系
	 */
	public static String GetDGUserConnectionService = remoteUrl + "GetDGUserConnectionService";
	/**
	 *    添加 收藏 
	 */
	public static String AddDGCollectionService = remoteUrl + "AddDGCollectionService";
	/**
	 *   删除 收藏 
	 */
	public static String DeleteDGCollectionService = remoteUrl + "DeleteDGCollectionService";
	/**
	 *  获取 收藏
	 */
	public static String GetDGCollectionService = remoteUrl + "GetDGCollectionService";
	/**
	 * 获取练习
	 */
	public static String GetDGExerciseService = remoteUrl + "GetDGExerciseService";
	/**
	 *  添加练习
	 */
	public static String AddDGExerciseService = remoteUrl + "AddDGExerciseService";
	/**
	 *  按关键字获取
	 */
	public static String GetDGIMFByKeyWordService = remoteUrl + "GetDGIMFByKeyWordService";
	
	/**
	 * 获取用户被顶和踩数量
	 */
	public static String GetDGActionCountService = remoteUrl + "GetDGActionCountService";
	
	/**
	 * 上传让推送相关信息和用户ID对应
	 */
	public static String AddDGAndroidtokenService = remoteUrl + "AddDGAndroidtokenService";
	
	/**
	 * 获取推送服务器
	 */
	public static String GetDGPushServerinfoService = remoteUrl + "GetDGPushServerinfoService";
	
	/**
	 * 获取贴纸列表
	 */
	public static String GetDGStickerlistService = remoteUrl + "GetDGStickerlistService";
	
	/*
	 * 资讯
	 */
	/**
	 * 新闻列表的数据请求
	 */
	public static String GetNewsService = remoteUrl + "GetNewsService";
	/**
	 * 新闻评论的请求
	 */
	public static String GetCommentService = remoteUrl + "GetCommentService";
	/**
	 * 相关链接
	 */
	public static String GetRelatedNewsService = remoteUrl + "GetRelationNewsService";
	/**
	 * 添加新闻
	 */
	public static String AddUploadnewsService = remoteUrl + "AddUploadnewsService";
	
	/**
	 * 添加评论
	 */
	public static String AddCommentService = remoteUrl + "AddCommentService";
	/**
	 * 加赞或者踩
	 */
	public static String SupportCommentService = remoteUrl + "SupportCommentService";
	
	/**
	 * 添加回复评论
	 */
	public static String AddReplyService = remoteUrl + "AddReplyService";
	
	/*
	 * 其他
	 */
	/**
	 * 添加积分
	 */
	public static String AddPointService = remoteUrl + "AddPointService";

	/*
	 * 答题
	 */
	/**
	 * 获取题目
	 */
	public static String GetQAWordService = remoteUrl + "GetQAWordService";
	/**
	 * 添加组
	 */
	public static String AddGroupService = remoteUrl + "AddGroupService";
	/**
	 * 添加礼物
	 */
	public static String AddGiftService = remoteUrl + "AddGiftService";
	/**
	 * 获取调查
	 */
	public static String GetVoteService = remoteUrl + "GetVoteService";
	/**
	 * 添加调查
	 */
	public static String AddVoteService = remoteUrl + "AddVoteService";
	/**
	 * 添加抽奖
	 */
	public static String AddLotteryService = remoteUrl + "AddLotteryService";
	/*
	 *  问券
	 */
	/**
	 * 获取问券
	 */
	public static String GetQAService = remoteUrl + "GetQAService";
	/**
	 * 添加问券
	 */
	public static String AddQAService = remoteUrl + "AddQAService";
	/**
	 * 使用上传新闻接口
	 */
	public static String AddQuService = remoteUrl + "AddUploadnewsService";
	/*
	 * 上传文件
	 */
	/**
	 * 上传文件
	 */
	public static String UploadFileService = remoteUrl + "UploadFileService";
	/**
	 * 获取问券排行
	 */
	public static String GetQARankService = remoteUrl + "GetQARankService";
	/**
	 * 修改个人信息 
	 */
	public static String ModifyUserInfoService = remoteUrl + "UpdateUserInfoService";
	/**
	 * 获取app版本信息
	 */
	public static String GetUpdateInfoService = remoteUrl + "GetUpdateInfoService";
	/**
	 * 添加统计接口
	 */
	public static String AddStatisticsService = remoteUrl + "AddStatisticsService";
	
	/**
	 * 获得一周天气
	 */
	public static String GetWeatherService = remoteUrl + "GetWeatherListService";

	/**
	 * 获得当天天气
	 */
	public static String GetTodayWeatherService = remoteUrl + "GetWeatherService";
	/**
	 * 获得当天PM2.5
	 */
	public static String GetTodayPMService = remoteUrl + "GetPMDataService";
}
