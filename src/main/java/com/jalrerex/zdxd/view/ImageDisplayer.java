/*
 * A composite view for one photo slot: an image plus a cancel button, inflated from
 * item_add_photo. A click on either child is passed to the matching listener along with this view
 * and its position, so a parent holding several slots can tell which one was tapped. An image
 * arrives either as a Bitmap through setDisplayImage, which also shows the cancel button, or as a
 * local path through setDisplayImageUrl, which loads it with the shared ImageLoader. That loader
 * must already be initialized.
 */
package com.jalrerex.zdxd.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrerex.zdxd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class ImageDisplayer extends RelativeLayout implements View.OnClickListener{

	public ImageDisplayer(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * Only this constructor sets position. The others leave it at 0 until setPosition is called.
	 */
	public ImageDisplayer(Context context, int position) {
		super(context);
		this.context = context;
		this.position = position;
		initView();
	}
	
	public ImageDisplayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public ImageDisplayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	/**
	 * Every constructor calls this, so the child views, click wiring and loader options exist
	 * before any setter runs.
	 */
	private void initView(){
		View view = LayoutInflater.from(context).inflate(R.layout.item_add_photo, null);
		imageDisplayer = (ImageView) view.findViewById(R.id.photo_img);
		imageDisplayer.setOnClickListener(this);
		cancelChooseButton = (ImageButton)view.findViewById(R.id.cancel_img_btn);
		cancelChooseButton.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		addView(view,params);
		
		imageLoader = ImageLoader.getInstance();
		// nodata_list_cf is the placeholder for loading, empty path and failure. Results are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.nodata_list_cf)
		.showImageForEmptyUri(R.drawable.nodata_list_cf)
		.showImageOnFail(R.drawable.nodata_list_cf)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}

	@Override
	public void onClick(View v) {
		// The child's id selects the callback. If no listener is registered, the click is dropped.
		switch (v.getId()) {
		case R.id.photo_img:
			if(onChooseImageClickListener != null){
				onChooseImageClickListener.onImageClick(this,position);
			}
			break;
		case R.id.cancel_img_btn:
			if(onCancelImageChooseListener != null){
				onCancelImageChooseListener.onCancelClick(this,position);
			}
			break;
		default:
			break;
		}
	}
	
	
	public void setOnCancelImageChooseListener(OnCancelImageChooseListener listener){
		onCancelImageChooseListener = listener;
	}

    private Context context;

    private OnCancelImageChooseListener onCancelImageChooseListener;
    private OnChooseImageClickListener onChooseImageClickListener;
    
    private ImageView imageDisplayer;
    private ImageButton cancelChooseButton;
    
    /**
     * The last bitmap given to setDisplayImage. It stays null until then and is returned by
     * getDisplayImage.
     */
    private Bitmap showImage;
    
    private int position;
    
    private ImageLoader imageLoader;
    private DisplayImageOptions options ;
    
    public interface OnCancelImageChooseListener{
    	void onCancelClick(ImageDisplayer view, int position);
    }
    
    public interface OnChooseImageClickListener{
    	void onImageClick(ImageDisplayer view, int position);
    }

	public void setOnChooseImageClickListener(OnChooseImageClickListener onChooseImageClickListener) {
		this.onChooseImageClickListener = onChooseImageClickListener;
	}
	
	/**
	 * Keeps the bitmap, so getDisplayImage can return it, and makes the cancel button visible.
	 */
	public void setDisplayImage(Bitmap bitmap){
		this.showImage = bitmap;
		imageDisplayer.setImageBitmap(bitmap);
		cancelChooseButton.setVisibility(View.VISIBLE);
	}
	
	// The url is a local file path, wrapped into a file:// uri for the loader
	public void setDisplayImageUrl(String url){
		// Loads asynchronously and changes neither showImage nor the cancel button's visibility.
		imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(url),imageDisplayer,options);
	}
	
	public Bitmap getDisplayImage() {
		return showImage;
	}
	
	/**
	 * Used to re-index a slot, for example after another slot is removed. Listeners receive the
	 * new value on the next click.
	 */
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return position;
	}
}
