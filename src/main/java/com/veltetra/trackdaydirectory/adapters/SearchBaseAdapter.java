/*
 * Lists PDF search hits. Each row shows the document name, issue date, "Page N", and the matching
 * snippet with the search term in red bold, plus a thumbnail fetched through the ImageLoader
 * singleton. The term comes from the static SearchableActivity.searchStr when a row is bound.
 * spanText looks for it in lowercase, then all capitals, then first-letter capital, and highlights
 * only the last occurrence of the first form found.
 */
package com.veltetra.trackdaydirectory.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.activity.SearchableActivity;
import com.veltetra.trackdaydirectory.model.SearchPdf;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchBaseAdapter extends BaseAdapter{

	private int height = 0;
	private int width = 0;
	private boolean isTablet=false;
	Context context;
	ArrayList<SearchPdf.AllSearchPdf> myList;
	LayoutInflater inflater;
	public int indexValue;
	
	private DisplayImageOptions imageOptions;
	private ImageLoader imageLoader;
	private ImageLoaderConfiguration config;
		
	public SearchBaseAdapter(Context c, ArrayList<SearchPdf.AllSearchPdf> details) {
		this.myList=details;
		this.context=c;
		inflater=LayoutInflater.from(context);
		height = c.getResources().getDisplayMetrics().heightPixels;
		width = c.getResources().getDisplayMetrics().widthPixels;
		isTablet = c.getResources().getBoolean(R.bool.isTablet);
		
		// Sets up the shared loader with thread priority 3 (MIN_PRIORITY is 1, plus 2), a
		// 2,097,152-byte memory cache, one cached size per image, MD5 disk file names and
		// newest-first task order.
		ImageLoaderConfiguration config=new ImageLoaderConfiguration.
				Builder(context)
				.threadPriority(Thread.MIN_PRIORITY+2)
				.memoryCacheSize(2*1024*1024)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		com.nostra13.universalimageloader.core.ImageLoader.
		getInstance().init(config);
		
		// The local config is then rebuilt with only a downloader, and init is called on the same
		// singleton a second time.
		config=new ImageLoaderConfiguration.Builder(context)
		.imageDownloader(new BaseImageDownloader(context))
				.build();
		imageLoader=com.nostra13.universalimageloader.core.
				ImageLoader.getInstance();
		imageLoader.init(config);
		
		// no_image is shown for an empty address and loader_apazine while loading. RGB_565 stores
		// 2 bytes per pixel instead of 4, halving the memory each cached thumbnail uses.
		imageOptions=new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.no_image)			//set image when empty url
						.showStubImage(R.drawable.loader_apazine)
						.cacheInMemory()
						.cacheOnDisc()
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
		
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public SearchPdf.AllSearchPdf getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MyViewHolder mViewHolder;
		// Views are looked up once per inflated row; recycled rows reuse the MyViewHolder kept in
		// their tag.
		if(convertView==null){
			convertView = inflater
					.inflate(R.layout.search_list_layout, parent, false);
			mViewHolder=new MyViewHolder(convertView);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(MyViewHolder)convertView.getTag();
		}
		SearchPdf.AllSearchPdf obj=getItem(position);
		mViewHolder.tvPageNo.setText("Page "+obj.pageNo);
		SpannableStringBuilder spanBuilder = spanText(obj.matchingValue);
		mViewHolder.tvDesc.setText(spanBuilder);
		mViewHolder.tvTitle.setText(obj.name);
		// The title view carries the whole search hit, so a handler on that view can recover the
		// document and page.
		mViewHolder.tvTitle.setTag(obj);
		mViewHolder.tvIssue.setText(obj.issueDate);
		
		// The thumbnail address is the fixed publisher path followed by the hit's thumbImageName.
		String imageUrl="http://publisher.example/version5//"+"pdf/"+"CLIENT_ID/thumbnail/"+
			"android/"+obj.thumbImageName;
		
		imageLoader.displayImage(imageUrl,
				mViewHolder.ivIcon, imageOptions);
		
		return convertView;
	}

	private class MyViewHolder{
		TextView tvTitle,tvDesc,tvIssue,tvPageNo;
		ImageView ivIcon;
		
		public MyViewHolder(View item){
			tvTitle=(TextView)item.findViewById(R.id.magName);	
			tvDesc=(TextView)item.findViewById(R.id.tvDesc);	
			ivIcon=(ImageView)item.findViewById(R.id.searchThumbImage);	
			tvIssue=(TextView)item.findViewById(R.id.issueNo);	
			tvPageNo=(TextView)item.findViewById(R.id.pageNo);	
		}
	}
	
	public SpannableStringBuilder spanText(String text) {
		// searchStr must hold at least one character, because the capitalised form below takes
		// substring(0,1) of it.
		String find = SearchableActivity.searchStr.toLowerCase();
		String upperCaseFind=find.toUpperCase();
		// For a search of "Tyre", find is "tyre", upperCaseFind "TYRE" and firstCapitalFind
		// "Tyre".
		String firstCapitalFind=find.substring(0,1).toUpperCase() + find.substring(1).toLowerCase();
		
		int spanStart = 0, spanEnd = 0;
		boolean matchFound=false;
		boolean upperCaseFound=false;
		
		// Search text is matched literally, not as a regular expression
		Pattern patt = Pattern.compile(Pattern.quote(find));
		Matcher mat = patt.matcher(text);
		// Every match overwrites the bounds, so the last occurrence wins. In "tyre or tyre",
		// matches at 0 and 8 leave the span at 8 to 12.
		while (mat.find()) {
			System.out.println("Found " + find + " at index "
					+ mat.start() + " - " + (mat.end() - 1));
			spanStart = mat.start();
			spanEnd = mat.end();
			// The pattern is never empty, so any match ends after 0 and sets the flag.
			if(spanEnd!=0 ){
				matchFound=true;
			}
		}
		
		// The upper-case pass runs only when the lowercase form was not found anywhere.
		if(!matchFound){
		mat=Pattern.compile(Pattern.quote(upperCaseFind)).matcher(text);
		
		while (mat.find()) {
			System.out.println("Found " + upperCaseFind + " at index "
					+ mat.start() + " - " + (mat.end() - 1));
			spanStart = mat.start();
			spanEnd = mat.end();
			if(spanEnd!=0 ){
				upperCaseFound=true;
			}
		}
		
		// The first-capital pass runs only when neither earlier form matched; if it also finds
		// nothing, both bounds stay 0.
		if(!upperCaseFound){
			mat=Pattern.compile(Pattern.quote(firstCapitalFind)).matcher(text);
			
			while (mat.find()) {
				System.out.println("Found " + firstCapitalFind + " at index "
						+ mat.start() + " - " + (mat.end() - 1));
				spanStart = mat.start();
				spanEnd = mat.end();
			}
		}
		}

		// With both bounds at 0, the spans cover no characters and the snippet shows
		// unhighlighted. SPAN_INCLUSIVE_INCLUSIVE makes text inserted at either edge take on the
		// styling.
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
		StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD); // Span
																		// to
																		// make
																		// text
																		// bold
		sb.setSpan(fcs, spanStart, spanEnd,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		sb.setSpan(bss, spanStart, spanEnd,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
  return sb;
	}
}
