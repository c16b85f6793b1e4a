/*
 * Extends IMultipleInvoker with a string, an int length, a short command, a message and a setCode
 * setter.
 */
package com.obvilor.app.ui;

import com.obvilor.app.utils.ICommand;

public interface IWriteStringTarget extends ICommand.IMultipleInvoker{

    String getString();

    int getStringLength();

    short getStringCmd();

    String getStringMessage();

    void setCode(String code);

}
