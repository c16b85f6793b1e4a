/*
 * Extends ITargetInvoker with a string, an int length, a short command and a message.
 */
package com.obvilor.app.ui;

import com.obvilor.app.utils.ICommand;

public interface IWriteCodeTarget extends ICommand.ITargetInvoker{

    String getString();

    int getLength();

    short getCmd();

    String getStringMessage();

}
