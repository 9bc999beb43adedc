package com.mibelor.maid.main;

import android.content.res.TypedArray;

/**
 * Attribute readers that return defaultValue for a null TypedArray instead of throwing, so callers
 * can pass null when no attributes were obtained.
 */
public class TypedArrayUtil {

    /**
     * 获取TypedArray中的int属性值。<br>若typedArray为空，则返回defaultValue<br>
     * @param typedArray 从styleable属性中转化而来的typedArray
     * @param index 在R.styleable文件中对应的index
     * @param defaultValue 如果属性值为空，则返回默认值defaultValue
     * @return 在styleable中设置的属性值
     */
    public static int getIntAttr(TypedArray typedArray, int index, int defaultValue) {
        if (typedArray == null) {
            return defaultValue;
        }
        // getInt also returns defaultValue when the attribute at index is not set.
        return typedArray.getInt(index, defaultValue);
    }
    /**
     * 获取TypedArray中的boolean属性值。<br>若typedArray为空，则返回defaultValue<br>
     * @param typedArray 从styleable属性中转化而来的typedArray
     * @param index 在R.styleable文件中对应的index
     * @param defaultValue 如果属性值为空，则返回默认值defaultValue
     * @return 在styleable中设置的属性值
     */
    public static boolean getBooleanAttr(TypedArray typedArray, int index, boolean defaultValue) {
        if (typedArray == null) {
            return defaultValue;
        }
        return typedArray.getBoolean(index, defaultValue);
    }
    /**
     * 获取TypedArray中的color属性值。<br>若typedArray为空，则返回defaultValue<br>
     * @param typedArray 从styleable属性中转化而来的typedArray
     * @param index 在R.styleable文件中对应的index
     * @param defaultValue 如果属性值为空，则返回默认值defaultValue
     * @return 在styleable中设置的属性值
     */
    public static int getColorAttr(TypedArray typedArray, int index, int defaultValue) {
        if (typedArray == null) {
            return defaultValue;
        }
        // Returns defaultValue when the color attribute at index is not set.
        return typedArray.getColor(index, defaultValue);
    }

}
