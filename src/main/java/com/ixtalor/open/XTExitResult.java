/*
 * Carries a single result code in a public mutable field.
 */
package com.ixtalor.open;

/**
 * 注销结果
 */
public class XTExitResult {
    public int mResultCode;
}
