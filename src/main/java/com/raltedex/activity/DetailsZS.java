/*
 * Displays one image whose URL arrives as the "img" intent extra. onCreate reads that extra,
 * builds an AsyncImageLoader and loads the picture once, and a tap on the image closes the
 * activity.
 */
package com.raltedex.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.AsyncImageLoader;

public class DetailsZS extends BaseActivity{
	private String img;
	private  ImageView detailsImage;
	private AsyncImageLoader asyncImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_details);
		
		img=getIntent().getSerializableExtra("img").toString();
		detailsImage=(ImageView)this.findViewById(R.id.detailsImage);
		asyncImageLoader=new AsyncImageLoader(this);
		detailsImage.setOnClickListener(new detailsImageLinstener());
		this.LoadPicture();
	}
	private void LoadPicture() {

		
			Drawable cacheImage = asyncImageLoader.loadImageFromUrl(img);
			// A null result from loadImageFromUrl falls back to the bundled nopic drawable instead
			// of leaving the view empty.
			if (cacheImage == null) {
				detailsImage.setImageResource(R.drawable.nopic);
			} else {
				detailsImage.setImageDrawable(cacheImage);
			}
		}
	class detailsImageLinstener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			DetailsZS.this.finish();
		}}
}
