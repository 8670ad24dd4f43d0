/*
 * Holds one process-wide static flag, isShowAd, which is false until something sets it.
 */
package kbs.android.webnovelforyou.common;

public class CommonValue {
    public static boolean isShowAd;

}
