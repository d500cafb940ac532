/*
 * Lets the user type text onto the whiteboard and bakes it into the board's bitmap canvas. A
 * touch-up opens an EditText in the parent FrameLayout at the touch point. When that box loses
 * focus, non-blank text is drawn into view.canvas with a wrapping StaticLayout and recorded as a
 * StyleObjAttr on the shared attrStack. In mutual mode it is also posted on EventBus. The second
 * constructor replays a saved attribute onto a given canvas.
 */
package com.branevia.futureclassroom.mvpmodule.whiteboard.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.branevia.futureclassroom.mvpmodule.pdf.eventbean.AnnotationDataEvent;
import com.branevia.futureclassroom.mvpmodule.pdf.utils.PdfUtil;
import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr;
import com.branevia.futureclassroom.mvpmodule.whiteboard.listener.ASketchpadDraw;
import com.branevia.futureclassroom.mvpmodule.whiteboard.listener.ISketchpadDraw;
import com.branevia.futureclassroom.mvpmodule.whiteboard.widget.WhiteBoardView;
import com.branevia.futureclassroom.utils.BytesUtil;
import com.branevia.futureclassroom.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * class for: 文本添加类
 */
public class TextCtl extends ASketchpadDraw {

    private Paint mPaint = new Paint();

    private WhiteBoardView view;

    private EditText editText;

    private boolean isMutual;
    //布局容器
    private FrameLayout parentView;

    private Context context;

    private StyleObjAttr textAttr;

    private int penColor; //画笔颜色

    private int height;


    /**
     * Requires the view's parent to be a FrameLayout, or the cast throws ClassCastException.
     * isMutual is read once here, so later changes on the view do not reach this instance.
     */
    public TextCtl(Context context, WhiteBoardView view, int colorPen) {
        this.context = context;
        this.parentView = (FrameLayout) view.getParent();
        this.view = view;
        this.penColor = colorPen;
        this.isMutual = view.isMutual;
    }

    /**
     * Paints at construction only and leaves view, parentView and textAttr unset. The text wraps
     * at canvas width minus startX, so a box starting at x=200 on a 1080-wide canvas wraps at
     * 880px. save/restore keeps the translate from leaking to later drawing.
     */
    public TextCtl(StyleObjAttr attr,Canvas canvas){
        TextPaint textPaint=new TextPaint();
        textPaint.setTextSize(attr.getPaintSize());
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(attr.getPaintColor());
        textPaint.setStyle(Paint.Style.FILL);
        StaticLayout layout = new StaticLayout( attr.getEditText(),textPaint,
                canvas.getWidth() - attr.getStartX(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        canvas.save();
        canvas.translate(attr.getStartX(), attr.getStartY());
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Always false, because the text is committed by the focus listener and not by touch tracking.
     */
    @Override
    public boolean hasDraw() {
        return false;
    }


    @Override
    public void touchDown(float x, float y) {
        // Moves focus to the container; an open box commits only through its focus-loss listener.
        WhiteBoardView.requestFocus(parentView);
    }

    @Override
    public void touchUp(float x, float y, int page, int fId) {
        // Coordinates are truncated to int and become the box's left/top margins.
        newEditView((int) x, (int) y, page, fId);
    }

    @Override
    public void draw(Canvas canvas) {
        // The null check is on the argument, but drawing goes to view.canvas as one unwrapped line
        // whose baseline is at the stored endY.
        if (canvas != null) {
            view.canvas.drawText(textAttr.getEditText(), textAttr.getStartX(), textAttr.getEndY(), mPaint);
        }
    }

    /**
     * 在点击位置创建输入框；获取输入框内的文本信息，保存；再画到画布上
     */
    private void newEditView(int x, int y, int page, int fId) {
        // A fresh attribute per box; the listener reads this field when it fires, so each box must
        // lose focus before the next touchUp replaces it.
        textAttr = new StyleObjAttr();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        // Overrides the MATCH_PARENT size given above so the box only wraps its text.
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setHint("请输入...");
        editText.setTextColor(WhiteBoardView.getStrokeColor());
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // Replaces the stroke colour set above, so penColor is the colour shown and saved.
        editText.setTextColor(penColor);
        //键盘失去焦点事件
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String content = editText.getText().toString();
                    // Whitespace-only input is dropped, but the box is still removed below.
                    if (content.trim().length() > 0) {
                        float textSize = editText.getTextSize();
                        height = editText.getHeight();

                        TextPaint textPaint=new TextPaint();
                        textPaint.setTextSize(textSize);
                        textPaint.setAntiAlias(true);
                        textPaint.setDither(true);
                        textPaint.setColor(penColor);
                        textPaint.setStyle(Paint.Style.FILL);
                        // Wrap width is canvas width minus the box's left, matching the replay
                        // constructor's rule for startX.
                        StaticLayout layout = new StaticLayout(content,
                                textPaint, view.canvas.getWidth() - editText.getLeft(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                        view.canvas.save();
                        // Offsetting by padding puts the baked text where it appeared inside the
                        // box, e.g. left 100 + padding 12 draws from x=112.
                        view.canvas.translate(editText.getLeft()+editText.getPaddingLeft(), editText.getTop()+editText.getPaddingTop());
                        layout.draw(view.canvas);
                        view.canvas.restore();

                        // The rect is stored with padding removed, so replay lands on the same
                        // pixels as the baked text.
                        textAttr.setRectPoint(
                                editText.getLeft()+editText.getPaddingLeft(),
                                editText.getTop()+editText.getPaddingTop(),
                                editText.getRight(),
                                editText.getBottom()-editText.getPaddingBottom()
                                );
                        textAttr.setPaintColor(penColor);
                        textAttr.setPaintSize((int) textSize);
                        textAttr.setEditText(content);
                        textAttr.setFilePage(page);
                        textAttr.setfId(fId);
                        textAttr.setStyleTag("t");
                        textAttr.setObjId(BytesUtil.generateGeId(PdfUtil.getAnnotationAttrId()));
                        ISketchpadDraw.attrStack.add(textAttr);
                        if (isMutual){
                            sendData();
                        }
                    }
                    //移除输入框
                    parentView.removeView(v);
                }
            }
        });
        // Set before addView so the box never accepts unfiltered input.
        editText.setFilters(new InputFilter[]{emojiFilter});
        parentView.addView(editText, layoutParams);
    }

    /**
     * 表情过滤器
     */
    private InputFilter emojiFilter = new InputFilter() {

        // The pattern is matched anywhere in the inserted chunk.
        Pattern emoji = Pattern.compile(
                "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = emoji.matcher(source);
            // Returning "" drops the whole inserted chunk, including ordinary characters pasted
            // with a match. Returning null keeps the input unchanged.
            if (matcher.find()) {
                ToastUtil.show("不支持输入表情");
                return "";
            }
            return null;
        }
    };


    /**
     * 发送本次绘制
     */
    private void sendData() {
        // Carries the same attribute object that was pushed onto attrStack.
        EventBus.getDefault().post(new AnnotationDataEvent("PdfActivity", textAttr));
    }
}
