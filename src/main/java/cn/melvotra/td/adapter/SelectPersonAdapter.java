/*
 * Lists users sorted by the pinyin of their position field, for picking people with check boxes. A
 * letter header sits above each new initial and a divider between rows sharing one. Checked flags
 * live in checkedStates by sorted position, and getSelectUsers reads them back. Users in
 * lockedUsers are drawn checked but cannot be changed, and getPositionForSection maps a letter to
 * the first row with that initial.
 */
package cn.melvotra.td.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class SelectPersonAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private ListView listView;
	private List users;
	/**
	 * Users chosen earlier; rows whose user code matches one are drawn checked and locked. This
	 * may be null.
	 */
	private List lockedUsers;
	private FinalBitmap imageLoader;
	/**
	 * Package-private so other classes in this package can read or set a row's flag; indexed by
	 * position in the sorted list.
	 */
	boolean[] checkedStates;
	/**
	 * Last row found by a section lookup, returned again when a letter has no match.
	 */
	private int lastSectionPosition = 0;

	public SelectPersonAdapter(Context context, List users,
			List lockedUsers, FinalBitmap imageLoader, ListView listView) {
		this.context = context;
		this.users = users;
		this.lockedUsers = lockedUsers;
		this.imageLoader = imageLoader;
		this.listView = listView;
		this.checkedStates = new boolean[users.size()];
		for (int i = 0; i < users.size(); i++) {
			checkedStates[i] = false;
		}
		this.users = sortByPinyin(this.users);
	}

	/**
	 * Maps each user's pinyin position name plus its index to the user, sorts the keys with
	 * PinyinComparator and returns a new list in key order. The index suffix keeps equal names
	 * apart: users at 0 and 1 whose names give "li" become "li0" and "li1".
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
		String[] stringKeys = new String[keys.size()];
		keys.toArray(stringKeys);
		Arrays.sort(stringKeys, new PinyinComparator());
		for (int i = 0; i < stringKeys.length; i++) {
			temp.add(map.get(stringKeys[i]));
		}
		return temp;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public ApprovalItem getItem(int position) {
		return (ApprovalItem) users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the first sorted row whose upper-cased pinyin initial equals the section as a
	 * character code, so section 'L' (76) finds the first l row. With no match it returns the
	 * previous match, or 0 before any.
	 */
	@Override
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
	 * Each row reports section 0 and getSections offers none.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Only flags set in checkedStates count. Locked rows are drawn checked without setting their
	 * flag, so they are left out unless their flag was set some other way.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ApprovalItem info = (ApprovalItem) users.get(position);
		String name = info.getPosition();
		// 初始化一个ViewHolder对象
		SelectPersonViewHolder viewHolder = new SelectPersonViewHolder();
		// A row is inflated fresh on each call, so nothing is recycled.
		View view = LayoutInflater.from(context).inflate(R.layout.select_person_item,null);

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
		viewHolder.positionView = (TextView) view
				.findViewById(R.id.select_person_position);
		viewHolder.selectBox = (CheckBox) view
				.findViewById(R.id.select_person_cb_select);
		viewHolder.lineView = view.findViewById(R.id.line);
		view.setTag(viewHolder);

		// 获取这个人的姓名的拼音的首字母
		String pinYinName = PinyinUtils.getPinyin(name).substring(0, 1);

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
		String nextInitial = position + 1 < users.size() ? PinyinUtils
				.getPinyin(((ApprovalItem) users.get(position + 1)).getPosition())
				.substring(0, 1) : "";
		
		//设置最后一个字母的横线
		if(!pinYinName.equals(nextInitial)){
			viewHolder.lineView.setVisibility(View.GONE);
		}		

		if (!TextUtils.isEmpty(info.getComment())) {
			imageLoader.configLoadingImage(R.drawable.colleague_face_default);
		    imageLoader.configLoadfailImage(R.drawable.colleague_face_default);
			imageLoader
					.display(viewHolder.avatarView, RequestManager.serverUrl() + "/tdoaFile/" + info.getComment());
		}

		viewHolder.nameView.setText(name);
		viewHolder.deptView.setText(info.getSalary());
		viewHolder.positionView.setText(info.getEndDate());
		// Restores the row's own flag; the locked-user loop below may override it.
		viewHolder.selectBox.setChecked(checkedStates[position]);

		// Each locked user is compared with this row by user code. A match checks and disables the
		// box and the whole row, and swaps the button drawable. A null list skips this check.
		if (lockedUsers != null) {
			for (int i = 0; i < lockedUsers.size(); i++) {
				// 已选过的人员锁定为选中且不可点击
				if (info.getUserCode().equals(
						((ApprovalItem) lockedUsers.get(i)).getUserCode())) {
					viewHolder.selectBox.setChecked(true);
					viewHolder.selectBox.setEnabled(false);
					viewHolder.layout.setClickable(false);
					viewHolder.layout.setEnabled(false);
					viewHolder.selectBox
							.setButtonDrawable(R.drawable.node_propertyset_checkbox_unselected);
				}
			}
		}

		viewHolder.layout
				.setOnClickListener(new SelectPersonClickListener(this));

		// Attached after every setChecked above, so drawing the row fires no change event.
		viewHolder.selectBox
				.setOnCheckedChangeListener(new SelectPersonCheckListener(this,
						position, info));

		return view;
	}
}
