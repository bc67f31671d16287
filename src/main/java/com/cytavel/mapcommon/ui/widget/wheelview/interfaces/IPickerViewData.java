/*
 * Gives the text a picker wheel shows for one data item.
 */
package com.cytavel.mapcommon.ui.widget.wheelview.interfaces;

/**
 * PickerView的字符串处理
 */
public interface IPickerViewData {
    String getPickerViewText();
}
