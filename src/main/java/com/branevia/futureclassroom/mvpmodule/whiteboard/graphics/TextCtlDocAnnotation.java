/*
 * Drives one reused EditText that the caller positions, scales and shows over a PDF page for
 * typing an annotation. The typed text is recorded as a StyleObjAttr on attrStack when the caller
 * invokes saveTextData. Touch callbacks do nothing, so the caller must call newEditView (position,
 * show, focus), then saveTextData, then clearEditText. The second constructor replays a saved
 * annotation as one line of text.
 */
package com.branevia.futureclassroom.mvpmodule.whiteboard.graphics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.branevia.futureclassroom.R;
import com.branevia.futureclassroom.mvpmodule.pdf.utils.PdfUtil;
import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr;
import com.branevia.futureclassroom.mvpmodule.whiteboard.listener.ASketchpadDraw;
import com.branevia.futureclassroom.utils.BytesUtil;
import com.branevia.futureclassroom.utils.KeyBoardUtil;
import com.branevia.futureclassroom.utils.StringUtil;
import com.branevia.futureclassroom.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextCtlDocAnnotation extends ASketchpadDraw {

    private Paint mPaint = new Paint();

    private EditText mView;

    private Context mContext;
    private Activity mActivity;
    private int page;
    private int fId;
    private int savaX;
    private int savaY;
    private float currentScale;
    private StyleObjAttr textAttr;

    private int penColor; //画笔颜色


    /**
     * The context must be an Activity and the view an EditText, or the casts throw.
     */
    public TextCtlDocAnnotation(Context context, View view, int colorPen) {
        this.mContext = context;
        this.mActivity = (Activity) context;
        this.mView = (EditText) view;
        this.penColor = colorPen;

    }

    /**
     * Unlike TextCtl's replay, this draws one unwrapped line via draw(), with mPaint configured
     * from the attribute first.
     */
    public TextCtlDocAnnotation(StyleObjAttr attr, Canvas canvas) {
        mPaint.setTextSize(attr.getPaintSize());
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(attr.getPaintColor());
        mPaint.setStyle(Paint.Style.FILL);
        this.textAttr = attr;
        draw(canvas);
    }

    @Override
    public boolean hasDraw() {
        return false;
    }

    @Override
    public void touchDown(float x, float y) {
    }

    @Override
    public void touchMove(float x, float y) {
    }

    @Override
    public void touchUp(float x, float y, int page, int fId) {
    }

    @Override
    public void draw(Canvas canvas ) {
        if (canvas != null) {
            // The baseline is at the stored endY, not startY.
            canvas.drawText(textAttr.getEditText(), textAttr.getStartX(), textAttr.getEndY(), mPaint);
        }
    }


    /**
     * 输入框开始编辑
     */
    public void newEditView(float pdfSacle, float startX, float startY,float savaX,float savaY,int page, int fId) {
        // The first coordinate pair is the on-screen position of the box. The second pair is the
        // page position saved for the annotation (truncated to int).
        setEditTextPosition(pdfSacle,startX, startY,savaX, savaY,page, fId);
        // Created only here, so saveTextData stores nothing until newEditView has run once.
        textAttr = new StyleObjAttr();
        mView.setTextColor(penColor);
        mView.setHint(mContext.getResources().getString(R.string.pdf_input_hint));
        mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorBorderBg));
        mView.setFilters(new InputFilter[]{emojiFilter});

        if (mView.getVisibility() == View.GONE) {
            mView.setVisibility(View.VISIBLE);
        }
        mView.setFocusable(true);
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
        // A second focus request if the first did not take; once focused, the soft keyboard is
        // shown if hidden.
        if (!mView.isFocused()) {
            mView.requestFocus();
        } else  if (!KeyBoardUtil.isSoftShowing(mActivity)){
            KeyBoardUtil.showKeyboard(mActivity);
        }
    }


    /**
     * 设置当前输入框的位置
     */
    public void setEditTextPosition(float currentScale,float viewX,float viewY ,float startX, float startY,int page, int fId) {
        this.currentScale = currentScale;
        this.savaX = (int) startX;
        this.savaY = (int) startY;
        this.page = page;
        this.fId = fId;

        // The box is placed with setX/setY and scaled to the current scale, so it matches the
        // zoomed page.
        mView.setX(viewX);
        mView.setY(viewY);
        mView.setScaleX(currentScale);
        mView.setScaleY(currentScale);

        if (!mView.isFocused()) {
            mView.requestFocus();
        } else  if (!KeyBoardUtil.isSoftShowing(mActivity)){
            KeyBoardUtil.showKeyboard(mActivity);
        }
    }

    /**
     * 清空数据
     */
    public void clearEditText(){
        mView.setText("");
        mView.setVisibility(View.GONE);
    }



    /**
     * 关闭输入框时保存数据
     */
    public void saveTextData() {

        // Does not hide or clear the box; clearEditText must follow.
        String content =mView.getText().toString();
        if (textAttr != null && !StringUtil.isEmpty(content)){

            // E.g. savaX 200, savaY 300, paddingLeft 8, right 400, bottom 60, textSize 30 gives
            // rect (208, 300, 600, 345). getRight and getBottom are in parent coordinates.
            textAttr.setRectPoint(
                    savaX + mView.getPaddingLeft(),
                    savaY,
                    savaX + mView.getRight(),
                    savaY + (mView.getBottom() + mView.getTextSize()) / 2);
            textAttr.setPaintColor(penColor);
            textAttr.setPaintSize((int) mView.getTextSize());
            textAttr.setEditText(content);
            textAttr.setFilePage(page);
            textAttr.setfId(fId);
            textAttr.setStyleTag("t");
            textAttr.setObjId(BytesUtil.generateGeId(PdfUtil.getAnnotationAttrId()));
            // The same textAttr would be added again if this ran twice without a new newEditView.
            attrStack.add(textAttr);
        }
    }

    public void setEditTextColor(int colorPen){
        // Also changes the colour that saveTextData records.
        this.penColor = colorPen;
        mView.setTextColor(penColor);
    }

    /**
     * 表情过滤器
     */
    private InputFilter emojiFilter = new InputFilter() {

        Pattern emoji = Pattern.compile(
                "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = emoji.matcher(source);
            // Returning "" drops the whole inserted chunk; null keeps the input unchanged.
            if (matcher.find()) {
                ToastUtil.show("不支持输入表情");
                return "";
            }
            return null;
        }
    };

}
