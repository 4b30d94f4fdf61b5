// Stand-in for the Tencent GDT ad SDK (an ad service, not rebuilt; see README).
package com.qq.e.comm.util;

/**
 * This stub carries no code or message, unlike GDT's AdError, which has getErrorCode and
 * getErrorMsg.
 */
public final class AdError {
}
