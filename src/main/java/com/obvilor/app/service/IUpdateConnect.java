/*
 * Callback that receives a device connection to run an update on.
 */
package com.obvilor.app.service;

public interface IUpdateConnect {
    void update(BluetoothManage.DeviceConnection connection);
}
