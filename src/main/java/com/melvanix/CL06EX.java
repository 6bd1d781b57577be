package com.melvanix;

/**
 * 高频扩展（由 RFIDReader._HF 持有）
 */
public class CL06EX {
}
