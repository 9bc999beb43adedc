/*
 * Holds a title, a summary and a checked flag as a plain mutable value. Until the setters run, the
 * two texts are null and the flag is false. Each setter stores the given reference as it is,
 * without checks or copies.
 */
package com.mibelor.maid.main;

/**
 * 包含标题文字，副标题文字，是否选定三个变量。
 */

public class TextOption {
    // 标题文字
    private CharSequence title;
    // 副标题文字
    private CharSequence summary;
    // 是否已经选定
    private boolean checked;

    /**
     * 获取标题
     */
    public CharSequence getTitle() {
        return title;
    }

    /**
     * 设置标题文字
     */
    public void setTitle(CharSequence text) {
        title = text;
    }

    /**
     * 设置选定状态
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * 获取副标题文字
     */
    public CharSequence getSummary() {
        return summary;
    }

    /**
     * 设置副标题文字
     */
    public void setSummary(CharSequence summary) {
        this.summary = summary;
    }

    /**
     * 是否已经选定
     */
    public boolean isChecked() {
        return checked;
    }
}
