package com.gensee.common;

/**
 * Process-wide switches of the SDK, set by the app before it logs in.
 */
public class GenseeConfig {
    /** true: accessInfo first, then loginInfo. */
    public static boolean isTwoStep = true;
    /** true (with isTwoStep false): one-step login through loginInfoEnhanced. */
    public static boolean thirdCertificationAuth = false;
    /**
     * The only switch read here: getScheme returns https only when it is true.
     */
    public static boolean isTls = false;
    public static boolean isPVHardDecode = false;
    /**
     * Written only by setDeviceType.
     */
    private static int deviceType = 0;

    public static void setDeviceType(int type) {
        deviceType = type;
    }

    public static String getScheme() {
        return isTls ? "https://" : "http://";
    }
}
