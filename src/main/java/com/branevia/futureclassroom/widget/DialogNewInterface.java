/*
 * Shows a message dialog with a confirm button, a cancel button and an optional second line of
 * detail. The setters and the nested Builder only store values; onCreate reads them when the
 * dialog is first created, so they must be called before it is shown. Each button dismisses the
 * dialog first and then runs its callback. An outside touch dismisses it with no callback at all.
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

public class DialogNewInterface extends Dialog {

    private Context context;
    /**
     * These are the caller's callbacks, which the two click listeners below wrap. Null means a
     * button only closes the dialog.
     */
    private OnOkClickListener mOkListener;
    private OnCancelClickListener mCancelListener;
    private String text;
    private Spannable spannable;
    private String confirmStr;
    private String cancleStr;
    private String textTwo;
    private int confirmStrC;
    private int cancelStrC;


    public DialogNewInterface(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window features requested
        // after content is added. The transparent background lets the layout's own shape show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.widget_new_dialog);

        TextView content =  findViewById(R.id.dialog_new_content);
        // A String set with setText wins over a Spannable. If neither was set, the content is
        // empty.
        CharSequence charSequence = text == null ? spannable : text;
        content.setText(charSequence);

        TextView confirm =  findViewById(R.id.dialog_new_confirm);


        //显示详细说明
        TextView contentTwo =  findViewById(R.id.dialog_new_content_two);

        confirm.setOnClickListener(OnOkClickListener);
        TextView cancel = findViewById(R.id.dialog_new_cancel);
        cancel.setOnClickListener(OnCancelClickListener);
        setCanceledOnTouchOutside(true);


        // Button texts and colors are applied only when a cancel text is set. Cancel
        // text without confirm text leaves a single cancel button.
        if (cancleStr != null) {
            if (confirmStr == null) {
                confirm.setVisibility(View.GONE);
                cancel.setText(cancleStr);
            } else {
                confirm.setText(confirmStr);
                cancel.setText(cancleStr);
            }

            // 0 means no color was chosen, so the layout color stays; a color value of 0 cannot be
            // told apart from unset.
            if (confirmStrC != 0) {
                confirm.setTextColor(confirmStrC);
            }
            if (cancelStrC != 0) {
                cancel.setTextColor(cancelStrC);
            }
        }

        // The second line keeps its layout visibility unless textTwo is set.
        if (textTwo != null) {
            contentTwo.setVisibility(View.VISIBLE);
            contentTwo.setText(textTwo);
        }
    }

    public DialogNewInterface setText(String text){
        this.text = text;
        return this;
    }

    /**
     * Stores the confirm button's text color; the message color is untouched.
     */
    public DialogNewInterface setTextColor(int textColor){
        this.confirmStrC = textColor;
        return this;
    }

    public DialogNewInterface setText(Spannable span){
        this.spannable = span;
        return this;
    }

    public void setTextTwo(String textTwo) {
        this.textTwo = textTwo;
    }

    /**
     * Has the same effect as setCancelStr(String) but can be chained.
     */
    public DialogNewInterface setSingleCancel(String cancel){
        this.cancleStr = cancel ;
        return this;
    }

    public void setConfirmStr(String confirm) {
        this.confirmStr = confirm ;
    }

    public void setCancelStr(String cancel) {
        this.cancleStr = cancel ;
    }

    public void setConfirmStr(String confirm, int colorId) {
        this.confirmStr = confirm ;
        this.confirmStrC = colorId;
    }

    public void setCancelStr(String cancel,int cancelColor) {
        this.cancleStr = cancel ;
        this.cancelStrC = cancelColor;
    }


    /**
     * onCreate sets outside-touch cancelling to true, so a value given here before the dialog is
     * created is overridden. Only a call made after creation keeps its value.
     */
    public DialogNewInterface setOnTouchOutside(boolean flag){
        this.setCanceledOnTouchOutside(flag);
        return this ;
    }

    public DialogNewInterface setOnOkClickListener(OnOkClickListener listener){
        this.mOkListener = listener ;
        return this ;
    }

    public DialogNewInterface setOnCancelClickListener(OnCancelClickListener listener){
        mCancelListener = listener ;
        return this;
    }


    /**
     * Dismisses before running the callback, so the callback runs with the dialog already closing.
     */
    private View.OnClickListener OnCancelClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if(mCancelListener != null){
                mCancelListener.onClick();
            }
        }
    };

    private View.OnClickListener OnOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
         * 0 marks an unset color, matching the check in onCreate.
         */
        private int confirmColor=0 ;
        private OnCancelClickListener mCancleListener;
        private OnOkClickListener mOkListener;
        private String text;
        private String cancelStr;
        private String confirmStr;
        private String textTwo;
        private int cancelColor=0;

        public Builder(Context context){
            this.context = context ;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTextTwo(String text) {
            this.textTwo = text;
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
         * Copies the collected values into a new dialog. Empty or null strings are skipped, but a
         * nonzero color calls the two-argument setter, which stores its string again, including an
         * empty one skipped above. Listeners are passed even when null.
         */
        public DialogNewInterface build(){
            DialogNewInterface di = new DialogNewInterface(context);
            di.setText(text);
            di.setTextTwo(textTwo);
            if (!StringUtil.isEmpty(cancelStr)) {
                di.setCancelStr(cancelStr);
            }
            if (!StringUtil.isEmpty(confirmStr)) {
                di.setConfirmStr(confirmStr);
            }
            if (confirmColor!=0){
                di.setConfirmStr(confirmStr,confirmColor);
            }
            if (cancelColor!=0){
                di.setCancelStr(cancelStr,cancelColor);
            }
            di.setOnCancelClickListener(mCancleListener);
            di.setOnOkClickListener(mOkListener);
            return di ;
        }
    }
}
