/*
 * Binds ExerciseBean items to square grid cells that show the bean's picture and a count text, and
 * opens that bean's exercise list on click. Cells are recycled: a holder is created with each new
 * inflation and stored as the view's tag. The image options are built by initData, which the
 * constructor calls before any cell is bound.
 */
package com.ixberix.cnwest.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.bean.ExerciseBean;
import com.ixberix.cnwest.common.JumpTools;
import com.ixberix.dingge.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ExerciseAdapter extends BaseAdapter{

	private List<BaseBean> list;
	protected ImageLoader imageLoader;
	private DisplayImageOptions optionslist;
	private Activity mContext;
	public ExerciseAdapter(Activity context,List<BaseBean> list){
		
		imageLoader=ImageLoader.getInstance();						
		this.mContext = context;
		this.list = list;
		initData();
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		// optionslist must be set before getView runs, because displayImage receives it on every
		// bind.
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
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Layout inflation and sizing run only for new views. Recycled views reuse the holder
		// saved in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.item_exercise_all, null, false);
			holder.LlMeasureHeight = (RelativeLayout) convertView
					.findViewById(R.id.LlMeasureHeight);
			holder.tvCount=(TextView) convertView.findViewById(R.id.tvCount);
			holder.ivPic=(ImageView) convertView.findViewById(R.id.ivPic);
			ViewGroup.LayoutParams lparams = holder.LlMeasureHeight
					.getLayoutParams();
			// The container is set to a square one third of the display width, so a 720 px display
			// gives 240×240.
			lparams.width = mContext.getWindowManager().getDefaultDisplay()
					.getWidth() / 3;
			lparams.height = lparams.width;
			holder.LlMeasureHeight.setLayoutParams(lparams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (null != list && list.size() > 0) 
		{
			final ExerciseBean bean = (ExerciseBean) list.get(position);
			// When the URL is null, both branches pass null, and the loader shows the empty-URI
			// placeholder.
			if(bean.getNewsclasspicurl() != null)
			{
				imageLoader.displayImage(bean.getNewsclasspicurl(), holder.ivPic,optionslist);
			}
			else
			{
				imageLoader.displayImage(null, holder.ivPic,optionslist);
			}
			// Concatenates the count with a fixed suffix literal.
			holder.tvCount.setText(bean.getExercisecount()+"人签到");
			// The listener is set again on every bind, so a recycled view jumps to the bean it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					JumpTools.JumpToExercixeList(mContext, bean.getId(), bean.getNewsclassname());
				}
			});
		}
		return convertView;
	}
	private class ViewHolder{
		private RelativeLayout LlMeasureHeight;
		private TextView tvCount;
		private ImageView ivPic;
	}

	

}
