/*
 * Renders a list of newest stories, one row per CategoryStoryDTO, showing cover, title, author, an
 * audio icon and the publish date. Rows are recycled through a StoryViewHolder stored as the view
 * tag, and every getView call sets all holder views again because a recycled row still shows the
 * previous story.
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
import com.jh.mvp.category.entity.CategoryStoryDTO;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.common.utils.UrlHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewestStoresAdapter extends BaseAdapter {

	private Context mContext;
	private List<CategoryStoryDTO> mStory;
	private LayoutInflater inflater;

	/**
	 * Pixel size requested for the square cover thumbnail.
	 */
	private static final int ICON_SIZE = 160;
	/**
	 * Produces the date part that is inserted into store_upload_time_format.
	 */
	private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd",
            Locale.CHINA);

	public NewestStoresAdapter(Context context, List<CategoryStoryDTO> story) {
		mContext = context;
		mStory = story;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mStory.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		StoryViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.listitem_store_newest, null);
			holder = StoryViewHolder.findAndCacheViews(view);
			view.setTag(holder);
		} else {
			holder = (StoryViewHolder) view.getTag();
		}

		StoryExpandDTO story = mStory.get(position);
		holder.titleView.setText(story.getName());
		// INVISIBLE rather than GONE keeps the author's space in the row, so the other views do
		// not shift.
		if (TextUtils.isEmpty(story.getCreatorNickName())) {
			holder.authorView.setVisibility(View.INVISIBLE);
		} else {
			holder.authorView.setText(story.getCreatorNickName().trim());
			holder.authorView.setVisibility(View.VISIBLE);
		}
		
		holder.ageRegionView.setVisibility(View.GONE);
		holder.audioIconView.setVisibility(View.VISIBLE);
        // TimeUtils parses the publish time string into the millisecond value that Date takes. It
        // is formatted as yyyy-MM-dd and then placed into the localized format string.
        holder.uploadTimeView.setText(String.format(mContext.getString(R.string.store_upload_time_format),formater.format(new Date(TimeUtils.parseTime(story.getPublishTime())))));
		
		holder.pictureView.setTag(R.id.tag_position, position);
		{
			String url = story.getCoverUrl();
			// An empty cover URL shows the bundled default picture.
			if (!TextUtils.isEmpty(url)) {
				PhotoManager.getInstance().loadPhoto(
						holder.pictureView,
						  UrlHelpers.getThumbImageUrl(url,
								  UrlHelpers.FileServicerType.mvp));
			} else {
				holder.pictureView.setImageResource(R.drawable.default_picture);
			}
			
			PhotoManager.getInstance().loadPhoto(
					holder.pictureView,
					UrlHelpers.getThumbImageUrl(url,ICON_SIZE,ICON_SIZE,
							 UrlHelpers.FileServicerType.mvp)
			);
		}
		holder.titleView.setTag(R.id.tag_position, position);
		{
			// Overrides the visible audio icon set above. It is hidden for media type 2, for a
			// null media URL and for the fixed id string.
			if ((story.getMediaType() == 2 || story.getMediaUrl() == null || story.getMediaUrl().equals("00000000-0000-0000-0000-000000000000"))) {
				holder.audioIconView.setVisibility(View.GONE);
			} else {
				holder.audioIconView.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	/**
	 * Caches a row's child views when the row is inflated, so findViewById runs only then and not
	 * on each rebind.
	 */
	private static class StoryViewHolder {
		private ImageView pictureView;
		private ImageView audioIconView;
		private TextView titleView;
		private TextView authorView;
		private TextView ageRegionView;
		private TextView uploadTimeView;
		
		public static StoryViewHolder findAndCacheViews(View view) {
			StoryViewHolder holder = new StoryViewHolder();
			holder.pictureView = (ImageView) view.findViewById(R.id.picture);
			 holder.audioIconView = (ImageView) view.findViewById(R.id.audio_icon);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.authorView = (TextView) view.findViewById(R.id.author);
			holder.ageRegionView = (TextView) view.findViewById(R.id.age_region);
			holder.uploadTimeView = (TextView) view.findViewById(R.id.upload_time);
			return holder;
		}
	}

}
