/*
 * Turns a list of WorkOrder entries into chat bubbles for a ListView and handles taps on them.
 * getView picks a left, right or middle layout from each entry's operator and fills the views
 * those layouts share according to its category (text, pic or file). It also stores data in view
 * tags that onClick and onLongClick read back later. Taps on an avatar, picture or file open other
 * screens, and a tap on the failure icon hands the entry to an application handler for resending.
 * A long press on a picture or file opens a copy/forward popup; popupMode carries the kind of
 * pressed item from onLongClick to the forward tap, and popupWindow lets the popup's buttons
 * dismiss it.
 */
package cn.melvotra.td.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.dao.chat.ContactDao;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.model.WorkOrder;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.ui.FilePreviewActivity;
import cn.melvotra.td.ui.PersonalInfoActivity;
import cn.melvotra.td.ui.RelayMsgActivity;
import cn.melvotra.td.ui.ZoomImgActivity;
import cn.melvotra.td.ui.view.MatrixImageView;
import cn.melvotra.td.utils.FileUtils;
import cn.melvotra.td.utils.TimeFormatUtils;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.log.DebugLog;

import java.io.File;
import java.util.List;

/**
 * 聊天Activity内的Listview adapter
 */
public class ChatAdapter extends BaseAdapter implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Backing list. getView casts each entry to WorkOrder, getList hands out this same reference
     * and setList replaces it, so the next getView sees whatever list was last given.
     */
    private List messages;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Most recently shown copy/forward popup; the copy and forward cases in onClick dismiss it, so
     * showActionPopup must have set it before either button is tapped.
     */
    private PopupWindow popupWindow;
    private RequestManager imageLoader;
    /**
     * Decides the incoming layout: "0" gives the one-to-one left bubble with the sender name
     * hidden, and any other value gives the group left bubble with the name shown. It must be
     * non-null once an incoming row is built, because equals is called on it.
     */
    private String chatType;

    /**
     * Sending spinner of the outgoing row built most recently; it is assigned in the OUT branch
     * and read again only in the pic branch of the same getView call, which also requires operator
     * OUT.
     */
    private ProgressBar progressBar;

    /**
     * Baseline time for the first row: position 0 measures its gap from this fixed early value
     * instead of from a previous message.
     */
    private String lastDate = "1980-07-22 00:00:00";

    /**
     * Kind of item behind the open popup: onLongClick sets 1 for a picture or 2 for a file, and
     * showActionPopup sets 0 whenever msgType is not 2.
     */
    private int popupMode = 0;

    /**
     * context must be an Activity, because backgroundAlpha casts it to one in order to dim the
     * window.
     */
    public ChatAdapter(Context context, List messages, RequestManager imageLoader,
            String chatType) {
        this.messages = messages;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.chatType = chatType;
    }

    /**
     * 生成表单条目
     */
    private View createFormItem(String title, String value) {
        // Inflated without a parent; getView appends the returned row to form_info, one row per
        // middle part of the form data, with the title in form_start_time and the value in
        // form_time.
        View itemView = inflater.inflate(R.layout.form_item_view, null);
        TextView formStartTime = (TextView) itemView.findViewById(R.id.form_start_time);
        formStartTime.setText(title);
        TextView formTime = (TextView) itemView.findViewById(R.id.form_time);
        formTime.setText(value);
        return itemView;
    }

    /**
     * 显示转发复制窗口
     * 
     * @param pv 用于定位
     */
    final void showActionPopup(View pv, String msgContent, int msgType, WorkOrder msg) {
        // Builds the copy/forward popup. The copy view carries msgContent as its tag and the
        // forward view carries a WorkOrder, so onClick can act on either without looking the
        // message up again.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog, null);
        TextView tvContent1 = (TextView) layout.findViewById(R.id.tv_content1);
        tvContent1.setTag(msgContent);
        tvContent1.setOnClickListener(this);
        // msgType 2, passed for picture and file long presses, hides the copy entry and leaves
        // popupMode as the caller set it.
        if (msgType == 2) {
            tvContent1.setVisibility(View.GONE);
        } else {
            popupMode = 0; // a text long press forwards text
        }
        TextView tvContent2 = (TextView) layout.findViewById(R.id.tv_content2);
        if (msg != null) {
            tvContent2.setTag(msg);
        } else {
            // Without a message, a placeholder WorkOrder whose status is msgContent is used, so
            // the forward handler, which reads status for every non-file entry, still has
            // something to forward.
            msg = new WorkOrder();
            msg.setStatus(msgContent);
            tvContent2.setTag(msg);
        }
        tvContent2.setOnClickListener(this);
        // 显示窗口
        popupWindow = new PopupWindow(layout,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The fourth constructor argument makes the popup focusable, so it takes touches and key
        // events until it is dismissed.
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new ChatAdapterTouchListener(this));
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_bg));
        // pv only supplies the window; the popup is centered on screen rather than anchored to the
        // pressed view.
        popupWindow.showAtLocation(pv, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new ChatAdapterDismissListener(this));
        // Dims the host Activity window to half alpha while the popup is open.
        backgroundAlpha(0.5f);
    }

    public void backgroundAlpha(float bgAlpha) {
        // Sets bgAlpha on the window attributes of the Activity, then a fixed dimAmount of 0.5,
        // and adds FLAG_DIM_BEHIND. A context that is not an Activity makes the cast throw
        // ClassCastException.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
        lp.dimAmount = 0.5f;
        ((Activity) context).getWindow().setAttributes(lp);
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public String getChatType() {
        return chatType;
    }

    @Override
    public int getCount() {
        // Requires messages to be non-null.
        return messages.size();
    }

    @Override
    public Object getItem(int pos) {
        return messages.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the row id, so an entry's id changes when entries are inserted
        // or removed before it.
        return pos;
    }

    public List getList() {
        return messages;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // When the list is null or pos is past its end, nothing is built and the given
        // convertView, possibly null, is returned unchanged.
        if (messages != null && pos < messages.size()) {
            // WorkOrder fields are used here as chat data: operator is the direction, endTime the
            // sender name, startTime the user id behind the avatar, updateTime the avatar URL,
            // remark the time, category the kind, status the text, file name or form data, reason
            // the remote path, tagOne the local path and enabled the send state.
            final WorkOrder msg = (WorkOrder) messages.get(pos);
            DebugLog.print("chatType" + chatType);
            // operator must be non-null; "IN" builds an incoming bubble, "OUT" an outgoing one,
            // and any other value the middle layout.
            if (msg.operator.equals("IN")) {
                DebugLog.print("ChatAdapter.TYPE_IN,收到方");
                if (chatType.equals("0")) {
                    // A new view is inflated on every call instead of reusing convertView. Form
                    // rows are appended to form_info with addView, so a reused view would still
                    // hold the rows of the entry it showed last.
                    convertView = inflater.inflate(
                            R.layout.chat_list_leftitem, null);
                    TextView create_name = (TextView) convertView
                            .findViewById(R.id.chat_list_item_name);

                    create_name.setText(msg.endTime);
                    // 头像
                    ImageView icon = (ImageView) convertView
                            .findViewById(R.id.chat_list_item_head);
                    // onClick reads this tag back as the user id for the contact lookup.
                    icon.setTag(msg.startTime);
                    icon.setOnClickListener(this);
                    // 加载头像图片
                    imageLoader.displayImage(icon, msg.updateTime);
                    // One-to-one chats hide the sender name; the group branch below shows it.
                    create_name.setVisibility(View.GONE);
                } else {
                    convertView = inflater.inflate(
                            R.layout.chat_list_groupleftitem, null);
                    TextView create_name = (TextView) convertView
                            .findViewById(R.id.chat_list_item_name);

                    create_name.setText(msg.endTime);
                    // 头像
                    ImageView icon = (ImageView) convertView
                            .findViewById(R.id.chat_list_item_head);
                    icon.setTag(msg.startTime);
                    icon.setOnClickListener(this);
                    // 加载头像图片
                    imageLoader.displayImage(icon, msg.updateTime);
                    create_name.setVisibility(View.VISIBLE);
                }
            } else if (msg.operator.equals("OUT")) {
                DebugLog.print("ChatAdapter.TYPE_OUT，发送方");

                convertView = inflater.inflate(R.layout.chat_list_rightitem,
                        null);

                // Kept in the field so the pic branch further down can hide this row's spinner.
                progressBar = (ProgressBar) convertView
                        .findViewById(R.id.chat_pb_sending);
                TextView create_name = (TextView) convertView
                        .findViewById(R.id.chat_list_item_name);
                ImageView iv_fail = (ImageView) convertView
                        .findViewById(R.id.chat_iv_fail);
                // The fail icon carries the whole entry, which onClick passes on for resending.
                iv_fail.setOnClickListener(this);
                iv_fail.setTag(msg);
                create_name.setText(msg.endTime);
                create_name.setVisibility(View.GONE);
                if (msg != null) {
                    // enabled is the send state: "0" shows the spinner while sending, "-1" hides
                    // it and shows the fail icon, and any other value only hides the spinner.
                    if (msg.enabled.equals("0")) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else if (msg.enabled.equals("-1")) {
                        progressBar.setVisibility(View.GONE);
                        iv_fail.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // 头像
                ImageView icon = (ImageView) convertView
                        .findViewById(R.id.chat_list_item_head);
                // The own avatar comes from the saved "picture" preference appended to the server
                // URL and "/tdoaFile/", not from updateTime as for incoming rows.
                icon.setTag(msg.startTime);
                icon.setOnClickListener(this);
                // 加载头像图片
                imageLoader.displayImage(
                        icon,
                        RequestManager.serverUrl() + "/tdoaFile/"
                                + PreferenceUtil.loadString("picture", ""));
            } else {
                // The middle layout may lack some of the views looked up below, so findViewById
                // can return null there; the background containers are checked for null before
                // use.
                convertView = inflater.inflate(R.layout.chat_list_middleitem,
                        null);
            }
            // All three layouts share these IDs, so one set of lookups serves every direction.
            final View ll_content_bg = convertView
                    .findViewById(R.id.chat_ll_bg);
            final View ll_content_text_bg = convertView
                    .findViewById(R.id.chat_ll_text_bg);
            final FrameLayout ll_content_file_bg = (FrameLayout) convertView
                    .findViewById(R.id.chat_ll_file_bg);
            TextView date = (TextView) convertView
                    .findViewById(R.id.formclient_row_date);
            TextView content = (TextView) convertView
                    .findViewById(R.id.chat_list_item_content_tv);
            LinearLayout form_layout = (LinearLayout) convertView.findViewById(R.id.form_layout);
            LinearLayout form_info = (LinearLayout) convertView.findViewById(R.id.form_info);
            TextView form_description = (TextView) convertView.findViewById(R.id.form_description);
            TextView form_type = (TextView) convertView.findViewById(R.id.form_type);
            TextView form_name = (TextView) convertView.findViewById(R.id.form_name);
            TextView form_time = (TextView) convertView.findViewById(R.id.form_time);
            TextView create_name = (TextView) convertView.findViewById(R.id.create_name);
            final MatrixImageView image = (MatrixImageView) convertView
                    .findViewById(R.id.chat_list_item_content_img);
            final ImageView img_content_pic = (ImageView) convertView.findViewById(R.id.chat_list_item_content_img1);
            final TextView expression = (TextView) convertView.findViewById(R.id.chat_list_item_content_tv1);
            final TextView fileContent = (TextView) convertView.findViewById(R.id.chat_list_item_content_tv2);
            FrameLayout sending_layout = (FrameLayout) convertView.findViewById(R.id.sending_layout);
            final ImageView iv_fail = (ImageView) convertView.findViewById(R.id.chat_iv_fail);
            LinearLayout descriptionLayout = (LinearLayout) convertView.findViewById(R.id.context);
            // 根据情况显示隐藏时间
            if (pos == 0) {
                lastDate = "1980-07-22 00:00:00";
            } else {
                // The previous entry's time is read from the list rather than carried over from
                // the last getView call, because the ListView builds rows in any order while
                // scrolling.
                lastDate = ((WorkOrder) messages.get(pos - 1)).remark;
            }
            // remark holds a time in the same pattern as the baseline string. Example: rows 45 s
            // apart give 45000 and hide the header, rows 90 s apart give 90000 and show it, and
            // exactly 60000 still hides it.
            long mistiming = TimeFormatUtils.getMillisBetween(lastDate,
                    msg.remark);
            // Only kept in the field; the next call recomputes lastDate from its own predecessor.
            lastDate = msg.remark;
            // 与上一条消息的时间差超过1分钟时显示时间
            if (mistiming > 60000) {
                date.setVisibility(View.VISIBLE);
                date.setText(TimeFormatUtils.formatRelativeTime(msg.remark, true));
            } else {
                date.setVisibility(View.GONE);
            }

            // 显示文字
            if (msg.category.equals("text")) {
                // Text branch: the text background is shown and the picture hidden, each only when
                // the layout contains it.
                if (ll_content_text_bg != null) {
                    ll_content_text_bg
                            .setVisibility(View.VISIBLE);
                }
                if (image != null) {
                    image.setVisibility(View.GONE);
                }
                // Only entries whose name is "stem" get the visibility and form handling below;
                // every text entry still gets status as its content text.
                if (msg.name.equals("stem")) {
                    if (msg.enabled.equals("-1") || msg.enabled.equals("0")) {
                        content.setVisibility(View.GONE);
                        form_layout.setVisibility(View.GONE);
                    } else {
                        content.setVisibility(View.VISIBLE);
                    }
                    // tagTwo "4" turns the bubble into a form card built from status; any other
                    // tagTwo shows the plain text and hides the form, whatever the send-state
                    // check above set.
                    if (msg.tagTwo != null && msg.tagTwo.equals("4")) {
                        content.setVisibility(View.GONE);
                        form_layout.setVisibility(View.VISIBLE);
                        String formData = msg.status;
                        if (!TextUtils.isEmpty(formData)) {
                            // Form data is a ";;"-separated list of "label,value" parts: parts 0
                            // to 3 fill type, drafter, time and name, the last part fills the
                            // description, and the rest become extra rows. Example:
                            // "kind,leave;;by,X;;at,T;;title,Y;;days,3;;note,Z" gives six parts,
                            // part 4 adds a "days"/"3" row and part 5 fills the description. Each
                            // of the first four parts needs a comma, or reading index 1 throws.
                            String[] ary = formData.split(";;");
                            for (int i = 0; i < ary.length; i++) {
                                if (i == 0) {
                                    form_type.setText(ary[i].split(",", 2)[1]);
                                } else if (i == 1) {
                                    create_name.setText("拟稿人：" + ary[i].split(",", 2)[1]);
                                } else if (i == 2) {
                                    form_time.setText(ary[i].split(",", 2)[1]);
                                } else if (i == 3) {
                                    form_name.setText(ary[i].split(",", 2)[1]);
                                } else if (i == ary.length - 1) {
                                    // split(",") drops trailing empty strings, so "note," has
                                    // length 1 and hides the description, while "note,text" shows
                                    // "text"; the split limited to 2 keeps any commas inside the
                                    // value.
                                    if (ary[i].split(",").length > 1) {
                                        if (!TextUtils.isEmpty(ary[i].split(",", 2)[1])) {
                                            descriptionLayout.setVisibility(View.VISIBLE);
                                            form_description.setText(ary[i].split(",", 2)[1]);
                                        }
                                    } else {
                                        descriptionLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (ary[i].split(",").length > 1) {
                                        // The label is the text before the first comma and the
                                        // value everything after it; a part without a comma adds
                                        // no row.
                                        form_info.addView(createFormItem(ary[i].split(",")[0], ary[i].split(",", 2)[1]));
                                    }
                                }
                            }
                        }
                    } else {
                        content.setVisibility(View.VISIBLE);
                        form_layout.setVisibility(View.GONE);
                    }
                }
                // Set in every text case, including form cards where content is hidden.
                content.setText(msg.status);
            } else if (msg.category.equals("pic")) {
                // Picture branch: the text and file backgrounds are hidden where the layout has
                // them.
                if (ll_content_text_bg != null) {
                    ll_content_text_bg
                            .setVisibility(View.GONE);
                }
                if (ll_content_file_bg != null) {
                    ll_content_file_bg
                            .setVisibility(View.GONE);
                }
                DebugLog.print("显示图片");
                DebugLog.print("msg.ivPath=" + msg.reason);
                // Outgoing pictures hide this row's spinner and use the sending_layout overlay
                // instead: "0" shows it, "-1" shows the fail icon, and anything else hides it.
                if (msg.operator.equals("OUT")) {
                    progressBar.setVisibility(View.GONE);
                    if (msg != null) {
                        if (msg.enabled.equals("0")) {
                            sending_layout.setVisibility(View.VISIBLE);
                            DebugLog.print("msg.ivPath=**************************" + msg.reason);
                        } else if (msg.enabled.equals("-1")) {
                            sending_layout.setVisibility(View.GONE);
                            iv_fail.setVisibility(View.VISIBLE);
                        } else {
                            sending_layout.setVisibility(View.GONE);
                        }
                    }
                }
                if (msg.reason != null
                        && msg.reason.contains("|")) {
                    DebugLog.print("跑进来了！！！");
                    DebugLog.print("msg.ivPath:" + msg.reason);
                    content.setVisibility(View.GONE);
                    String imageUrl;
                    if (!msg.reason.contains("http://")) {
                        imageUrl = RequestManager.serverUrl() + "/tdoaFile/" + msg.reason.split("\\|")[1];
                    } else {
                        imageUrl = msg.reason.split("\\|")[1];
                    }
                    DebugLog.print("image::" + imageUrl);
                    // The raw reason is stored, not the built URL; onClick resolves it again the
                    // same way, and onLongClick passes it to the popup.
                    img_content_pic.setTag(msg.reason);
                    img_content_pic.setOnClickListener(this);
                    img_content_pic.setOnLongClickListener(this);
                    imageLoader.displayImageWithFallback(img_content_pic, imageUrl, null, false);
                } else if (msg.tagOne != null) {
                    content.setVisibility(View.GONE);
                    img_content_pic.setTag(msg.tagOne);
                    img_content_pic.setOnClickListener(this);
                    imageLoader.displayImageWithFallback(img_content_pic, null, msg.tagOne, false);
                }
            } else if (msg.category.equals("file")) {
                // File branch: the file background replaces the text background.
                if (ll_content_text_bg != null) {
                    ll_content_text_bg
                            .setVisibility(View.GONE);
                }
                if (ll_content_file_bg != null) {
                    ll_content_file_bg
                            .setVisibility(View.VISIBLE);
                }
                ImageView file_img = (ImageView) convertView
                        .findViewById(R.id.chat_list_item_file_img);
                TextView tv_file = (TextView) convertView
                        .findViewById(R.id.chat_list_item_file_tv);//:文件名称
                TextView tv_file1 = (TextView) convertView
                        .findViewById(R.id.chat_list_item_file_tv1);//:文件大小
                TextView tv_file2 = (TextView) convertView
                        .findViewById(R.id.chat_list_item_file_tv2);//:状态
                DebugLog.print("文件内容");
                // An outgoing file whose send failed ("-1") shows the fail icon.
                if (msg.operator.equals("OUT") && msg != null) {
                    if (!msg.enabled.equals("0")) {
                        if (msg.enabled.equals("-1")) {
                            iv_fail.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // A non-empty reason is the remote file; otherwise the else-if below uses the
                // local tagOne path.
                if (msg.reason != null && msg.reason.length() > 0) {
                    tv_file2.setVisibility(View.VISIBLE);
                    tv_file1.setVisibility(View.VISIBLE);

                    DebugLog.print("msg.ivPath:" + msg.reason);

                    DebugLog.print("msg.ivPath:" + msg.tagOne);

                    String path = "";

                    // path keeps the last "/" and the name after it, so "docs/a.pdf" gives
                    // "/a.pdf", which is appended to the sdcard path to look for a local copy; a
                    // reason without "/" leaves path empty.
                    if (msg.reason.lastIndexOf("/") != -1) {
                        path = msg.reason.substring(msg.reason.lastIndexOf("/"));
                    }
                    DebugLog.print("fileName=" + path);
                    tv_file.setText(msg.status);
                    if (ll_content_file_bg != null) {
                        // The file bubble carries the entry itself for the preview tap and for the
                        // forward popup.
                        ll_content_file_bg.setTag(msg);
                        ll_content_file_bg.setOnClickListener(this);
                        ll_content_file_bg.setOnLongClickListener(this);
                    }

                    DebugLog.print("filePath" + RequestManager.serverUrl() + "/tdoaFile/"
                            + msg.reason);
                    file_img.setBackgroundResource(FileUtils.getFileIconRes(msg.reason));
                    // 文件是否已下载
                    if (!TextUtils.isEmpty(msg.reason)) {
                        // Here the size text comes only from a local copy; for outgoing rows it
                        // may be overwritten from tagOne below.
                        if (FileUtils.fileExistsOnSdcard(path)) {
                            File file = new File(FileUtils.getSdcardPath() + path);
                            String content_size = FileUtils.getFileSizeText(file);
                            tv_file1.setText(content_size);
                        }
                    }
                    // Outgoing files take their size from the temporary file in tagOne, keeping
                    // the earlier text when that gives an empty string, and show the send state;
                    // incoming files show whether a local copy exists.
                    if (msg.operator.equals("OUT")) {
                        // 发送方
                        String msgTempPath = msg.tagOne;
                        DebugLog.print("msg.tempPath==============================" + msgTempPath);
                        File file = null;
                        if (!TextUtils.isEmpty(msgTempPath)) {
                            file = new File(msgTempPath);
                        }
                        String content_size = FileUtils.getFileSizeText(file);
                        if (!TextUtils.isEmpty(content_size)) {
                            tv_file1.setText(content_size);
                        }
                        if (msg.enabled.equals("0")) {
                            tv_file2.setText("发送中");
                        } else if (msg.enabled.equals("-1")) {
                            tv_file2.setText("发送失败");
                        } else {
                            tv_file2.setText("已发送");
                        }
                    } else {
                        // 查询本地是否有文件
                        if (FileUtils.fileExistsOnSdcard(path)) {
                            tv_file2.setText("已下载");
                            DebugLog.print("本地存在文件");
                        } else {
                            tv_file2.setText("未下载");
                            DebugLog.print("本地不存在文件");
                        }
                    }
                } else if (msg.tagOne != null && msg.tagOne.length() > 0) {
                    tv_file2.setVisibility(View.VISIBLE);
                    tv_file1.setVisibility(View.VISIBLE);

                    DebugLog.print("msg.ivPath:" + msg.reason);

                    DebugLog.print("msg.ivPath:" + msg.tagOne);

                    String path = "";

                    if (msg.tagOne.lastIndexOf("/") != -1) {
                        path = msg.tagOne.substring(msg.tagOne.lastIndexOf("/"));
                    }
                    tv_file.setText(msg.status);
                    if (ll_content_file_bg != null) {
                        ll_content_file_bg.setTag(msg);
                        ll_content_file_bg.setOnClickListener(this);
                        ll_content_file_bg.setOnLongClickListener(this);
                    }

                    DebugLog.print("filePath" + RequestManager.serverUrl() + "/tdoaFile/"
                            + msg.reason);
                    file_img.setBackgroundResource(FileUtils.getFileIconRes(msg.tagOne));
                    // 文件是否已下载
                    if (msg.operator.equals("OUT")) {
                        // 发送方
                        String msgTempPath = msg.tagOne;
                        DebugLog.print("msg.tempPath==============================" + msgTempPath);
                        File file = null;
                        if (!TextUtils.isEmpty(msgTempPath)) {
                            file = new File(msgTempPath);
                        }
                        String content_size = FileUtils.getFileSizeText(file);
                        tv_file1.setText(content_size);
                        if (msg.enabled.equals("0")) {
                            tv_file2.setText("发送中");
                        } else if (msg.enabled.equals("-1")) {
                            tv_file2.setText("发送失败");
                        } else {
                            tv_file2.setText("已发送");
                        }
                    } else {
                        // 查询本地是否有文件
                        if (FileUtils.fileExistsOnSdcard(path)) {
                            tv_file2.setText("已下载");
                            DebugLog.print("本地存在文件");
                        } else {
                            tv_file2.setText("未下载");
                            DebugLog.print("本地不存在文件");
                        }
                    }
                }
            } else if (msg.category.equals("expression")) {
                // 表情消息不做处理
            } else {
                DebugLog.print("没有匹配到：");
            }
            // Long presses on the text view go to a separate listener; picture and file bubbles
            // use this adapter's onLongClick.
            content
                    .setOnLongClickListener(new ChatAdapterLongClickListener(this));
        }
        // Returns the newly built view, or convertView when nothing was built.
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view ID; every case relies on the tag that getView or showActionPopup
        // stored on that view.
        switch (v.getId()) {
            case R.id.chat_list_item_head:
                // The tag holds the entry's startTime, used as the user id together with the saved
                // "compId" to find the contact.
                String userid = (String) v.getTag();
                ContactDao contactDao = new ContactDao(context);
                String compId = PreferenceUtil.loadString("compId", "");
                // 根据userid和compid查找联系人
                List<ApprovalItem> mlist = contactDao.findByCompIdAndUserId(compId,
                        userid);
                // 如果根据userid没查找没有相应的用户 ，则说明该显示的用户已不存在。不跳转到用户信息页
                if (mlist != null && mlist.size() > 0) {
                    ApprovalItem user = mlist.get(0);
                    // 跳转到个人信息页面，显示用户的相关信息
                    if (BaseApplication.personalInfoActivity != null) {
                        BaseApplication.personalInfoActivity.finish();
                    }
                    Intent intent = new Intent(context, PersonalInfoActivity.class);
                    intent.putExtra("user", user);
                    System.out.println("user========" + user.getPosition());
                    context.startActivity(intent);
                }
                break;
            case R.id.chat_list_item_content_img1:
                Intent intent = new Intent(context, ZoomImgActivity.class);
                String imgUrl1 = (String) v.getTag();
                // A tag containing "|" is resolved to the full URL exactly as in getView; a tag
                // without "|", such as a local path, is passed on unchanged.
                if (imgUrl1.indexOf("|") != -1) {
                    if (!imgUrl1.contains("http://")) {
                        imgUrl1 = RequestManager.serverUrl() + "/tdoaFile/"
                                + imgUrl1.split("\\|")[1];
                    } else {
                        imgUrl1 = imgUrl1.split("\\|")[1];
                    }
                }
                intent.putExtra("imgUrl1", imgUrl1);
                context.startActivity(intent);
                break;
            case R.id.chat_ll_file_bg:
                // Opens the preview with the file name from status, the remote path from reason
                // and the local path from tagOne; the size extra is always "0.0K".
                WorkOrder msg = (WorkOrder) v.getTag();
                Intent intent1 = new Intent(context, FilePreviewActivity.class);
                intent1.putExtra("filename", msg.status);
                intent1.putExtra("filesize", "0.0K");
                intent1.putExtra("fileurl", msg.reason);
                intent1.putExtra("fileTemp", msg.tagOne);
                context.startActivity(intent1);
                break;
            case R.id.chat_iv_fail:
                WorkOrder failMsg = (WorkOrder) v.getTag();
                Message msg1 = new Message();
                msg1.obj = failMsg;
                // The failed entry goes out as message 50: to the group handler when there is no
                // contact handler or isUpdateRequired() is false, otherwise to the contact
                // handler.
                if (BaseApplication.app.getContactHandler() == null || !BaseApplication.app.isUpdateRequired()) {
                    msg1.what = 50;
                    BaseApplication.app.getGroupHandler().sendMessage(msg1);
                } else {
                    msg1.what = 50;
                    BaseApplication.app.getContactHandler().sendMessage(msg1);
                }
                break;
            case R.id.tv_content1:// 复制
                // Copies the text stored in the copy view's tag to the clipboard, then closes the
                // popup that holds that view.
                ClipboardManager cmb = (ClipboardManager) context
                        .getSystemService(android.app.Service.CLIPBOARD_SERVICE);
                String msgContent1 = (String) v.getTag();
                cmb.setText(msgContent1);
                popupWindow.dismiss();
                ToastUtils.showShortToast("已复制");
                break;
            case R.id.tv_content2://转发
                WorkOrder relayMsg = (WorkOrder) v.getTag();
                Intent intent2 = new Intent(context, RelayMsgActivity.class);
                // content prefers reason and falls back to tagOne. File entries send the file name
                // plus that path, while every other entry, including the placeholder built by
                // showActionPopup, sends its status. Example: a long-pressed picture arrives here
                // as a placeholder whose status is its reason string, with popupMode 1.
                String content = TextUtils.isEmpty(relayMsg.reason) ? relayMsg.tagOne : relayMsg.reason;
                if (relayMsg.category != null && relayMsg.category.equals("file")) {// 文件
                    intent2.putExtra("fileName", relayMsg.status);
                    intent2.putExtra("content", content);
                } else {
                    intent2.putExtra("content", relayMsg.status);
                }
                // popupMode tells the next screen the source: 1 for an image, 2 for a file, 0
                // for text.
                intent2.putExtra("pic", popupMode);
                context.startActivity(intent2);
                popupWindow.dismiss();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            // Only picture bubbles with a remote path register this listener, so the tag is the
            // raw reason string.
            case R.id.chat_list_item_content_img1:
                String msgContent = (String) v.getTag();
                // Passing msgType 2 keeps showActionPopup from resetting popupMode to 0 and hides
                // the copy entry.
                popupMode = 1;
                showActionPopup(v, msgContent, 2, null);// 图片
                break;
            case R.id.chat_ll_file_bg:
                // Passes the remote path, or tagOne when reason is empty, together with the entry,
                // so forwarding sends the file name and that path.
                popupMode = 2;
                WorkOrder relayMsg = (WorkOrder) v.getTag();
                showActionPopup(v, !TextUtils.isEmpty(relayMsg.reason) ? relayMsg.reason : relayMsg.tagOne, 2, relayMsg);// 文件
                break;
        }
        // Returning true consumes the long press, so its release does not also click the bubble.
        return true;
    }

    /**
     * Only rows built afterwards use the new type; views already on screen keep their layout until
     * the ListView asks for them again.
     */
    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    /**
     * Replaces the list reference without notifying the ListView.
     */
    public void setList(List list) {
        this.messages = list;
    }

}
