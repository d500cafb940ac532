/*
 * Removes from an EditText, as the user types, every character that is not a letter of any script
 * (\p{L}) or an ASCII digit, and caps the field width in ems. The watcher runs stringFilter, which
 * records in the static position where the first removed run began. The watcher then puts the
 * filtered text back and moves the cursor to that position.
 */
package com.branevia.futureclassroom.mvpmodule.mine.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class MineInputFilterUtils {

    /**
     * This is the start index of the first rejected run from the last stringFilter call that found
     * one. It is shared by every field using this class and is left unchanged when nothing was
     * rejected.
     */
    private static int position;

    /**
     * 设置EditText输入内容 只保留字母和数字(不可输入空格)，并设置最大宽度(ems)
     */
    public static void setEditTextInhibitInputSpace(EditText editText, int num) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editable = editText.getText()
                        .toString();
                String str = MineInputFilterUtils.stringFilter(editable.toString());
                // Rewriting only on a change stops recursion, because setText fires this watcher
                // again and the second pass finds nothing to filter. Example: "ab c" becomes "abc"
                // with the cursor at 2.
                if (!editable.equals(str)) {
                    editText.setText(str);
                    //设置新的光标所在位置
                    editText.setSelection(position);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.setMaxEms(num);
    }

    /**
     * 过滤非字母、数字的字符
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[^\\p{L}a-zA-Z0-9]+";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        if (m.find()) {
            //有非法字符时,找到非法字符开始的位置
            position = m.start();
        }
        return m.replaceAll("")
                .trim();
    }

}
