package com.obvilor.app.ui.controller;

import com.obvilor.app.utils.SourceProxy;

/**
 * A list row that carries a command array for a control view. The password defaults to "" and
 * notFailType to false unless a setup overload sets them. No overload sets both a password and
 * notFail.
 */
public class ControlItem extends SourceProxy.SimpleItem {

    private short[] commands;
    private boolean notFailType = false;
    private short value;
    private String password = "";

    /**
     * 设置控制项。
     *
     * @param viewType 视图类型标识。
     * @param commands 命令数组。
     * @return 新的控制项实例。
     */
    public static ControlItem setup(int viewType, short[] commands) {
        // The title is always "" in the overloads without a title parameter.
        ControlItem item = new ControlItem();
        item.title = "";
        item.viewType = viewType;
        item.commands = commands;
        return item;
    }

    /**
     * 设置控制项，指定密码。
     *
     * @param viewType 视图类型标识。
     * @param commands 命令数组。
     * @param password 密码。
     * @return 新的控制项实例。
     */
    public static ControlItem setup(int viewType, short[] commands, String password) {
        ControlItem item = new ControlItem();
        item.title = "";
        item.viewType = viewType;
        item.commands = commands;
        item.password = password;
        return item;
    }


    /**
     * 设置控制项，可选是否不失败。
     *
     * @param viewType 视图类型标识。
     * @param commands 命令数组。
     * @param notFail  是否不失败。
     * @return 新的控制项实例。
     */
    public static ControlItem setup(int viewType, short[] commands, boolean notFail) {
        ControlItem item = new ControlItem();
        item.title = "";
        item.viewType = viewType;
        item.commands = commands;
        item.notFailType = notFail;
        return item;
    }

    /**
     * 设置控制项，指定标题和数据。
     *
     * @param title    标题。
     * @param viewType 视图类型标识。
     * @param commands 命令数组。
     * @param data     数据值。
     * @return 新的控制项实例。
     */
    public static ControlItem setup(String title, int viewType, short[] commands, short data) {
        ControlItem item = new ControlItem();
        item.title = title;
        item.viewType = viewType;
        item.commands = commands;
        // Data is set through the inherited setData rather than a field here, so whatever that
        // setter does also applies.
        item.setData(data);
        return item;
    }

    /**
     * 设置控制项，指定标题、数据，并可选不失败类型。
     *
     * @param title    标题。
     * @param viewType 视图类型标识。
     * @param commands 命令数组。
     * @param data     数据值。
     * @param notFail  是否不失败。
     * @return 新的控制项实例。
     */
    public static ControlItem setup(String title, int viewType, short[] commands, short data, boolean notFail) {
        ControlItem item = new ControlItem();
        item.title = title;
        item.viewType = viewType;
        item.commands = commands;
        item.setData(data);
        item.notFailType = notFail;
        return item;
    }

    /**
     * 获取密码。
     *
     * @return 密码。
     */
    public String getPassword() {
        return password;
    }


    /**
     * 获取命令数组。
     *
     * @return 命令数组。
     */
    public short[] getCommands() {
        // Returns the same array passed to setup, not a copy, so changes made through it show up
        // in this item.
        return commands;
    }

    /**
     * 获取是否为不失败类型。
     *
     * @return 是否为不失败类型。
     */
    public boolean isNotFail() {
        return notFailType;
    }
}
