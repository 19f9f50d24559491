/*
 * Renders search result stories with styled title and author text, like, favorite and download
 * counts with state icons, and forwards taps on those controls to a ClickDeal. Each clickable
 * child carries its list position as a tag. onClick uses that tag to fetch the story and then
 * dispatches by the tapped view's id. As a StoryOperateUtils.StoryActionCallback the adapter
 * redraws all rows after a successful story action, so changed like or favorite states appear with
 * the right icons.
 */
package com.jh.mvp.category.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.category.entity.SearchResultStoryDTO;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.my.db.DownloadDataObserver;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SearchResultAdapter extends BaseAdapter implements View.OnClickListener, StoryOperateUtils.StoryActionCallback {

	private Context mContext;
	private List<SearchResultStoryDTO> mResultStory;
	private LayoutInflater inflater;
	private static final int ICON_SIZE = 160;
	/**
	 * Receives tap callbacks. While it is unset, every tap is ignored.
	 */
	private ClickDeal clickDeal;
	private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd",
            Locale.CHINA);

	public SearchResultAdapter(Context context,
			List<SearchResultStoryDTO> resultStory) {
		mContext = context;
		mResultStory = resultStory;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mResultStory.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ResultViewHolder holder = null;

		if (view == null) {
			view = inflater.inflate(R.layout.listitem_search_result, null);
			holder = ResultViewHolder.findAndCacheViews(view);
			view.setTag(holder);
		} else {
			holder = (ResultViewHolder) view.getTag();
		}

		SearchResultStoryDTO story = mResultStory.get(position);
		PhotoManager.getInstance().loadPhoto(
				holder.pictureView,
				  UrlHelpers.getThumbImageUrl(story.getCoverUrl(),  ICON_SIZE,
						  ICON_SIZE, UrlHelpers.FileServicerType.mvp));
		// The span getters return styled text, and setText keeps those spans.
		holder.titleView.setText(story.getStoryNameSpan());
		if (TextUtils.isEmpty(story.getCreatorNameSpan())) {
			holder.authorView.setVisibility(View.INVISIBLE);
		} else {
			holder.authorView.setVisibility(View.VISIBLE);
			holder.authorView.setText(story.getCreatorNameSpan());
		}
		// Sets the visibility of the listening, download and time views by media type before their
		// texts are filled below.
		switchView(holder,story.getMediaType());
		// Liked and collected states each pick a disabled-style icon. The counts come preformatted
		// from the DTO.
		if (story.isHasPraised()) {
			holder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable, 0, 0, 0);
		} else {
			holder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like, 0, 0, 0);
		}
		holder.likedView.setText(story.getLikeStr());
		if (story.isHasCollected()) {
			holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable, 0, 0, 0);
		} else {
			holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_enable, 0, 0, 0);
		}
		holder.favoriteView.setText(story.getCollectStr());
		holder.ageRegionView.setText(story.getCategoryPath());
		// Download and listen texts and the audio icon are bound only for media types 0 and 1.
		// Type 2 rows have those views hidden by switchView, and any other type keeps the values
		// of the recycled row.
		switch (story.getMediaType()) {
		case 0:
			case 1:
			if (story != null && !TextUtils.isEmpty(story.getMediaUrl())) {
				// The download icon shows whether this story id is already downloaded. A story
				// without a media URL shows it as not downloaded.
				if(DownloadDataObserver.getInst(mContext).isDownLoad(story.getId())){
					holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
				}else{
					holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_enable, 0, 0, 0);
				}
			} else {
				holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_enable, 0, 0, 0);
			}
			holder.downloadView.setText(story.getDowloadStr());
			holder.listeningView.setText(story.getListenStr());
			holder.audioIconView.setVisibility(View.VISIBLE);
			break;
		
			case 2:
				
				
				break;
	
			default:
				break;
			}
		
		// Every clickable child gets its position tag on each bind; otherwise a recycled row would
		// report its old position.
		holder.pictureView.setTag(R.id.tag_position, position);
		holder.pictureView.setOnClickListener(this);
		holder.likedView.setTag(R.id.tag_position, position);
		holder.likedView.setOnClickListener(this);
		holder.downloadView.setTag(R.id.tag_position, position);
		holder.downloadView.setOnClickListener(this);
		holder.favoriteView.setTag(R.id.tag_position, position);
		holder.favoriteView.setOnClickListener(this);
		holder.startPlayView.setTag(R.id.tag_position, position);
		// Both branches attach the same listener; only the audio icon differs. It is hidden for
		// media type 2, a null media URL or the fixed id string, which overrides the visibility
		// set in the switch above.
		if ((story.getMediaType() == 2 || story.getMediaUrl() == null || story.getMediaUrl().equals("00000000-0000-0000-0000-000000000000"))) {
			holder.startPlayView.setOnClickListener(this);
			holder.audioIconView.setVisibility(View.GONE);
		} else {
			holder.startPlayView.setOnClickListener(this);
			holder.audioIconView.setVisibility(View.VISIBLE);
		}
		
		// Tagging the row root lets onClick find a story for taps on the row itself.
		view.setTag(R.id.tag_position, position);
		view.setOnClickListener(this);

		return view;
	}
	
	/**
	 * Types 0 and 1 show listening and download; type 2 hides them. The time view is hidden for
	 * both. Any other type leaves the recycled row's visibility untouched.
	 */
	private void switchView(ResultViewHolder holder,int type){
		switch (type) {
		case 0:
		case 1:
			
			holder.listeningView.setVisibility(View.VISIBLE);
			holder.downloadView.setVisibility(View.VISIBLE);
			holder.timeView.setVisibility(View.GONE);
			
			break;
		case 2:
			
			holder.listeningView.setVisibility(View.GONE);
			holder.downloadView.setVisibility(View.GONE);
			holder.timeView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
		
	}
	private static class ResultViewHolder {
		private ImageView pictureView;
		private ImageView audioIconView;
		private View startPlayView;
		private TextView titleView;
		private TextView authorView;
		private TextView ageRegionView;
		private TextView likedView;
		private TextView favoriteView;
		private TextView downloadView;
		private TextView listeningView;
		private TextView timeView;
		
		
		public static ResultViewHolder findAndCacheViews(View view) {
			ResultViewHolder holder = new ResultViewHolder();
			holder.pictureView = (ImageView) view.findViewById(R.id.picture);
			 holder.audioIconView = (ImageView) view
					.findViewById(R.id.audio_icon);
			 holder.startPlayView = view.findViewById(R.id.start_play);
			 holder.titleView = (TextView) view.findViewById(R.id.title);
			 holder.authorView = (TextView) view.findViewById(R.id.author);
			 holder.ageRegionView = (TextView) view
					.findViewById(R.id.age_region);
			 holder.likedView = (TextView) view.findViewById(R.id.liked);
			 holder.favoriteView = (TextView) view.findViewById(R.id.favorite);
			 holder.downloadView = (TextView) view.findViewById(R.id.download);
			 holder.listeningView = (TextView) view.findViewById(R.id.listening);
			 holder.timeView = (TextView) view.findViewById(R.id.time);//时间轴显示
			return holder;
		}
	}

	@Override
	public void onClick(View v) {
		// Every view with this listener must carry an Integer position tag. The tag is unboxed
		// here to index the result list.
		StoryExpandDTO story = mResultStory.get((Integer) v
				.getTag(R.id.tag_position));
       if(null != clickDeal){
    	   // Only the five control ids reach a ClickDeal method. A tap on any other view, such as
    	   // the row root, goes no further.
    	   if (v.getId() == R.id.picture) {
   			clickDeal.picture(story);
   		} else if (v.getId() == R.id.liked) {
   			clickDeal.liked(story);
   		} else if (v.getId() == R.id.favorite) {
   			clickDeal.favorite(story);
   		} else if (v.getId() == R.id.download) {
   			clickDeal.download(story);
   		} else if (v.getId() == R.id.start_play) {
   			clickDeal.startPlay(story);
   		}
       }
	}

	@Override
	public void actionFinish(boolean successed) {
		// A failed action leaves the list as it is. Success rebinds all rows so the updated DTO
		// states are drawn.
		if (successed) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Host-side handlers for the tappable controls. Each receives the story of the tapped row.
	 */
	public interface ClickDeal {
		void picture(StoryExpandDTO story);
		void startPlay(StoryExpandDTO story);
		void download(StoryExpandDTO story);
		void favorite(StoryExpandDTO story);
		void liked(StoryExpandDTO story);
	}

	public void setClickDeal(ClickDeal clickDeal) {
		this.clickDeal = clickDeal;
	}
}
