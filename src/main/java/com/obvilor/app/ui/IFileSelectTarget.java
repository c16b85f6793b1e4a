/*
 * Joins the file picker callback, write target and firmware target contracts into one type.
 */
package com.obvilor.app.ui;

import com.obvilor.app.utils.FilePickerUtil;

public interface IFileSelectTarget extends FilePickerUtil.FilePickerCallback, IWriteTarget, IFirmwareTarget {
}
