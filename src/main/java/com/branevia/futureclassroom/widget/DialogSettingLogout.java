/*
 * Shows a message dialog with confirm and cancel buttons in which the cancel callback also fires
 * when the dialog closes any other way, such as the back key or an outside touch. Button clicks
 * set isHasCallback before dismissing so the dismiss listener skips its cancel call, and show
 * clears the flag for each showing. setText and the color setters also update the views once
 * onCreate has created them, while button texts are read only in onCreate.
 */
package com.branevia.futureclassroom.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.branevia.futureclassroom.R;
import com.branevia.futureclassroom.utils.StringUtil;

public class DialogSettingLogout extends Dialog {

    private Context context;
    private OnOkClickListener mOkListener;
    private OnCancelClickListener mCancelListener;
    private String text;
    private Spannable spannable;
    private String confirmStr;
    private String cancleStr;
    // 视图创建前设置的按钮文字颜色，创建时再应用
    private Integer confirmColor;
    /**
     * Null means unset, so any int color, 0 included, can be applied.
     */
    private Integer cancelColor;

    private TextView dialog_new_content;
    private TextView dialog_new_confirm;
    private TextView dialog_new_cancel;
    /**
     * True once a button has handled the close, so the dismiss listener does not report a second
     * cancel.
     */
    private boolean isHasCallback = false;


    public DialogSettingLogout(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void show() {
        // Cleared before showing, so a dialog reused after a button click still reports a later
        // back-key or outside close as cancel.
        isHasCallback = false;
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.widget_new_dialog);

        dialog_new_content =  findViewById(R.id.dialog_new_content);
        CharSequence charSequence = text == null ? spannable : text;
        dialog_new_content.setText(charSequence);

        dialog_new_confirm =  findViewById(R.id.dialog_new_confirm);

        dialog_new_confirm.setOnClickListener(OnOkClickListener);
        dialog_new_cancel = findViewById(R.id.dialog_new_cancel);
        dialog_new_cancel.setOnClickListener(OnCancelClickListener);
        setCanceledOnTouchOutside(true);
        if (confirmColor != null) {
            dialog_new_confirm.setTextColor(confirmColor);
        }
        if (cancelColor != null) {
            dialog_new_cancel.setTextColor(cancelColor);
        }
        // 未经按钮关闭（如返回键、点击外部）时也回调取消
        setOnDismissListener(dialog -> {
            // Back key: dismiss runs with the flag still false, so cancel fires once. Cancel
            // button: the flag is true, so this stays silent and the button reports cancel once.
            // Registered here, this replaces any dismiss listener set before the first show.
            if (!isHasCallback) {
                if (mCancelListener != null) {
                    mCancelListener.onClick();
                }
            }
        });

        // Button texts are read only here, so later calls to setConfirmStr or setCancelStr change
        // no visible text. Cancel text without confirm text hides the confirm button.
        if (cancleStr != null) {
            if (confirmStr == null) {
                dialog_new_confirm.setVisibility(View.GONE);
                dialog_new_cancel.setText(cancleStr);
            } else {
                dialog_new_confirm.setText(confirmStr);
                dialog_new_cancel.setText(cancleStr);
            }
        }
    }

    /**
     * Stores the text and, once the view exists, shows it at once; before that, onCreate picks it
     * up.
     */
    public DialogSettingLogout setText(String text){
        this.text = text;
        if(dialog_new_content != null) {
            dialog_new_content.setText(text);
            dialog_new_content.postInvalidate();
        }
        return this;
    }

    /**
     * At creation, a stored String wins over this Spannable; after creation, the latest call to
     * either setText overload is what shows.
     */
    public DialogSettingLogout setText(Spannable span){
        this.spannable = span;
        if(dialog_new_content != null) {
            dialog_new_content.setText(span);
            dialog_new_content.postInvalidate();
        }
        return this;
    }

    public DialogSettingLogout setSingleCancle(String cancel){
        this.cancleStr = cancel ;
        return this;
    }

    public DialogSettingLogout setConfirmStr(String confirm) {
        this.confirmStr = confirm ;
        return this;
    }

    public DialogSettingLogout setCancelStr(String cancel) {
        this.cancleStr = cancel ;
        return this;
    }

    /**
     * Only the color changes live; the new text does not appear if the dialog was already created.
     */
    public DialogSettingLogout setConfirmStr(String confirm, int colorId) {
        this.confirmStr = confirm ;
        this.confirmColor = colorId;
        if (dialog_new_confirm != null) {
            dialog_new_confirm.setTextColor(colorId);
        }
        return this;
    }

    public DialogSettingLogout setCancelStr(String cancel, int cancelColor) {
        this.cancleStr = cancel ;
        this.cancelColor = cancelColor;
        if (dialog_new_cancel != null) {
            dialog_new_cancel.setTextColor(cancelColor);
        }
        return this;
    }


    public DialogSettingLogout setOnTouchOutside(boolean flag){
        this.setCanceledOnTouchOutside(flag);
        return this ;
    }

    public DialogSettingLogout setOnOkClickListener(OnOkClickListener listener){
        this.mOkListener = listener ;
        return this ;
    }

    public DialogSettingLogout setOnCancelClickListener(OnCancelClickListener listener){
        mCancelListener = listener ;
        return this;
    }


    private View.OnClickListener OnCancelClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag is set before dismiss so the dismiss listener, whenever it runs, sees it
            // and skips its cancel call.
            isHasCallback = true;
            dismiss();
            if(mCancelListener != null){
                mCancelListener.onClick();
            }
        }
    };

    private View.OnClickListener OnOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isHasCallback = true;
            dismiss();
            if(mOkListener != null){
                mOkListener.onClick();
            }
        }
    };

    public interface OnCancelClickListener{
        void onClick();
    }

    public interface OnOkClickListener{
        void onClick();
    }

    /**
     * 外部构建建造者
     */
    public static class Builder{
        private Context context;
        /**
         * -1 marks an unset color, so build forwards a color only when it differs from -1.
         */
        private int confirmColor = -1;
        private int cancelColor = -1 ;
        private OnCancelClickListener mCancleListener;
        private OnOkClickListener mOkListener;
        private String text;
        private String cancelStr;
        private String confirmStr;

        public Builder(Context context){
            this.context = context ;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setConfirmStr(String confirmStr) {
            this.confirmStr = confirmStr;
            return this;
        }

        public Builder setCancelStr(String cancelStr) {
            this.cancelStr = cancelStr;
            return this;
        }

        public Builder setOnOkClickListener(OnOkClickListener listener){
            this.mOkListener = listener ;
            return this ;
        }

        public Builder setOnCancelClickListener(OnCancelClickListener listener){
            this.mCancleListener = listener ;
            return this ;
        }

        public Builder setConfirmStr(String confirm,int confirmColor) {
            this.confirmStr = confirm;
            this.confirmColor=confirmColor;
            return this;
        }
        public Builder setCancelStr(String cancel,int cancelColor) {
            this.cancelStr = cancel;
            this.cancelColor=cancelColor;
            return this;
        }

        /**
         * Empty or null strings are skipped, but a set color stores its string again through the
         * two-argument setter. Listeners are passed even when null, and the cancel listener is
         * also the one the dismiss listener calls.
         */
        public DialogSettingLogout build(){
            DialogSettingLogout di = new DialogSettingLogout(context);
            di.setText(text);
            if (!StringUtil.isEmpty(cancelStr)) {
                di.setCancelStr(cancelStr);
            }
            if (!StringUtil.isEmpty(confirmStr)) {
                di.setConfirmStr(confirmStr);
            }
            if (confirmColor!=-1){
                di.setConfirmStr(confirmStr,confirmColor);
            }
            if (cancelColor!=-1){
                di.setCancelStr(cancelStr,cancelColor);
            }
            di.setOnCancelClickListener(mCancleListener);
            di.setOnOkClickListener(mOkListener);
            return di ;
        }
    }
}
