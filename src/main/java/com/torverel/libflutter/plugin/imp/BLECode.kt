/*
 * Holds integer status codes for Bluetooth operations: 0 for success, -1 for an already
 * connectable state, and codes from 10000 upward for each kind of failure.
 */
package com.torverel.libflutter.plugin.imp

/**
 * Contains only companion constants. 10010 and 10011 are not defined here.
 */
class BLECode {
    companion object {
//        -1表示已可连接状态
        const val alreadyConnect = -1

//        0表示成功
        const val ok = 0

//        未初始化
        const val notInit = 10000

//        不可用
        const val notAvailable = 10001

//        没有发现设备(需要重新扫描连接）
        const val noDevice = 10002

//        连接失败
        const val connectionFail = 10003

//        没有服务
        const val noService = 10004

//        没有这个特征值
        const val noCharacteristic = 10005

//        当前连接已断开
        const val noConnection = 10006

//        当前特征值不支持此操作
        const val propertyNotSupport = 10007

//        其余所有系统上报的异常，均通过此错误码上报
        const val systemError = 10008

//        当前蓝牙适配器不可用
        const val systemNotSupport = 10009

//        操作超时
        const val operateTimeOut = 10012

//        指定了invalid的一些数据
        const val invalidData = 10013
    }

}
