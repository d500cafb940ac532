/*
 * Wraps an inflated search bar whose EditText animates between a collapsed width and an expanded
 * width equal to the container width minus 65 (converted by StringUtil.dip2px). The bar expands
 * when the field is touched or show() is called. It collapses when the keyboard hides with blank
 * text, or when shrink() is called. The collapsed width is captured in onSizeChanged, and mIsShow
 * flips only when an animation ends. Text edits and the IME search key both go to the callback set
 * by searchBack, and the context must be an Activity because it is cast to one.
 */
package com.branevia.futureclassroom.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.utils.KeyBoardUtil
import com.branevia.futureclassroom.utils.StringUtil

class SearchView: FrameLayout {

    /**
     * Gets the current text with 0 on every edit, or with EditorInfo.IME_ACTION_SEARCH when the
     * search key is pressed; it does nothing until searchBack is called.
     */
    private var mSearchBack: (String, Int) -> Unit = {_,_ -> }

    private var mFilter: (View) -> Unit = {}

    private var mFilterTv: ImageView? =null

    private var mContext: Context? = null

    private var view: View? = null

    private var mSearchEt: EditText? =null

    private var mClResourceSearch: ConstraintLayout? =null

    /**
     * Collapsed EditText width, read from its measured width in onSizeChanged; it is where
     * expanding starts and collapsing ends.
     */
    private var mSearchEtWidth: Int = 0

    //是否已经打开
    var mIsShow = false

    private var mClearIv: ImageView? = null


    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mContext =context
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs,0)

    constructor(context: Context) : super(context){
        mContext=context
        initView()
    }

    private fun initView() {
        // Inflated with a null parent, so layout attributes on the XML root are not applied; the
        // result is added as this view's only child at the end of initView.
        this.view = LayoutInflater.from(mContext).inflate(R.layout.widget_resource_search, null)
        mClResourceSearch =view?.findViewById(R.id.clResourceSearch)
        mFilterTv = view?.findViewById(R.id.ivFilter)
        mClearIv = view?.findViewById(R.id.ivClear)
        mSearchEt =  view?.findViewById(R.id.etSearch)

        mFilterTv?.setOnClickListener {
            mFilter(it)
        }

        mClearIv?.setOnClickListener {
            mSearchEt?.setText("")
        }
        mSearchEt?.imeOptions = EditorInfo.IME_ACTION_SEARCH

        // Casting mContext to Activity means building this view from a non-Activity context throws
        // ClassCastException.
        var softKeyBoard = SoftKeyBoardListener(mContext as Activity)
        softKeyBoard.setListener(object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                mClearIv?.visibility = View.VISIBLE
            }

            override fun keyBoardHide(height: Int) {
                mClearIv?.visibility = View.GONE
                var text = mSearchEt?.text.toString()
                // Collapses only if expanded and the text is blank after trimming; e.g. a 400 px
                // container with dip2px giving 130 animates from 270 back to mSearchEtWidth.
                if (text.trim().isEmpty() && mIsShow) {
                    variableSpeed(
                        mClResourceSearch!!.width - StringUtil.dip2px(mContext, 65f),
                        mSearchEtWidth, false
                    )
                }
            }
        })

        // Expands on finger release while collapsed; returning false lets the EditText still
        // handle the touch for focus and cursor placement.
        mSearchEt?.setOnTouchListener { v, event ->
            if (event.action==MotionEvent.ACTION_UP && !mIsShow)
                variableSpeed(
                mSearchEtWidth,
                mClResourceSearch!!.width - StringUtil.dip2px(mContext,65f),
                true
            )
            false
        }

        mSearchEt?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the clear icon only for non-empty text; clearing through the icon or
                // setSearchText also lands here and reports with code 0.
                mClearIv?.visibility = if ((s?.length?:0)>0) View.VISIBLE else View.GONE
                mSearchBack(s.toString(), 0)
            }

        })

        // Losing focus hides the soft keyboard for the field's window.
        mSearchEt?.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                var imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(mSearchEt!!.windowToken, 0)
            }

        }
        // Reports the text with the action id and hides the keyboard; returning false leaves the
        // default editor action handling in place.
        mSearchEt?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mSearchBack(mSearchEt?.text.toString(), actionId)
                KeyBoardUtil.hideKeyboard(mContext as Activity)
            }
            false
        }
        addView(view)
    }

    /**
     * Measures the inflated child with this view's own specs and adopts its size, so the child
     * alone decides this view's dimensions.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        view?.measure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(view!!.measuredWidth, view!!.measuredHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Each size change overwrites the collapsed width with the EditText's current measured
        // width.
        mSearchEtWidth = findViewById<EditText>(R.id.etSearch)!!.measuredWidth
    }

    /**
     * 界面搜索的回调
     * searchBack 搜索的回调
     * filter 过滤的回调
     */
    @JvmOverloads
    fun searchBack(searchBack:(String,Int) -> Unit= {_,_ -> }, filter: (View) -> Unit = {}) {
        mSearchBack = searchBack
        mFilter = filter
    }

    /**
     * 展开搜索框
     */
    fun show() {
        // If the container has not been laid out (width 0), the target width is 0 instead of a
        // negative value.
        if (!mIsShow)
            variableSpeed(
                mSearchEtWidth,
                if(mClResourceSearch!!.width==0)0 else  mClResourceSearch!!.width - StringUtil.dip2px(mContext,65f),
                true
            )
    }

    /**
     * 收起搜索框
     */
    fun shrink() {
        // Same zero-width guard as show(), applied to the start width.
        if (mIsShow)
            variableSpeed(
                if (mClResourceSearch!!.width==0)0 else  mClResourceSearch!!.width - StringUtil.dip2px(mContext,65f),
                mSearchEtWidth,
                false
            )
    }

    /**
     * 改变宽度(变速)
     * from 开始的宽度
     * to 结束后的宽度
     * bool false 缩环小框 true 展平大框
     */
    fun variableSpeed(from: Int, to: Int, bool: Boolean) {
        // Animates the EditText width from `from` to `to` over 300 ms with ease-in-out; bool picks
        // the expanded (true) or collapsed (false) end state.
        var toDestAnim= ValueAnimator.ofInt(from, to)
        toDestAnim.duration=300
        toDestAnim.interpolator = AccelerateDecelerateInterpolator()
        toDestAnim.start()
        toDestAnim.addUpdateListener {
            // Each frame writes the animated width; while expanding, text is also left-aligned and
            // vertically centred.
            setSearchWith(it.animatedValue.toString().toInt())
            if (bool) {
                mSearchEt?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }
        }
        toDestAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // mIsShow changes only here, so during the 300 ms show(), shrink() and the touch
                // listener still see the previous state.
                mIsShow = bool
                // Collapsed ends centred with no cursor; expanded ends with the cursor shown.
                if (!bool) {
                    mSearchEt?.setCursorVisible(false)
                    mSearchEt?.gravity = Gravity.CENTER
                    mSearchEt?.setClickable(true);
                } else {
                    mSearchEt?.setCursorVisible(true);
                    mSearchEt?.setClickable(false);
                }
                toDestAnim.cancel()
            }
        })
    }

    /**
     * 设置搜索提示
     */
    fun setSearchHint(hint:String) {
        findViewById<EditText>(R.id.etSearch)!!.hint = hint
    }

    /**
     * 设置搜索框宽度
     */
    private fun setSearchWith(width: Int) {
        // Reassigning layoutParams makes the new width take effect through a layout request.
        var layoutParams = mSearchEt?.layoutParams!!
        layoutParams.width = width
        mSearchEt?.layoutParams = layoutParams
    }

    /**
     * 设置搜索内容
     */
    fun setSearchText(str:String){
        mSearchEt?.setText(str)
    }

    /**
     * 设置过滤图标颜色
     */
    fun setFilterIconTintColor(@ColorInt tintColor: Int){
        // The int overload of setColorFilter tints the icon in SRC_ATOP mode.
        mFilterTv?.setColorFilter(tintColor)
    }

    /**
     * 清空过滤图标的颜色
     */
    fun clearFilterIconTintColor(){
        // Removing the filter restores the drawable's own colours.
        mFilterTv?.colorFilter = null
    }

}
