package com.melvanix;

/**
 * 6C标签的操作（由 RFIDReader._Tag6C 持有，调用均在 RFIDReader 中）
 */
public class Tag6C {
}
