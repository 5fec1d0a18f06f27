/*
 * Lists users sorted by the pinyin of their position field, for picking a person by radio button.
 * A letter header sits above each new initial and a divider between rows sharing one. The
 * constructor sorts the users and sizes checkedStates. getView redraws each row fresh, and
 * getPositionForSection maps a letter to the first row with that initial.
 */
package cn.melvotra.td.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.ui.view.RoundImageView;
import cn.melvotra.td.utils.PinyinComparator;
import cn.melvotra.td.utils.PinyinUtils;
import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProcessSelectPersonAdapter extends BaseAdapter implements
		SectionIndexer {
	private ListView listView;
	private List users;
	private List selectedUsers;
	private FinalBitmap imageLoader;
	/**
	 * One checked flag per row, indexed by position in the sorted list, since getSelectUsers reads
	 * users.get(i) with the same index.
	 */
	private boolean[] checkedStates;
	/**
	 * Row returned by the last successful section lookup, reused when a later letter has no match.
	 */
	private int lastSectionPosition = 0;
	/**
	 * Row whose radio button is drawn checked; -1 means none, so every button is drawn unchecked.
	 */
	int highlightPosition = -1;
	private Context context;

	public ProcessSelectPersonAdapter(Context context, List users,
			List selectedUsers, FinalBitmap imageLoader, ListView listView) {
		this.context = context;
		this.users = users;
		this.selectedUsers = selectedUsers;
		this.imageLoader = imageLoader;
		this.listView = listView;
		this.checkedStates = new boolean[users.size()];
		for (int i = 0; i < users.size(); i++) {
			checkedStates[i] = false;
		}
		// Replaces the list with a new sorted list; the caller's list keeps its original order.
		this.users = sortByPinyin(this.users);
	}

	/**
	 * Maps each user's pinyin position name plus its index to the user, sorts the keys with
	 * PinyinComparator and returns the users in key order. The index suffix keeps equal names
	 * apart: two users whose names give "li" become keys "li0" and "li1".
	 */
	private List sortByPinyin(List list) {
		List temp = new ArrayList();
		Map map = new HashMap();
		for (int i = 0; i < list.size(); i++) {
			String posName = PinyinUtils
					.getPinyin(((ApprovalItem) list.get(i)).getPosition());
			map.put(posName + i, list.get(i));
		}
		Set keys = map.keySet();
		for (int i = 0; i < keys.size(); i++) {

		}
		String[] stringKeys = new String[keys.size()];
		keys.toArray(stringKeys);
		for (int i = 0; i < stringKeys.length; i++) {

		}
		Arrays.sort(stringKeys, new PinyinComparator());
		for (int i = 0; i < stringKeys.length; i++) {
			temp.add(map.get(stringKeys[i]));
		}
		return temp;
	}

	public int getCount() {
		return users.size();
	}

	public ApprovalItem getItem(int position) {
		return (ApprovalItem) users.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Scans the sorted rows for the first whose upper-cased pinyin initial equals the section as a
	 * character code, so section 'L' (76) finds the first row starting with l. When no row matches
	 * it returns the previous match, or 0 before any.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < users.size(); i++) {
			String pinyinName = PinyinUtils.getPinyin(((ApprovalItem) users.get(i))
					.getPosition());
			if (section == pinyinName.substring(0, 1).toUpperCase().charAt(0)) {
				lastSectionPosition = i;
				return i;
			}
		}
		return lastSectionPosition;
	}

	/**
	 * Every row reports section 0 and getSections offers no array, so only getPositionForSection
	 * does a real lookup.
	 */
	public int getSectionForPosition(int position) {
		return 0;
	}

	public Object[] getSections() {
		return null;
	}

	/**
	 * Collects the users whose flag is set, in sorted order.
	 */
	public List getSelectUsers() {
		List list = new ArrayList();
		for (int i = 0; i < checkedStates.length; i++) {
			if (checkedStates[i]) {
				list.add(users.get(i));
			}
		}
		return list;
	}

	public ApprovalItem getUser(int position) {
		return (ApprovalItem) users.get(position);
	}

	public String getUserId(int position) {
		return ((ApprovalItem) users.get(position)).getUserCode();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ApprovalItem info = (ApprovalItem) users.get(position);
		String name = info.getPosition();
		String userId = info.getUserCode();
		// 初始化一个ViewHolder对象
		ProcessSelectPersonViewHolder viewHolder = new ProcessSelectPersonViewHolder();
		// A row is inflated fresh on each call; the holder is tagged but not read back here, so no
		// recycled row is reused.
		View view = LayoutInflater.from(context).inflate(R.layout.select_radio_item,null);

		viewHolder.layout = (LinearLayout) view
				.findViewById(R.id.select_person_layout);
		viewHolder.titleView = (TextView) view
				.findViewById(R.id.select_person_tv_catalog);
		viewHolder.avatarView = (RoundImageView) view
				.findViewById(R.id.select_person_iv_avatar);
		viewHolder.nameView = (TextView) view
				.findViewById(R.id.select_person_nickname);
		viewHolder.deptView = (TextView) view
				.findViewById(R.id.select_person_development);
		viewHolder.timeView = (TextView) view
				.findViewById(R.id.select_person_position);
		viewHolder.selectButton = (RadioButton) view
				.findViewById(R.id.select_person_cb_select);
		viewHolder.itemView = view.findViewById(R.id.line);
		view.setTag(viewHolder);
		// 获取这个人的姓名的拼音的首字母
		String pinYinName = PinyinUtils.getPinyin(name).substring(0, 1);

		// The first row has no row above it, so it always opens a group header.
		if (position == 0) {
			viewHolder.titleView.setVisibility(View.VISIBLE);
			viewHolder.titleView.setText(pinYinName);
		} else {
			// 上一条记录的拼音首字母
			String lastPinyinName = PinyinUtils.getPinyin(
					((ApprovalItem) users.get(position - 1)).getPosition())
					.substring(0, 1);
			// 与上一条记录的拼音的首字母进行比较，如果不同则显示，相同隐藏
			if (pinYinName.equals(lastPinyinName)) {
				viewHolder.titleView.setVisibility(View.GONE);
			} else {
				viewHolder.titleView.setVisibility(View.VISIBLE);
				viewHolder.titleView.setText(pinYinName);
			}
		}

		// The last row compares with an empty string, which never equals a one-letter initial, so
		// its divider line is hidden.
		String nextPinyinName = position + 1 < users.size() ? PinyinUtils
				.getPinyin(((ApprovalItem) users.get(position + 1)).getPosition())
				.substring(0, 1) : "";

		// 设置最后一个字母的横线
		if (!pinYinName.equals(nextPinyinName)) {
			viewHolder.itemView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(info.getComment())) {
			imageLoader.configLoadingImage(R.drawable.colleague_face_default);
		    imageLoader.configLoadfailImage(R.drawable.colleague_face_default);
			imageLoader
					.display(viewHolder.avatarView, RequestManager.serverUrl() + "/tdoaFile/" + info.getComment());
		}

		viewHolder.nameView.setText(name);
		viewHolder.deptView.setText(info.getSalary());
		viewHolder.timeView.setText(info.getEndDate());
		// The state is set before this row's listener is attached, so redrawing adds nobody again.
		viewHolder.selectButton.setOnCheckedChangeListener(null);
		// The highlight check right after this overrides the value, so the only button shown
		// checked is the one at highlightPosition.
		viewHolder.selectButton.setChecked(checkedStates[position]);

		// 直接设置position的checkBox为选中，就能保证原来选中的checkbox已经是非选中状态
		if (highlightPosition == position) {
			viewHolder.selectButton.setChecked(true);
		} else {
			viewHolder.selectButton.setChecked(false);
		}

		viewHolder.layout.setOnClickListener(new ProcessSelectPersonClickListener(this));

		viewHolder.selectButton
				.setOnCheckedChangeListener(new ProcessSelectPersonCheckListener(this,
						position, info, position));
		return view;
	}

}
