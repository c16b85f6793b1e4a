/*
 * Extends ITargetInvoker with a byte array, an int length, a short command and a message.
 */
package com.obvilor.app.ui;

import com.obvilor.app.utils.ICommand;

public interface IWriteTarget extends ICommand.ITargetInvoker{

    byte[] getValue();

    int getLength();

    short getSendCmd();

    String getMessage();

}
