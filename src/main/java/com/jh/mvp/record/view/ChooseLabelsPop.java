/*
 * A PopupWindow wrapping an ExpandableListView of a two-level category list, whose rows
 * LabelsAdapter draws from mList. Clicking a group with children only toggles its expansion;
 * clicking a childless group or a child records the selection and reports the name, id and group
 * position to DealSelected. The selection lives in three indices, which setSelectData sets
 * together and follows with a redraw so the chosen row gets the highlight colour. setDealSelected
 * has to be called before any selecting click, since both listeners call mDeal directly.
 */
package com.jh.mvp.record.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jh.mvp.category.entity.CategoryTreeDTO;

import java.util.List;

/**
 * 分类选择弹窗：一级分类为组，二级分类为子项。没有子项的组可直接选中。
 */
public class ChooseLabelsPop extends PopupWindow {
	private Context mContext;
	private List<CategoryTreeDTO> mList;
	private ExpandableListView mListView;
	private LabelsAdapter mAdapter = new LabelsAdapter();
	private DealSelected mDeal;
	// 选中的组；选中子项时为 -1，由 mParentSel/mChildSel 记录
	private int mGroupSel = -1;
	/**
	 * Child index within the group held in mParentSel; both are -1 when a group is selected.
	 */
	private int mChildSel = -1;
	private int mParentSel = -1;

	public ChooseLabelsPop(Context context, int width, int height, List<CategoryTreeDTO> list) {
		super(width, height);
		mContext = context;
		mList = list;
		mListView = new ExpandableListView(context);
		mListView.setAdapter(mAdapter);
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				CategoryTreeDTO dto = mList.get(groupPosition);
				if (dto.getChildList() != null && dto.getChildList().size() > 0) {
					// Returning false lets the list expand or collapse the group itself.
					return false;
				}
				// A childless group is recorded with both child slots set to -1.
				setSelectData(groupPosition, -1, -1);
				mDeal.deal(dto.getName(), dto.getId(), groupPosition);
				return true;
			}
		});
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				CategoryTreeDTO dto = mList.get(groupPosition).getChildList().get(childPosition);
				// The group index goes in the parent slot and the group slot becomes -1, so only
				// this child is drawn as selected.
				setSelectData(-1, childPosition, groupPosition);
				// Reports the parent group's position, the same index that setExpandGroupPos
				// accepts.
				mDeal.deal(dto.getName(), dto.getId(), groupPosition);
				return true;
			}
		});
		setContentView(mListView);
		// A background drawable is set along with outside touch so that touches outside the window
		// dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setDealSelected(DealSelected deal) {
		mDeal = deal;
	}

	/**
	 * Use -1 for unused slots; for example, (2, -1, -1) highlights group 2, and (-1, 0, 2)
	 * highlights the first child of group 2.
	 */
	public void setSelectData(int groupPos, int childPos, int parentPos) {
		mGroupSel = groupPos;
		mChildSel = childPos;
		mParentSel = parentPos;
		mAdapter.notifyDataSetChanged();
	}

	public void setExpandGroupPos(int pos) {
		// Out-of-range positions, including -1, are ignored.
		if (pos >= 0 && pos < mList.size()) {
			mListView.expandGroup(pos);
		}
	}

	private TextView itemView(View convertView, String text, boolean selected, int padLeft) {
		// A recycled view is reused when given; every row here is a TextView, so the cast holds.
		TextView tv = convertView == null ? new TextView(mContext) : (TextView) convertView;
		// 12dp converted to pixels; the left padding is a multiple of it, so at density 2.0 groups
		// get 72 px and children get 120 px.
		int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
		tv.setPadding(pad * padLeft, pad, pad, pad);
		tv.setText(text);
		// Selected rows are orange and all others dark gray.
		tv.setTextColor(selected ? Color.rgb(0xF0, 0x80, 0x00) : Color.DKGRAY);
		return tv;
	}

	class LabelsAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return mList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<CategoryTreeDTO> childs = mList.get(groupPosition).getChildList();
			return childs == null ? 0 : childs.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mList.get(groupPosition).getChildList().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Positions double as ids, which matches hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			return itemView(convertView, mList.get(groupPosition).getName(), groupPosition == mGroupSel, 3);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// A child is highlighted only when its group matches mParentSel and its index matches
			// mChildSel, so the same child index in another group stays plain.
			return itemView(convertView, mList.get(groupPosition).getChildList().get(childPosition).getName(),
					groupPosition == mParentSel && childPosition == mChildSel, 5);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// This has to return true, or ExpandableListView would not deliver child clicks to the
			// child click listener.
			return true;
		}
	}

	public interface DealSelected {
		void deal(String categoryName, String categoryId, int expandPos);
	}
}
