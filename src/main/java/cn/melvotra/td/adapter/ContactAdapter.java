/*
 * Lists ApprovalItem contacts sorted by the pinyin of getPosition. A catalog letter shows wherever
 * a row's initial differs from the row above, and the divider is hidden on the last row of each
 * letter group. The constructor sorts once, and getView compares each row's initial with the rows
 * on either side of it. getPositionForSection lets an index bar jump to the first contact with a
 * given initial, and it remembers the last hit.
 */
package cn.melvotra.td.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.ui.view.RoundImageView;
import cn.melvotra.td.utils.PinyinComparator;
import cn.melvotra.td.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Index of the last contact that getPositionForSection found. It is returned when no contact
     * matches, and it is 0 before any match.
     */
    private int lastSection = 0;

    private Context context;

    private List contacts;

    private ListView listView;

    private net.tsz.afinal.FinalBitmap bitmapUtils;

    public ContactAdapter(Context context, List contacts, net.tsz.afinal.FinalBitmap bitmapUtils, ListView listView) {
        this.context = context;
        this.contacts = contacts;
        this.bitmapUtils = bitmapUtils;
        this.listView = listView;
        // The sorted list is a new ArrayList, so later changes to the caller's list do not show
        // here.
        this.contacts = sortByPinyin(contacts);
    }

    /**
     * 根据拼音对联系人进行排序
     * 
     * @param contactsT
     * @return
     */
    private List sortByPinyin(List contactsT) {

        // 构造一个map<pinyin(category),ApprovalItem>
        List result = new ArrayList();
        // Each key is the pinyin with the source index appended, mapped to its contact.
        Map map = new HashMap();

        for (int i = 0; i < contactsT.size(); i++) {
            String pinyin = PinyinUtils.getPinyin(((ApprovalItem) contactsT.get(i))
                    .getPosition());
            // The index suffix keeps keys unique, so two contacts with the same pinyin are both
            // kept. For example, "zhangsan0" and "zhangsan3" stay as two entries.
            map.put(pinyin + i, contactsT.get(i));
        }

        Set keySet = map.keySet();

        String[] keyArray = new String[keySet.size()];
        keySet.toArray(keyArray);

        // The final order is whatever PinyinComparator gives for these suffixed keys.
        Arrays.sort(keyArray, new PinyinComparator());

        for (int i = 0; i < keyArray.length; i++) {
            result.add(map.get(keyArray[i]));
        }

        return result;
    }

    public int getCount() {
        return contacts.size();
    }

    public ApprovalItem getItem(int position) {
        return (ApprovalItem) contacts.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getPositionForSection(int sectionIndex) {
        // 遍历联系人，查找首字母与sectionIndex字母相同的元素位置，即为所要定位的位置
        for (int i = 0; i < contacts.size(); i++) {
            String contact = ((ApprovalItem) contacts.get(i)).getPosition();
            // Takes the upper-cased first letter of the initials. Empty initials throw
            // StringIndexOutOfBoundsException.
            String str = PinyinUtils.getInitials(contact).substring(0, 1)
                    .toUpperCase();
            // The char is compared with an int, so sectionIndex is a character code; for example,
            // 65 matches 'A'.
            if (str.charAt(0) == sectionIndex) {
                lastSection = i;
                return i;
            }
        }
        return lastSection;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    public ApprovalItem getUser(int position) {
        return (ApprovalItem) contacts.get(position);
    }

    public String getUserId(int position) {
        return ((ApprovalItem) contacts.get(position)).getUserCode();
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactViewHolder holder;
        ApprovalItem contact = getUser(position);
        String position_name = contact.getPosition();

        // A fresh row is inflated each time, so the divider starts visible and the catalog starts
        // in its inflated state.
        convertView = LayoutInflater.from(context).inflate(
                R.layout.fragment_colleague_item, null);
        
        
        holder = new ContactViewHolder();
        holder.catalogView = (TextView) convertView
                .findViewById(R.id.colleague_tv_catalog);
        holder.avatarView = (RoundImageView) convertView
                .findViewById(R.id.colleague_iv_avatar);
        holder.nicknameView = (TextView) convertView
                .findViewById(R.id.colleague_nickname);
        holder.developmentView = (TextView) convertView
                .findViewById(R.id.colleague_development);
        holder.positionView = (TextView) convertView
                .findViewById(R.id.colleague_position);
        holder.selectBox = (CheckBox) convertView
                .findViewById(R.id.colleague_cb_select);
        holder.lineView = convertView.findViewById(R.id.line);
        convertView.setTag(holder);


        // 根据position pinyin
        String currentStr = PinyinUtils.getInitials(position_name).substring(0, 1);

        // A header appears on the first row and where the initial changes. For example, initials
        // a, a, b put headers on rows 0 and 2.
        if (position == 0) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(currentStr);
        } else {
            String previousStr = PinyinUtils.getInitials(
                    ((ApprovalItem) contacts.get(position - 1))
                            .getPosition()).substring(0, 1);
            if (currentStr.equals(previousStr)) {
                holder.catalogView.setVisibility(View.GONE);
            } else {
                holder.catalogView.setVisibility(View.VISIBLE);
                holder.catalogView.setText(currentStr);
            }
        }

        // The last row keeps nextStr empty, and since currentStr is one character it never equals
        // it, so the last row's divider is hidden.
        String nextStr = "";
        if (position + 1 < contacts.size()) {
            String tempStr = ((ApprovalItem) contacts.get(position + 1)).getPosition();
            nextStr = PinyinUtils.getInitials(tempStr).substring(0,
                            1);
        }

        if (!currentStr.equals(nextStr)) {
            holder.lineView.setVisibility(View.GONE);
        }

        // The avatar is loaded only when getComment is non-empty; otherwise the row keeps the
        // inflated image.
        if (!TextUtils.isEmpty(contact.getComment())) {
            bitmapUtils.configLoadingImage(R.drawable.colleague_face_default);
            bitmapUtils.configLoadfailImage(R.drawable.colleague_face_default);
            bitmapUtils.display(holder.avatarView, RequestManager.serverUrl() + "/tdoaFile/"+contact.getComment());
        }

        // 设置昵称
        holder.nicknameView
                .setText(
                        position_name);
        // The development view shows getSalary and the position view shows getEndDate.
        holder.developmentView.setText(contact.getSalary());
        holder.positionView.setText(contact.getEndDate());

        holder.selectBox.setVisibility(View.GONE);

        return convertView;
    }
}
