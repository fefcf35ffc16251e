/*
 * Fetches poster data with a single parameterless form post. It reports a PosterGetResult through
 * a listener: the parsed body on status 200, otherwise a result with ResultStatus false.
 */
package com.cinema.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.app.results.PosterGetResult;
import com.evnodor.DataLoader;
import com.evnodor.IDataLoadCallback;
import com.evnodor.RequestResult;
import com.utils.FastJsonUtil;

public class PosterService {

	private DataLoader dataLoader;
	/**
	 * Appended to the fixed base address when the request is posted.
	 */
	private static final String UrlPosterGet="/Poster/PosterGet";

	public PosterService(Context context) {
		super();
		this.dataLoader=new DataLoader(context);
	}

	public static interface PosterGetListener {
		public void onPosterGetComplete(PosterGetResult result);
	}

	public void posterGet(final PosterGetListener posterGetListener){

		// Sends no parameters, and uses the DataLoader overload that takes two extra boolean
		// flags. Both are set to true here.
		this.dataLoader.formPost("http://api.cinema.example:2333/" + UrlPosterGet, null, true,true,new IDataLoadCallback() {

			@Override
			public void onLoadComplete(RequestResult result) {

				PosterGetResult posterGetResult=null;

				if(result.HttpStatus==200){
					posterGetResult=FastJsonUtil.parseObject(result.Content, PosterGetResult.class);
				}else{
					// Unlike the other services, the failure path sets no Message, so listeners
					// cannot show text from it.
					posterGetResult=new PosterGetResult();
					posterGetResult.ResultStatus=false;
				}

				posterGetListener.onPosterGetComplete(posterGetResult);
			}
		});
	}

	/**
	 * A callback contract carrying an ImageView, a Bitmap and a boolean. Nothing in this class
	 * calls it.
	 */
	public static interface IPosterGet{
		void onPosterGetComplete(ImageView imageView,Bitmap bmp,boolean isLoadCacheFile);
	}
}
