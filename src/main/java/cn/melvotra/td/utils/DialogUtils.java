/*
 * Builds and shows the app's modal dialogs from inflated layouts, most of them on the exit-sign
 * layout with a title, hint, cancel and confirm button. Every show method except
 * showSecondaryDialog stores its dialog in the package-wide currentDialog field. Most listener
 * classes in this package dismiss that dialog and set the field back to null, so there is one
 * current slot plus a separate secondaryDialog slot for a dialog stacked over it. Each dialog is
 * created on the caller's Context, made untitled, given its content, kept open on outside touches
 * and shown.
 */
package cn.melvotra.td.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.model.WorkOrder;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.office.OfficeItem;
import net.tsz.afinal.FinalBitmap;

/*
  Dialog对话框工具类
 */
public class DialogUtils {

    /**
     * Shared slot for the main dialog; each show method except showSecondaryDialog overwrites it,
     * so hideDialog and the listeners only reach the most recently shown dialog.
     */
    static Dialog currentDialog;
    private static int dialogCount = 0;
    /**
     * Separate slot for a dialog shown over the current one; only showSecondaryDialog,
     * hideSecondaryDialog and SecondaryCancelListener touch it, so closing it leaves currentDialog
     * alone.
     */
    static Dialog secondaryDialog;

    /**
     * Two-button dialog whose confirm listener is supplied by the caller and whose cancel button
     * just closes it; returns the dialog, which is also held in currentDialog.
     */
    public static Dialog showExitSignDialog(Context context, String title, String hint, String cancelString,
                                            String confirmString, boolean hasCancle, View.OnClickListener confirmListener, WorkOrder workOrder) {
        currentDialog = null;
        currentDialog = new Dialog(context, R.style.add_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.public_dialog_exit_sign, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.public_tv_exit_sign);
        TextView hintTextView = (TextView) view.findViewById(R.id.public_tv_hint);

        // hasCancle false hides the title text, not the cancel button.
        if (!hasCancle) {
            titleTextView.setVisibility(View.GONE);
        }
        // hint must not be null; an empty hint hides its view, though setText still runs on it.
        if (hint.equals("")) {
            hintTextView.setVisibility(View.GONE);
        }
        titleTextView.setText(title);
        hintTextView.setText(hint);
        // The no-title feature has to be requested before setContentView, which is why every
        // method here keeps this order.
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(view);
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.show();
        Button cancelButton = (Button) view.findViewById(R.id.public_dialog_exit_sign_bt_cancel);
        cancelButton.setText(cancelString);

        cancelButton.setOnClickListener(new CancelDismissListener());
        Button confirmButton = (Button) view.findViewById(R.id.public_dialog_exit_sign_bt_confirm);
        confirmButton.setText(confirmString);
        // The work order rides on the confirm button's tag so confirmListener can fetch it from
        // the clicked view with getTag.
        if (workOrder != null) {
            confirmButton.setTag(workOrder);
        }
        confirmButton.setOnClickListener(confirmListener
        );
        return currentDialog;
    }

    /**
     * Dismisses and forgets whatever currentDialog holds; does nothing when the slot is empty.
     */
    public static void hideDialog() {
        System.out.println("隐藏对话框");
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * Offline prompt on its own layout: cancel only closes, while confirm closes and posts message
     * 5 to the relay handler via ConfirmMessageListener.
     */
    public static void showOfflineDialog(Context context) {
        currentDialog = null;
        currentDialog = new Dialog(context, R.style.add_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.public_dialog_offline, null);
        //dialog对话框的布局
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(view);
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.show();
        Button cancelButton = (Button) view.findViewById(R.id.public_dialog_offline_bt_cancel);

        cancelButton.setOnClickListener(new OfflineCancelListener());
        Button confirmButton = (Button) view.findViewById(R.id.public_dialog_offline_bt_confirm);

        confirmButton.setOnClickListener(new ConfirmMessageListener());
    }

    /**
     * Male/female picker: the confirm view's tag carries the current choice, starting at sex and
     * updated by the two option listeners, and confirmListener reads it on click.
     */
    public static void showSexSelectDialog(Context context, String sex, View.OnClickListener confirmListener) {
        currentDialog = null;
        currentDialog = new Dialog(context, R.style.add_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.select_sex_dailog, null);
        //dialog对话框的布局
        final TextView man_tv = (TextView) view.findViewById(R.id.sex_man);
        final TextView lady_tv = (TextView) view.findViewById(R.id.sex_woman);
        TextView sexOkView = (TextView) view.findViewById(R.id.sex_ok);
        //设置性别默认选中配置
        sexOkView.setTag(sex);
        // sex must not be null; any value other than 男 highlights the female option, while the tag
        // keeps the value passed in until an option is tapped.
        if (sex.equals("男")) {
            // The selected view gets the #55b68a fill and white text, the other a white fill and
            // #666666 text, matching the option listeners.
            man_tv.setBackgroundColor(Color.parseColor("#55b68a"));
            lady_tv.setBackgroundColor(Color.parseColor("#ffffff"));
            man_tv.setTextColor(Color.parseColor("#ffffff"));
            lady_tv.setTextColor(Color.parseColor("#666666"));
        } else {
            lady_tv.setBackgroundColor(Color.parseColor("#55b68a"));
            man_tv.setBackgroundColor(Color.parseColor("#ffffff"));
            lady_tv.setTextColor(Color.parseColor("#ffffff"));
            man_tv.setTextColor(Color.parseColor("#666666"));
        }
        man_tv.setOnClickListener(new MaleSelectListener(sexOkView, man_tv, lady_tv));
        lady_tv.setOnClickListener(new FemaleSelectListener(sexOkView, lady_tv, man_tv));

        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(view);
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.show();
        // Neither option listener closes the dialog; that is left to confirmListener or
        // hideDialog.
        sexOkView.setOnClickListener(confirmListener);
    }

    /**
     * Single-button notice on the exit-sign layout: the cancel button and divider are hidden, and
     * the middle-styled confirm only closes the dialog. Both strings must be non-null; an empty
     * one hides its text view.
     */
    public static void showNoCancelDialog(Context context, String topTitle, String bottomTitle) {
        currentDialog = null;
        currentDialog = new Dialog(context, R.style.add_dialog);
        View layout = LayoutInflater.from(context).inflate(R.layout.public_dialog_exit_sign, null);

        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(layout);
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.show();
        Button cancelButton = (Button) layout.findViewById(R.id.public_dialog_exit_sign_bt_cancel);
        View dividerView = layout.findViewById(R.id.diver_view);
        dividerView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        TextView textView1 = (TextView) layout.findViewById(R.id.public_tv_exit_sign);
        if (topTitle.equals("")) {
            textView1.setVisibility(View.GONE);
        } else {
            textView1.setText(topTitle);
        }
        TextView textView2 = (TextView) layout.findViewById(R.id.public_tv_hint);
        if (bottomTitle.equals("")) {
            textView2.setVisibility(View.GONE);
        } else {
            textView2.setText(bottomTitle);
        }

        Button confirmButton = (Button) layout.findViewById(R.id.public_dialog_exit_sign_bt_confirm);
        confirmButton.setBackgroundResource(R.drawable.public_offline_middle_button_selector);

        confirmButton.setOnClickListener(new ConfirmCloseListener());
    }

    /**
     * Same single-button layout as showNoCancelDialog, but the confirm action is the caller's;
     * with a null listener it falls back to just closing the dialog.
     */
    public static void showConfirmDialog(Context context, String topTitle, String bottomTitle, View.OnClickListener confirmButtonListener) {
        currentDialog = null;
        currentDialog = new Dialog(context, R.style.add_dialog);
        View layout = LayoutInflater.from(context).inflate(R.layout.public_dialog_exit_sign, null);

        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(layout);
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.show();
        Button cancelButton = (Button) layout.findViewById(R.id.public_dialog_exit_sign_bt_cancel);
        View dividerView = layout.findViewById(R.id.diver_view);
        dividerView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        TextView textView1 = (TextView) layout.findViewById(R.id.public_tv_exit_sign);
        if (topTitle.equals("")) {
            textView1.setVisibility(View.GONE);
        } else {
            textView1.setText(topTitle);
        }
        TextView textView2 = (TextView) layout.findViewById(R.id.public_tv_hint);
        if (bottomTitle.equals("")) {
            textView2.setVisibility(View.GONE);
        } else {
            textView2.setText(bottomTitle);
        }

        Button confirmButton = (Button) layout.findViewById(R.id.public_dialog_exit_sign_bt_confirm);
        confirmButton.setBackgroundResource(R.drawable.public_offline_middle_button_selector);

        // When a listener is given, no code here dismisses the dialog on confirm.
        if (confirmButtonListener != null) {
            confirmButton.setOnClickListener(confirmButtonListener);
        } else {
            confirmButton.setOnClickListener(new ConfirmCloseLogListener());
        }
    }

    /**
     * Single-button notice whose confirm closes the dialog and then gives focus and the soft
     * keyboard to editText via FocusInputListener; bottomButton is shown as hint text, not as a
     * button label.
     */
    public static void showEditTextDialog(Context context, String topTitle, String bottomButton, EditText editText) {
        currentDialog = null;
        currentDialog = new Dialog(context, R.style.add_dialog);
        View layout = LayoutInflater.from(context).inflate(R.layout.public_dialog_exit_sign, null);

        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(layout);
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.show();
        Button cancelButton = (Button) layout.findViewById(R.id.public_dialog_exit_sign_bt_cancel);
        View dividerView = layout.findViewById(R.id.diver_view);
        dividerView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        TextView textView1 = (TextView) layout.findViewById(R.id.public_tv_exit_sign);
        if (topTitle.equals("")) {
            textView1.setVisibility(View.GONE);
        } else {
            textView1.setText(topTitle);
        }
        TextView textView2 = (TextView) layout.findViewById(R.id.public_tv_hint);
        if (bottomButton.equals("")) {
            textView2.setVisibility(View.GONE);
        } else {
            textView2.setText(bottomButton);
        }

        Button confirmButton = (Button) layout.findViewById(R.id.public_dialog_exit_sign_bt_confirm);
        confirmButton.setBackgroundResource(R.drawable.public_offline_middle_button_selector);

        confirmButton.setOnClickListener(new FocusInputListener(editText, context));
    }

    /**
     * Confirm dialog about a person or process entry: title is a process code that picks a
     * coloured tag prefix, the head image is a process icon for office items of type 2 or else a
     * server-hosted avatar, and officeItem rides on the confirm button's tag.
     */
    public static void showPeopleDialog(Context context, String topTitle, String title, String cancelString,
                                        String confirmString, boolean hasCancle, View.OnClickListener confirmListener, String hint, String img, FinalBitmap fb,
                                        OfficeItem officeItem, String name) {
        currentDialog = null;
        currentDialog = new Dialog(context, R.style.add_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_people, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.public_tv_exit_sign);
        TextView hintTextView = (TextView) view.findViewById(R.id.public_tv_hint);
        RelativeLayout chat_list_item = (RelativeLayout) view.findViewById(R.id.chat_list_item);
        ImageView chat_list_item_head = (ImageView) view.findViewById(R.id.chat_list_item_head);
        TextView subTitle = (TextView) view.findViewById(R.id.subTitle);
        // name fills the subtitle; null or empty hides it.
        if (!TextUtils.isEmpty(name)) {
            subTitle.setText(name);
        } else {
            subTitle.setVisibility(View.GONE);
        }

        TextView hint1 = (TextView) view.findViewById(R.id.public_tv_hint1);
        String pro = "";
        // title must not be null; e.g. CGLC gives prefix [采购] in process_purchase colour, and an
        // unknown code leaves the prefix empty and the colour unchanged.
        if (title.equals("DKYCLC")) {
            pro = "[考勤]";
            hint1.setTextColor(context.getResources().getColor(R.color.process_sign));
        } else if (title.equals("CGLC")) {
            pro = "[采购]";
            hint1.setTextColor(context.getResources().getColor(R.color.process_purchase));
        } else if (title.equals("BXSPLC")) {
            pro = "[报销]";
            hint1.setTextColor(context.getResources().getColor(R.color.process_reimbursement));
        } else if (title.equals("RZLC")) {
            pro = "[入职]";
            hint1.setTextColor(context.getResources().getColor(R.color.process_quit));
        } else if (title.equals("SYQZZLC")) {
            pro = "[转正]";
            hint1.setTextColor(context.getResources().getColor(R.color.process_regular));
        } else if (title.equals("GWJBTZLC")) {
            pro = "[岗位]";
            hint1.setTextColor(context.getResources().getColor(R.color.process_column2));
        }
        if (subTitle.equals("")) {
            hint1.setVisibility(View.GONE);
        } else {
            hint1.setText(pro);
        }

        chat_list_item.setVisibility(View.VISIBLE);

        // Item type 2 picks a drawable by process code, with office_process_icon for unlisted
        // codes; getItemType and getProcessCode must not return null here.
        if (officeItem != null && (officeItem.getItemType().equals("2"))) {

            if (officeItem.getProcessCode().equals("DKYCLC")) {
                chat_list_item_head.setImageResource(R.drawable.process_icon_sign);
            } else if (officeItem.getProcessCode().equals("CGLC")) {
                chat_list_item_head.setImageResource(R.drawable.process_icon_purchase);
            } else if (officeItem.getProcessCode().equals("BXSPLC")) {
                chat_list_item_head.setImageResource(R.drawable.process_icon_reimbursement);
            } else if (officeItem.getProcessCode().equals("RZLC")) {
                chat_list_item_head.setImageResource(R.drawable.process_icon_quit);
            } else if (officeItem.getProcessCode().equals("SYQZZLC")) {
                chat_list_item_head.setImageResource(R.drawable.process_icon_regular);
            } else if (officeItem.getProcessCode().equals("GWJBTZLC")) {
                chat_list_item_head.setImageResource(R.drawable.process_icon_column);
            } else {
                chat_list_item_head.setImageResource(R.drawable.office_process_icon);
            }
        } else {
            // Otherwise img is a file name under /tdoaFile/ on the server; the default face shows
            // while loading, on failure and when img is empty, and fb is needed only when img is
            // non-empty.
            if (!TextUtils.isEmpty(img)) {
                fb.configLoadingImage(R.drawable.colleague_face_default).configLoadfailImage(R.drawable.colleague_face_default);
                fb.display(chat_list_item_head, RequestManager.serverUrl() + "/tdoaFile/" + img);
            } else {
                chat_list_item_head.setImageDrawable(context.getResources().getDrawable(R.drawable.colleague_face_default));
            }
        }

        // As in showExitSignDialog, hasCancle false hides the top title rather than the cancel
        // button.
        if (!hasCancle) {
            titleTextView.setVisibility(View.GONE);
        }
        titleTextView.setText(topTitle);
        hintTextView.setText(hint);
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(view);
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.show();
        Button cancelButton = (Button) view.findViewById(R.id.public_dialog_exit_sign_bt_cancel);
        cancelButton.setText(cancelString);

        // Cancel only closes; confirmListener gets officeItem from the button's tag when one was
        // given.
        cancelButton.setOnClickListener(new DismissCancelListener());
        Button confirmButton = (Button) view.findViewById(R.id.public_dialog_exit_sign_bt_confirm);
        confirmButton.setText(confirmString);
        if (officeItem != null) {
            confirmButton.setTag(officeItem);
        }

        confirmButton.setOnClickListener(confirmListener
        );

    }

    /**
     * Counterpart of hideDialog for the stacked slot; currentDialog is untouched.
     */
    public static void hideSecondaryDialog() {
        System.out.println("隐藏对话框");
        if (secondaryDialog != null) {
            secondaryDialog.dismiss();
            secondaryDialog = null;
        }
    }

    /**
     * Logout prompt with the layout's own texts: cancel closes, while confirm closes and then
     * sends message 0 to the info handler through OfflineConfirmListener.
     */
    public static void showLogoutDialog(Context context) {
        currentDialog = null;
        currentDialog = new Dialog(context, R.style.add_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.public_dialog_exit_sign, null);
        //dialog对话框的布局
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(view);
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.show();
        Button cancelButton = (Button) view.findViewById(R.id.public_dialog_exit_sign_bt_cancel);

        cancelButton.setOnClickListener(new CancelHideListener());
        Button confirmButton = (Button) view.findViewById(R.id.public_dialog_exit_sign_bt_confirm);

        confirmButton.setOnClickListener(new OfflineConfirmListener());
    }

    /**
     * Dialog over the current one, kept in secondaryDialog so hideDialog and the currentDialog
     * listeners do not close it; cancel closes only this dialog, and confirm is the caller's.
     */
    public static void showSecondaryDialog(Context context, String title, String hint, View.OnClickListener confirmListener) {
        secondaryDialog = null;
        secondaryDialog = new Dialog(context, R.style.add_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.public_dialog_exit_sign, null);
        //dialog对话框的布局
        secondaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        secondaryDialog.setContentView(view);
        secondaryDialog.setCanceledOnTouchOutside(false);
        secondaryDialog.show();

        TextView tvTitle = (TextView) view.findViewById(R.id.public_tv_exit_sign);
        // title and hint are set as given, with none of the empty-string hiding used in the other
        // methods.
        tvTitle.setText(title);
        TextView tvHint = (TextView) view.findViewById(R.id.public_tv_hint);
        tvHint.setText(hint);

        Button cancelButton = (Button) view.findViewById(R.id.public_dialog_exit_sign_bt_cancel);

        cancelButton.setOnClickListener(new SecondaryCancelListener());
        Button confirmButton = (Button) view.findViewById(R.id.public_dialog_exit_sign_bt_confirm);

        confirmButton.setOnClickListener(confirmListener
        );
    }

    /**
     * Forced-offline notice with a single button; its listener keeps context to open LoginActivity
     * after clearing the sid preference.
     */
    public static void showForcedOfflineDialog(Context context) {
        currentDialog = null;
        currentDialog = new Dialog(context, R.style.add_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.public_dialog_forced_offline, null);
        //dialog对话框的布局
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(view);
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.show();
        Button confirmButton = (Button) view.findViewById(R.id.public_dialog_forced_offline_bt_confirm);

        confirmButton.setOnClickListener(new ForcedOfflineListener(context));
    }

    /**
     * Wait layout with no buttons or listeners; hideDialog closes it while it is still the dialog
     * held in currentDialog.
     */
    public static void showWaitDialog(Context context) {
        currentDialog = null;
        currentDialog = new Dialog(context, R.style.add_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wait, null);
        //dialog对话框的布局
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(view);
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.show();
    }
}
