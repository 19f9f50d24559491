/*
 * Backs a list whose optional first row is a swipeable carousel of TurnCategoryStoryDTO pages,
 * each showing either an advertisement or a story, while subclasses render the other rows through
 * getStoryView. A subclass turns the carousel on by overriding showTurnADs, which adds one to
 * getCount and sends position 0 to getTurnView. getTurnView gives the pager a new
 * TurnViewPagerAdapter with this adapter as its loader, and loadPart fills one page. It also
 * registers a shared TurnHotNewsViewPagerListener whose doTask callback passes the selected
 * position to the IRefreshCurrentIndex listener. switchTurnPhoto moves the pager to a page and
 * reports an advertisement as browsed at most once per ad id and logged-in user.
 */
package com.jh.mvp.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.login.ILoginService;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.ad.controller.TurnHotNewsViewPagerListener;
import com.jh.mvp.ad.model.TurnCategoryStoryDTO;
import com.jh.mvp.ad.view.TurnViewPager;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.play.activity.ImageTextShowActivity;

import java.util.ArrayList;
import java.util.List;

public class BaseWithTurnAdAdapter<T> extends BaseAdapter implements  TurnHotNewsViewPagerListener.IDoTaskTurnOnPageSelected,ViewPagerAdapter.ILoadProNextPartInfo
{
	private LayoutInflater inflater;

	/**
	 * The page layout holds five dot views. loadPartTask indexes mDotsView up to this count, so it
	 * must not exceed the five collected there.
	 */
	private static int maxCount = 5;
	
	private List<TurnCategoryStoryDTO> mTurns;
	private Context mContext;
	/**
	 * The carousel pager bound most recently in getTurnView. Callers of switchTurnPhoto can fetch
	 * it with getPager.
	 */
	private TurnViewPager pager;
	private List<T> mainList;
	
	/**
	 * Both sizes are read from the screen dimensions in the constructor and are requested as the
	 * thumbnail size for carousel images.
	 */
	private int hotImageWidth;
	private int hotImageHeight;
	
	/**
	 * Dot views of the page being filled. loadPartTask clears and refills this list on each call.
	 */
	private List<View> mDotsView;
	private IRefreshCurrentIndex refreshCurrent;
	private TurnImageOnClick turnImageOnClick = new TurnImageOnClick();
	/**
	 * Created once and reused across getTurnView calls; its list and task target are set again on
	 * every bind.
	 */
	private TurnHotNewsViewPagerListener<TurnCategoryStoryDTO> turnListener;
	private SharedPreferences mSp;

	public BaseWithTurnAdAdapter(){
		
	}
	
	/**
	 * Keeps both lists by reference, so later changes to them show after the list is redrawn.
	 */
	public BaseWithTurnAdAdapter(List<TurnCategoryStoryDTO> turns,List<T> list,Context context){
		this.mTurns = turns;
		this.mContext = context;
		this.mainList = list;
		inflater = LayoutInflater.from(mContext);
		hotImageHeight = new HardwareInfo(mContext).getScreenHeight();
		hotImageWidth = new HardwareInfo(mContext).getScreenWidth();
		mSp = BBStoryApplication.getInst().getSharedPre();
	}

	public TurnViewPager getPager() {
		return pager;
	}

	public void setPager(TurnViewPager pager) {
		this.pager = pager;
	}

	public List<TurnCategoryStoryDTO> getmTurns() {
		return mTurns;
	}
	
	public void setmTurns(List<TurnCategoryStoryDTO> mTurns) {
		this.mTurns = mTurns;
	}
	
	/**
	 * The base class shows no carousel. Subclasses return true to add it as row 0.
	 */
	protected boolean showTurnADs()
	{
		return false;
	}

	@Override
	public int getCount() 
	{
		// With the carousel on, 10 stories give 11 rows.
		return showTurnADs() ? mainList.size() + 1 : mainList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Only row 0 is the carousel. Every other row goes to getStoryView with the adapter
		// position unshifted, so when the carousel is shown the first story arrives as position 1.
		return showTurnADs() && position == 0 ? getTurnView(position, convertView) : getStoryView(position, convertView);
	}

	/**
	 * Subclasses render story rows here. The base returns the recycled view unchanged.
	 */
	protected View getStoryView(int position, View convertView)
	{
		return convertView;
	}
	
	private View getTurnView(int position, View convertView)
	{
		View view = convertView;
		
			TurnViewHolder holder = null;
			if (view == null)
			{
				view = inflater.inflate(R.layout.turn_ad_layout, null);
				
				holder = TurnViewHolder.findAndCacheViews(view);
				
				view.setTag(R.id.view_turn, holder);
			}
			else
			{
				holder = (TurnViewHolder) view.getTag(R.id.view_turn);
			}
			
			// A recycled view that was inflated for a story row has no holder under
			// R.id.view_turn, so a fresh carousel layout is inflated instead of reusing it.
			if(null == holder)
			{
				view = inflater.inflate(R.layout.turn_ad_layout, null);
				
				holder = TurnViewHolder.findAndCacheViews(view);
				
				view.setTag(R.id.view_turn, holder);
			}
			
			TurnViewPager viewpager = holder.ad_taketurnsviewpager;
			pager = viewpager;
			
			// A new pager adapter is built on every bind, so the pager always reflects the current
			// mTurns. Passing this adapter to setLoadInfo routes page filling to loadPart.
			TurnViewPagerAdapter adapter = new TurnViewPagerAdapter(mTurns, mContext);
			adapter.setViewId(R.layout.turn_ad_viewpager_layout);
			adapter.setLoadInfo(this);
			
			mDotsView = new ArrayList<View>();
			
			viewpager.setAdapter(adapter);
			
			if(turnListener == null)
			{
				turnListener = new TurnHotNewsViewPagerListener<TurnCategoryStoryDTO>();
			}
			// The list is set again each time because setmTurns can replace mTurns between binds.
			turnListener.setList(mTurns);
			turnListener.setDoTask(this);
			viewpager.setOnPageChangeListener(turnListener);
		
		return view;
	}
	
	private int turnCount;
	private void loadPartTask(int position, View view)
	{
		TurnCategoryStoryDTO turndto = mTurns.get(position);

		AdvertiseResponseDTO dto = turndto.getAd();
		
		// A turn without an advertisement gets an empty DTO so the getters below can be called.
		// Its ad id then selects the story branch.
		if (dto == null) {
			dto = new AdvertiseResponseDTO();
		}

		turnCount = mTurns.size();
		
		ImageView iv = (ImageView) view.findViewById(R.id.turn_view_iv);
		ImageView turn_ad_iv = (ImageView) view.findViewById(R.id.turn_ad_iv);
		TextView title = (TextView) view.findViewById(R.id.turn_view_title);
		View dot1 = view.findViewById(R.id.home_main_v_dot1);
		View dot2 = view.findViewById(R.id.home_main_v_dot2);
		View dot3 = view.findViewById(R.id.home_main_v_dot3);
		View dot4 = view.findViewById(R.id.home_main_v_dot4);
		View dot5 = view.findViewById(R.id.home_main_v_dot5);
		mDotsView.clear();
		mDotsView.add(dot1);
		mDotsView.add(dot2);
		mDotsView.add(dot3);
		mDotsView.add(dot4);
		mDotsView.add(dot5);
		// Visible dots are right-aligned. With five slots and 3 turns, slots 0 and 1 are hidden
		// and slots 2, 3 and 4 stand for pages 0, 1 and 2. Page 1 highlights slot 3 because 3 + 3
		// - 5 = 1.
		for (int j = 0; j < maxCount; j++) {
			if (j < maxCount - turnCount) {
				mDotsView.get(j).setVisibility(View.GONE);
			} else {
				mDotsView.get(j).setVisibility(View.VISIBLE);
				if (turnCount + j - maxCount == position) {
					mDotsView.get(j).setBackgroundResource(
							R.drawable.vp_index_focus);
				} else {
					mDotsView.get(j).setBackgroundResource(
							R.drawable.vp_index_normal);
				}
			}
		}
		if (turnCount == 0) {
			try {
				mDotsView.get(maxCount - 1).setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		String adId = dto.getADId();
		String imageUrl = dto.getImageUrl();
		String content = dto.getContent();
		String storyTitle = turndto.getName();
        String  storyPhotoUrl = turndto.getCoverUrl();
        // A page is shown as an advertisement only when the ad id is non-null and differs from the
        // fixed id string. Otherwise it falls back to the story's own name and cover.
        if(null != adId && !adId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")){
    		if (!TextUtils.isEmpty(content)) {
    			title.setText(content);
    		} else {
    			title.setText("");
    		}
    		turn_ad_iv.setVisibility(View.VISIBLE);
    		if (!TextUtils.isEmpty(imageUrl)) {
    			// Keeps only the text after the last "fileURL=" marker, so "x?fileURL=abc" becomes
    			// "abc". A URL without the marker is kept whole.
    			String[] url = imageUrl.split("fileURL=");
    			if (url.length > 0) {
    				imageUrl = url[url.length - 1];
    			}
    		}
    		
    		PhotoManager.getInstance().
				loadRectPhoto(
						iv,
						UrlHelpers.getThumbImageUrl(imageUrl,
								hotImageWidth, hotImageHeight,UrlHelpers.FileServicerType.pub));
    		
    		// TurnImageOnClick reads this tag and picks its action by the type of the tagged
    		// object.
    		iv.setTag(R.id.tag_turn_oo, dto);
    		iv.setOnClickListener(turnImageOnClick);
    		
        }else if(null == adId || adId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")){
        	turn_ad_iv.setVisibility(View.GONE);
        	title.setText(storyTitle);
    	
    		PhotoManager.getInstance().
    		loadRectPhoto(
    				iv,
    				UrlHelpers.getThumbImageUrl(storyPhotoUrl,
    						hotImageWidth, hotImageHeight,UrlHelpers.FileServicerType.mvp));
    		
    		iv.setTag(R.id.tag_turn_oo, turndto);
    		iv.setOnClickListener(turnImageOnClick);
    }
	}
	
    /**
     * The method's own type parameter hides the class's T, which is why the hiding warning is
     * suppressed. The list argument is ignored; only the selected position is passed on.
     */
    @SuppressWarnings("hiding")
	@Override
    public <T> void doTask(List<T> list, int position)
    {
    	if (refreshCurrent != null) {
    		refreshCurrent.refreshCurrent(position);
		}
	
    }
    
    /**
     * 图片绑定监听
     */
    class TurnImageOnClick implements View.OnClickListener
    {

		@Override
		public void onClick(View v)
		{
			Object obj = v.getTag(R.id.tag_turn_oo);
			if(obj != null && obj instanceof TurnCategoryStoryDTO)
			{
				TurnCategoryStoryDTO dto = (TurnCategoryStoryDTO)obj;
				
				// Media type 2 opens the image-text screen by story id. Any other type starts
				// playback, stores the category and saved sort method (default 6) for the player,
				// marks the host intent, then switches to the player fragment. That path casts
				// mContext to Activity, so the adapter must be built with an Activity.
				if (dto.getMediaType() == 2) {
					ImageTextShowActivity.startImageTextShowActivity(mContext, dto.getId());
				} else {
					BBStoryApplication.getInst().getPlayController().play(dto, false);
					BBStoryApplication.getInst().getPlayController().setStoryPosition(dto.getCategoryId(), dto.getCategoryName(), BBStoryApplication.getInst().getSharedPre().getInt("sortMethod", 6));
					((Activity) mContext).getIntent().putExtra("from_where", BBStoryMainActivity.ComeFromEnum.StoryStoreFragment);
					((Activity) mContext).getIntent().putExtra("active", true);
					BBStoryMainActivity.switchContent((Activity) mContext,
							"tag0_story_player");
				}
			}
			else if(obj != null && obj instanceof AdvertiseResponseDTO)
			{
				AdvertiseResponseDTO advertiseBean = (AdvertiseResponseDTO)obj;
	        	
	        	// Passes the same value 8 that switchTurnPhoto uses when it records a browse.
	        	AdvertiseOperateManager.getInstance().clickAdvertise(mContext, advertiseBean, 8);
			}
		}
    	
    }
    
   private static  class TurnViewHolder
   {
	   private TurnViewPager ad_taketurnsviewpager;
	   
	   private static TurnViewHolder findAndCacheViews(View view) {
		   TurnViewHolder holder = new TurnViewHolder();
				
		    holder.ad_taketurnsviewpager =  (TurnViewPager) view.findViewById(R.id.ad_taketurnsviewpager);

			return holder;
		}
   }
   

   public IRefreshCurrentIndex getRefreshCurrent() {
		return refreshCurrent;
	}

	public void setRefreshCurrent(IRefreshCurrentIndex refreshCurrent) {
		this.refreshCurrent = refreshCurrent;
	}

	public interface IRefreshCurrentIndex{
    	void refreshCurrent(int index);
    }

	/**
	 * The ILoadProNextPartInfo callback handed to the pager adapter in getTurnView. It fills one
	 * carousel page through loadPartTask.
	 */
	@Override
	public void loadPart(int position, View view) {
		loadPartTask(position, view);
	}
	
	/**
	 * Wraps the index by the pager's page count: index 7 with 5 pages selects page 2. It does
	 * nothing when the pager is null, has no adapter or has no pages.
	 */
	public void switchTurnPhoto(int index,TurnViewPager viewpager,Context context) {
		if(viewpager != null && viewpager.getAdapter()!= null &&viewpager.getAdapter().getCount()>0 ){
			
			int page = index%viewpager.getAdapter().getCount();
			if(viewpager != null){
				viewpager.setCurrentItem(page);

				if(null!= mTurns && mTurns.size()>0 && page<mTurns.size()){
					viewpager.getAdapter().notifyDataSetChanged();
					String userId = ILoginService.getIntance().getLoginUserId();
			    	TurnCategoryStoryDTO turnphoto =  mTurns.get(index%viewpager.getAdapter().getCount());
			    	AdvertiseResponseDTO advertiseBean = turnphoto.getAd();
			    	
			    	// advertiseMap is keyed by ad id and user id joined with "_". Each ad is
			    	// therefore reported as browsed once per logged-in user while the map lives,
			    	// and turns without an ad are skipped.
			    	if(null != BBStoryMainActivity.advertiseMap && null != advertiseBean){
			    		Boolean browsed = BBStoryMainActivity.advertiseMap.get(advertiseBean.getADId()+"_"+userId);

			    		if(null== browsed || !browsed){
			    			

				    		AdvertiseOperateManager.getInstance().browseAdvertise(context, advertiseBean, 8);
				    		BBStoryMainActivity.advertiseMap.put(advertiseBean.getADId()+"_"+userId, true);

			    		}
			    	}
				}
			}
		}
        
	}

}
