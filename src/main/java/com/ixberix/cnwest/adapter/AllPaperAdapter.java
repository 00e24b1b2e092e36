/*
 * Supplies one square cell per NNewsBean, showing only the first picture URL from the bean's list
 * and opening that bean's article list on click. Image loading goes through the shared ImageLoader
 * singleton with placeholder options built once in the constructor.
 */
package com.ixberix.cnwest.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.bean.NNewsBean;
import com.ixberix.cnwest.common.JumpTools;
import com.ixberix.cnwest.tools.NStringTools;
import com.ixberix.dingge.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AllPaperAdapter extends BaseAdapter 
{
	/**
	 * Its elements are cast to NNewsBean both when a cell is bound and when it is clicked.
	 */
	private List<BaseBean> list;
	private LayoutInflater mInflater;
	public Activity context;
	protected ImageLoader imageLoader;
	/**
	 * The same placeholder covers the loading, empty-URI and failure cases. Images are cached in
	 * memory and on disk and decoded as RGB_565.
	 */
	private DisplayImageOptions optionslist;


	public AllPaperAdapter(Activity context, LayoutInflater mInflater,List<BaseBean> list) {
		this.list = list;
		this.context = context;
		this.mInflater = mInflater;
		imageLoader=ImageLoader.getInstance();	
		optionslist = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_load_tran_640x640)  //设置图片加载期间显示的图片
		.showImageForEmptyUri(R.drawable.image_load_tran_640x640) //设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.image_load_tran_640x640) //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true) //设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型
		.build();
	}

	@Override
	public int getCount() {
		// A null list shows zero cells.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index, not the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// A new layout is inflated on every call, so the incoming convertView is not reused and
		// the holder is never stored as a tag.
		ViewHolder holder= new ViewHolder();

		convertView =mInflater.inflate(R.layout.item_fragmentsecond, null,false);	
		holder.LlMeasureHeight = (LinearLayout) convertView.findViewById(R.id.LlMeasureHeight);
		holder.ivPic=(ImageView) convertView.findViewById(R.id.ivPic);

		// Width and height both come from the display width, so the image is square. A 1080 px
		// wide display gives a 360×360 image centered in its parent.
		int width=context.getWindowManager().getDefaultDisplay().getWidth()/3;
		int height=context.getWindowManager().getDefaultDisplay().getWidth()/3;
		RelativeLayout.LayoutParams lparams=new RelativeLayout.LayoutParams(width, height); 
		lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		holder.ivPic.setLayoutParams(lparams);
		
		if (null != list && list.size()>0) 
		{
			final NNewsBean bean = (NNewsBean) list.get(position);
			// listpicurl holds several URLs joined by "{$}", and only the first is shown. With
			// none, a null URI makes the loader show the empty-URI placeholder.
			List<String> pictureList = NStringTools.nSplit(bean.getListpicurl(),"{$}");
			if(pictureList!=null && pictureList.size()>0)
			{
				imageLoader.displayImage(pictureList.get(0), holder.ivPic,optionslist);
			}
			else
			{
				imageLoader.displayImage(null, holder.ivPic,optionslist);
			}
		}
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The list is read when the click happens, so it must still hold an NNewsBean at
				// this position.
				JumpTools.JumpToShowArticleList(context, (NNewsBean) list.get(position));	
			}
		});

		return convertView;
	}
	
	private class ViewHolder
	{
		private LinearLayout LlMeasureHeight;
		private ImageView ivPic;
	}

}
