/*
 * Shows a swipeable full-screen gallery of a news item's pictures and lets the user share or save
 * the current one. initData reads the intent extras and starts a background fetch of the share
 * template, and initView binds the views; loadData, called from onCreate, expects both to have run
 * and then sets PicPagerAdapter on the pager and fills the labels for the starting page. The
 * urlitem field tracks the current page and is read by the share and save buttons, while
 * isshowflag records whether the top bar is shown. Share results from the share library arrive
 * through the PlatformActionListener methods and are relayed as Messages to handler, whose
 * handleMessage shows a toast.
 */
package com.ixberix.cnwest.dingge.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.bean.NNewsBean;
import com.ixberix.cnwest.bean.NewsPictureBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.tools.FileHelper;
import com.ixberix.cnwest.tools.LocationHelper;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.cnwest.view.BasePagerAdapter;
import com.ixberix.cnwest.view.GalleryViewPager;
import com.ixberix.cnwest.view.MyTouchImageView;
import com.ixberix.cnwest.view.MyWebView;
import com.ixberix.cnwest.view.TouchImageView;
import com.ixberix.dingge.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 显示大图
 */
public class ShowPicsActivity extends BaseActivity implements PlatformActionListener, Handler.Callback {

    /**
     * Set when a save download starts and dismissed by that download's failure or completion
     * callback.
     */
    private ProgressDialog progressDialog;
    private GalleryViewPager picsViewpager;
    private TextView tvPicSummary, tvPicTitle, tvTotalCurrent;
    private ImageButton btnBack, btnShare, btnSave;
    private CheckBox cbFavorite;
    private RelativeLayout rlPicBottom, rlPicTop;
    private RelativeLayout rlReloading, rlloading;
    private ImageButton ibReloading;
    private NNewsBean nnewsBean;
    private Button btnNewsComment;
    private Intent intent;
    private List<BaseBean> newsPicslist;
    private PagerAdapter picPagerAdapter;
    DisplayImageOptions options;
    private String newsId, newsTitle, sampleShare, cnwestnewsurl;
    String flag;
    /**
     * True while the top bar is shown; taps on still images flip it, and building a GIF page sets
     * it back to true.
     */
    boolean isshowflag = true;
    /**
     * Index of the page shown now; starts at 0 and is updated by the page listener and by
     * loadData.
     */
    private int urlitem = 0;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Created in onCreate on the main thread, so share results relayed through it show their
     * toasts on that thread.
     */
    private Handler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs flag, intent, newsPicslist and the view fields already set by initData and
        // initView; handler is created after it, and only the share callbacks use handler.
        loadData();
        handler = new Handler(this);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aContext.finish();
            }
        });
        // The reload overlay and its button both hide the overlay and run loadData again, which
        // sets a fresh adapter built from the same list.
        rlReloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlReloading.setVisibility(View.GONE);
                loadData();
            }
        });
        ibReloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlReloading.setVisibility(View.GONE);
                loadData();
            }
        });
        picsViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the labels and urlitem in step with the page; for position 2 in a list of
                // 5 the counter reads 3/5.
                tvPicTitle.setText(((NewsPictureBean) newsPicslist.get(position)).getTitle());
                tvTotalCurrent.setText((position + 1) + "/" + newsPicslist.size());
                tvPicSummary.setText(((NewsPictureBean) newsPicslist.get(position)).getDescription());
                urlitem = position;
            }
        });
        // 分享
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when there are no pictures, because urlitem would index an empty
                // list.
                if (newsPicslist!=null&&newsPicslist.size()!=0) {
                    NewsPictureBean newsPicBean=(NewsPictureBean) newsPicslist.get(urlitem);
                    String sharedContent = null;
                    String summary=newsPicBean.getTitle();
                    // Titles over 10 characters are cut to their first 10 and get three dots, so a
                    // 14-character title becomes 10 characters plus the dots.
                    if(summary!=null&&summary.length()>10){
                        summary = summary.substring(0,10);
                        summary = summary+"...";
                    }

                    if(newsPicBean!=null&&newsTitle!=null ){
                        // sampleShare is filled by the background fetch started in initData; while
                        // it is null or empty, a fixed text built from newsTitle is used instead
                        // of the template.
                        if(sampleShare!=null&&!sampleShare.equals("")){
                            // The template's title, summary and newsurl placeholders are replaced
                            // in turn, and a null title or summary becomes empty text.
                            sharedContent = sampleShare.replace("{$}title{$}", newsTitle==null?"":newsTitle);
                            sharedContent = sharedContent.replace("{$}summary{$}", summary==null?"":summary);
                            // The link comes from the news bean first, then from the URL passed in
                            // the intent, then from a fixed site address.
                            if(nnewsBean!=null&&nnewsBean.getCnwestnewsurl()!=null&&!nnewsBean.getCnwestnewsurl().equals("")){
                                sharedContent = sharedContent.replace("{$}newsurl{$}",nnewsBean.getCnwestnewsurl());
                            }else if (cnwestnewsurl!=null&&!cnwestnewsurl.equals("")){
                                sharedContent = sharedContent.replace("{$}newsurl{$}",cnwestnewsurl);
                            }else {
                                sharedContent = sharedContent.replace("{$}newsurl{$}","http://www.news-site.example/");
                            }
                        }else {
                            sharedContent="#定格#"+newsTitle+"\r\n定格客户端下载地址:http://apk.app-host.example/movieupload/apk/share/SLDYJAndroid.apk";
                        }

                    }

                    // sharedContent stays null when newsTitle or the picture bean is null, and
                    // then a toast is shown instead of the share UI.
                    if(sharedContent==null){
                        ViewTools.showShortToast(aContext, "未获取到图片新闻信息");
                    }
                    else{
                        // Passes silent as false and no platform, so the share UI is shown rather
                        // than sharing straight away.
                        showShare(false, null, nnewsBean,newsPicBean,sharedContent);
                    }
                }

            }
        });
        // 保存图片
        btnNewsComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsPicslist!=null&&newsPicslist.size()!=0) {
                    // The page at the tap, so a swipe during the download does not change it.
                    final int item = urlitem;
                    // The image is fetched through ImageLoader, which can serve it from its
                    // caches; the callbacks below drive the progress dialog and the gallery
                    // insert.
                    imageLoader.loadImage(((NewsPictureBean) newsPicslist.get(item)).getUrl(), new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // Kept in the field so the failure or completion callback can dismiss
                            // it.
                            progressDialog = ViewTools.showAppleLoading(aContext,
                                    "正在保存...");
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            progressDialog.dismiss();
                            ViewTools.showShortToast(aContext, "保存图片失败");
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap bitmap) {
                            ViewTools.showShortToast(aContext, "保存图片成功");
                            progressDialog.dismiss();
                            ContentResolver cr = getContentResolver();
                            // Inserts the bitmap into the media store with the picture's
                            // description as its title and an empty description; item is the index
                            // captured at the tap.
                            MediaStore.Images.Media.insertImage(cr, bitmap,
                                    ((NewsPictureBean) newsPicslist.get(item)).getDescription(), "");

                            // 最后通知图库更新
                            MediaScannerConnection.scanFile(aContext,
                                    new String[]{Environment
                                            .getExternalStoragePublicDirectory(
                                                    Environment.DIRECTORY_DCIM)
                                            .getPath()}, null, null);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            }
        });
    }

    /**
     * 加载图片列表
     **/
    protected void loadData() {
        // Only the news-detail entry sets an adapter here, and an empty list leaves the pager and
        // the labels untouched.
        if (flag.equals(CommonData.INTENT_NEWDETAIL)) {
            if (newsPicslist.size() != 0) {
                picPagerAdapter = new PicPagerAdapter(aContext, newsPicslist);
                picsViewpager.setAdapter(picPagerAdapter);
                // Keeps up to three pages on each side of the current one alive, so neighbors are
                // built early; for GIF pages that also runs showHead in instantiateItem.
                picsViewpager.setOffscreenPageLimit(3);
                if (intent.hasExtra(CommonData.INTENT_PICSSELECT)) {
                    // The selected index from the intent is used as given; for an extra of 4 the
                    // pager opens on page 4 and the counter shows 5 over the list size.
                    picsViewpager.setCurrentItem(intent.getIntExtra(
                            CommonData.INTENT_PICSSELECT, 0));
                    // The page listener may not be attached yet, so urlitem is set here too.
                    urlitem = intent.getIntExtra(CommonData.INTENT_PICSSELECT, 0);
                    tvTotalCurrent
                            .setText((intent.getIntExtra(
                                    CommonData.INTENT_PICSSELECT, 0) + 1)
                                    + "/" + newsPicslist.size());
                    tvPicTitle.setText(((NewsPictureBean) newsPicslist.get(
                            intent.getIntExtra(CommonData.INTENT_PICSSELECT, 0)))
                            .getTitle());
                    tvPicSummary.setText(((NewsPictureBean) newsPicslist.get(
                            intent.getIntExtra(CommonData.INTENT_PICSSELECT, 0)))
                            .getDescription());
                } else {
                    // Without a selection the pager opens on page 0, so the counter starts at 1.
                    tvTotalCurrent.setText("1" + "/" + newsPicslist.size());
                    tvPicTitle.setText(((NewsPictureBean) newsPicslist.get(0)).getTitle());
                    tvPicSummary.setText(((NewsPictureBean) newsPicslist.get(0)).getDescription());
                }
            }
        }
    }

    @Override
    protected void initViewVisible() {
    }

    /**
     * Left empty; the picture list is loaded by loadData, which onCreate calls.
     */
    @Override
    protected void LoadData() {
    }

    @Override
    protected void initData() {
        intent = getIntent();
        // The activity and news id extras are required, since toString on a missing extra throws a
        // NullPointerException.
        flag = intent.getSerializableExtra(CommonData.INTENT_ACTIVITY)
                .toString(); //调用的哪一个活动的flag标记
        newsId = intent
                .getSerializableExtra(CommonData.INTENT_NEWS_ID).toString();  //新闻id
        // May be null; the share code checks it before building text.
        newsTitle = intent.getStringExtra(CommonData.INTENT_NEWS_TITLE);
        if (flag.equals(CommonData.INTENT_NEWDETAIL)) //新闻详情
        {
            // Read only for the news-detail flag; for any other flag newsPicslist stays null, so
            // the share and save buttons do nothing.
            newsPicslist = (List<BaseBean>) getIntent().getSerializableExtra(
                    CommonData.INTENT_PICS);  //图片列表
            // The news URL extra is optional; when it is absent cnwestnewsurl stays null and the
            // share code uses the bean's URL or the fixed address.
            if(intent
                    .getSerializableExtra(CommonData.INTENT_NEWS_CNWESTNEWSURL)!=null){
                cnwestnewsurl = intent
                        .getSerializableExtra(CommonData.INTENT_NEWS_CNWESTNEWSURL).toString();
            }

        }

        // Every still page shows the same placeholder while loading, for an empty URI and on
        // failure; images are cached in memory and on disk, follow their EXIF orientation, and are
        // decoded as RGB_565 at two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_big_detail)
                .showImageForEmptyUri(R.drawable.load_big_detail)
                .showImageOnFail(R.drawable.load_big_detail)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Fetches the share template off the main thread as GBK text; until onPostExecute runs,
        // sampleShare is null and a share uses the fallback text.
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Object doInBackground(Object... params) {
                return FileHelper.getTextByline(CommonRequestUrl.sharedTextUrl,"GBK");
            }

            @Override
            protected void onPostExecute(Object result) {
                // A null result keeps sampleShare null, so the fallback text stays in use.
                if(result!=null){
                    sampleShare = result.toString();
                }
            }

        }.execute();
    }

    @Override
    protected void initView() {
        // Must run before loadData and the listeners in onCreate, which all use these view fields.
        setContentView(R.layout.activity_showpics);
        picsViewpager = (GalleryViewPager) findViewById(R.id.picsViewpager);
        tvPicSummary = (TextView) findViewById(R.id.tvPicSummary);
        tvPicTitle = (TextView) findViewById(R.id.tvPicTitle);
        tvTotalCurrent = (TextView) findViewById(R.id.tvTotalCurrent);
        rlPicBottom = (RelativeLayout) findViewById(R.id.rlPicBottom);
        rlPicTop = (RelativeLayout) findViewById(R.id.rlPicTop);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnShare = (ImageButton) findViewById(R.id.btnShare);
        cbFavorite = (CheckBox) findViewById(R.id.cbFavorite);
        btnSave = (ImageButton) findViewById(R.id.btnSave);
        btnNewsComment = (Button) findViewById(R.id.btnNewsComment);

        rlReloading = (RelativeLayout) findViewById(R.id.rlReloading);
        rlloading = (RelativeLayout) findViewById(R.id.rlloading);
        ibReloading = (ImageButton) findViewById(R.id.ibReloading);
    }

    private void showHead(View head, View bottom) {
        // Plays the fade-in animation on the head view and makes it visible.
        head.startAnimation(AnimationUtils.loadAnimation(this, R.anim.al_visible));
        head.setVisibility(View.VISIBLE);
    }

    private void hideHead(View head, View bottom) {
        head.startAnimation(AnimationUtils.loadAnimation(this, R.anim.al_invisible));
        // INVISIBLE hides the bar but keeps its space in the layout.
        head.setVisibility(View.INVISIBLE);
    }

    // 设置收藏新闻事件
    public void setCbFavoriteListener() {
        // Favorites are kept as one comma-wrapped id string such as ,12,34, so searching with
        // commas on both sides never matches id 1 inside 12.
        cbFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbFavorite.isChecked()) {
                    if (nnewsBean != null
                            && nnewsBean.getId() != null) {
                        String newId = nnewsBean
                                .getId().toString();
                        SharedPreferences sp = aContext
                                .getSharedPreferences(CommonData.SPNEWSSTORE,
                                        Context.MODE_PRIVATE);
                        String ids = sp.getString(CommonData.SP_IDS, null);
                        if (ids != null) {
                            if (ids.contains("," + newId + ",")) {
                                ViewTools.showShortToast(aContext, "已经添加到收藏");
                                return;
                            } else {
                                // Appending id 56 to ,12,34, gives ,12,34,56, keeping the trailing
                                // comma the lookup needs.
                                ids += newId + ",";
                            }
                        } else {
                            // The first favorite starts the string with commas on both sides.
                            ids = "," + newId + ",";
                        }
                        SharedPreferences.Editor e = sp.edit();
                        e.putString(CommonData.SP_IDS, ids);
                        // commit writes synchronously, so the id is stored before the toast
                        // appears.
                        e.commit();
                        ViewTools.showShortToast(aContext, "收藏此新闻成功");
                    }
                } else {
                    // 取消了收藏
                    if (nnewsBean != null
                            && nnewsBean.getId() != null) {
                        try {
                            String ids = UtilTools.getStringSharedPreferences(
                                    aContext, CommonData.SPNEWSSTORE,
                                    CommonData.SP_IDS, null);
                            String idDel = nnewsBean.getId()
                                    .toString();
                            if (ids != null) {
                                // Removing id 34 from ,12,34,56, replaces ,34, with a single
                                // comma, giving ,12,56,.
                                ids = ids.replace("," + idDel + ",", ",");
                            }
                            // Removing the last id leaves a single comma, which is stored as null
                            // so the add branch starts a fresh string next time.
                            if (ids.equals(",")) {
                                ids = null;
                            }
                            UtilTools.setStringSharedPreferences(aContext,
                                    CommonData.SPNEWSSTORE, CommonData.SP_IDS,
                                    ids);
                            ViewTools.showShortToast(aContext, "取消收藏此新闻成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            }
        });
    }

    // 分享对话框
    private void showShare(boolean silent, String platform, NNewsBean newsbean, NewsPictureBean bean,String content) {
        // Looks up the picture in ImageLoader's disk cache so the share can attach a local file; a
        // lookup error is printed and file stays null.
        File file = null;
        String url = bean.getUrl();
        if(url!=null&&!url.equals("")){
            try{
                file = DiscCacheUtil.findInCache(url, ImageLoader.getInstance().getDiscCache());
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        OnekeyShare oks = new OnekeyShare();
        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        // 分享标题，过长时截断
        if(newsbean!=null&&newsbean.getNewstitle()!=null&&!newsbean.getNewstitle().equals(""))
        {
            String title = newsbean.getNewstitle();
            // Titles over 29 characters keep their first 25 and get three dots, so a 40-character
            // title becomes 28 characters.
            if(title!=null&&title.length()>29){
                title = title.substring(0,25);
                title = title+"...";
            }
            oks.setTitle(title);
        }
        else if(newsTitle!=null)
        {
            String title = newsTitle;
            if(title!=null&&title.length()>29){
                title = title.substring(0,25);
                title = title+"...";
            }

            oks.setTitle(title);
        }

        // 设置分享文本
        oks.setText(content);
        // 分享评论
        oks.setComment("来自定格客户端");
        // A cached file path and the remote image URL are both passed when available.
        if (file != null)
            oks.setImagePath(file.getAbsolutePath());
        if(url!=null&&!url.equals("")){
            oks.setImageUrl(url);
        }
        // Same link order as the share text: the bean's URL, then the intent's URL, then the fixed
        // site address.
        if(newsbean!=null&&newsbean.getCnwestnewsurl()!=null&&!newsbean.getCnwestnewsurl().equals("")){
            oks.setUrl(newsbean.getCnwestnewsurl());
            oks.setTitleUrl(newsbean.getCnwestnewsurl());
        }
        else if(cnwestnewsurl!=null&&!cnwestnewsurl.equals("")){
            oks.setUrl(cnwestnewsurl);
            oks.setTitleUrl(cnwestnewsurl);
        }
        else{
            oks.setUrl("http://www.news-site.example/");
            oks.setTitleUrl("http://www.news-site.example/");
        }
        // Location is attached only when both coordinates are known; they are held as strings and
        // parsed to floats here.
        String latitude=LocationHelper.getLatitude();
        String longitude=LocationHelper.getLongitude();
        if(latitude!=null&&longitude!=null){
            oks.setLatitude(Float.parseFloat(latitude));
            oks.setLongitude(Float.parseFloat(longitude));
        }
        // setSilent(boolean silent)设置是否直接分享（true则直接分享）
        oks.setSilent(silent);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        // 分享结果回调
        oks.setCallback(this);
        // Results come back to this activity through onComplete, onError and onCancel.
        oks.show(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 任意按键均关闭页面
        aContext.finish();
        // The key is still passed to the base handler after finish has been requested.
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onCancel(Platform plat, int action) {
        // Each result is wrapped in a Message, with arg1 as the result code (1 done, 2 error, 3
        // cancelled), arg2 as the action and obj as the platform, and sent to handler so the toast
        // runs on the main thread.
        Message msg = new Message();
        msg.arg1=3;msg.arg2=action;msg.obj=plat;
        handler.sendMessage(msg);
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> map) {
        Message msg = new Message();
        msg.arg1=1;msg.arg2=action;msg.obj=plat;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        // The error's stack trace is printed before the failure message is queued.
        t.printStackTrace();
        Message msg = new Message();
        msg.arg1=2;msg.arg2=action;msg.obj=plat;
        handler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Platform obj=(Platform)msg.obj;
        // arg1 picks the toast; any other code shows nothing.
        switch (msg.arg1) {
            case 1: {
                // 分享成功
                ViewTools.showShortToast(aContext, "分享成功");
            }
            break;
            case 2: {
                ViewTools.showShortToast(aContext, "分享失败");
            }
            break;
            case 3: {
                // 取消
                ViewTools.showShortToast(aContext, "分享取消");
            }
            break;
        }
        // Returning false lets Handler's own handleMessage run after this callback.
        return false;
    }

    /**
     * Builds one page per picture, a WebView page for URLs ending in .gif and a MyTouchImageView
     * page for the others, and tells the GalleryViewPager which view is current.
     */
    private class PicPagerAdapter extends BasePagerAdapter {


        /**
         * Kept here as well as passed to the base adapter, for the URL checks below.
         */
        private List<BaseBean> list;

        public PicPagerAdapter(Context context, List<BaseBean> list) {
            super(context, list);
            this.list = list;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Uses the same case-sensitive .gif test as instantiateItem, since the cast to
            // MyTouchImageView holds only for pages built that way.
            if (((NewsPictureBean) list.get(position)).getUrl().endsWith(".gif")) {
                ((GalleryViewPager) container).mCurrentView = (View) object;
            } else {
                ((GalleryViewPager) container).mCurrentView = ((MyTouchImageView) object).getImageView();
            }
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removes the page view from the pager when it leaves the offscreen range.
            collection.removeView((View) view);
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            View view;

            // Only a lowercase .gif suffix counts, so a URL ending in .GIF gets a still-image
            // page.
            if (((NewsPictureBean) list.get(position)).getUrl().endsWith(".gif")) { //如果是gif图
                view = ShowPicsActivity.this.mInflater.inflate(R.layout.news_item_showgif, null);

                MyWebView mWebview = (MyWebView) view.findViewById(R.id.webView);
                mWebview.getSettings().setLoadWithOverviewMode(true);
                mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                // A color of zero makes the WebView background transparent.
                mWebview.setBackgroundColor(0);

                String HTML_FORMAT =
                        "<html><body style=\"text-align: center; background-color: null; vertical-align: middle;\"><img src = \"%s\"   /></body></html>";
                // 地址经过转义后再放入HTML属性
                String html = String.format(HTML_FORMAT, TextUtils.htmlEncode(((NewsPictureBean) list.get(position)).getUrl()));

                // The markup is loaded directly, so the img tag inside it is what fetches the GIF.
                mWebview.loadDataWithBaseURL("", html, "text/html","UTF-8", "");
                // This runs whenever a GIF page is built, including an offscreen neighbor, so
                // isshowflag follows it.
                showHead(rlPicTop, rlPicBottom);
                isshowflag = true;
                collection.addView(view, 0);
            } else {
                MyTouchImageView iv = new MyTouchImageView(mContext);
                TouchImageView mImageView = iv.getImageView();
                // Loads asynchronously with the shared options, so the placeholder shows until the
                // image arrives.
                imageLoader.displayImage(((NewsPictureBean) list.get(position)).getUrl(), iv.getImageView(), options);
                iv.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                // Each tap on a still image flips the top bar between shown and hidden, with
                // isshowflag recording the new state.
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isshowflag) {
                            hideHead(rlPicTop, rlPicBottom);
                            isshowflag = false;
                        } else {
                            showHead(rlPicTop, rlPicBottom);
                            isshowflag = true;
                        }
                    }
                });

                collection.addView(iv, 0);

                view = iv;
            }
            // The returned view is the object the pager later passes to setPrimaryItem and
            // destroyItem.
            return view;
        }
    }
}
