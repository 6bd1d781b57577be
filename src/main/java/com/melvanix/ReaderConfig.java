package com.melvanix;

/**
 * 读写器配置（由 RFIDReader._Config 持有，配置调用在 RFIDReader 与 UHFConifg 中）
 */
public class ReaderConfig {
}
