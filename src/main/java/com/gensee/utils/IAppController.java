/*
 * Callback with a single action, restarting the app.
 */
package com.gensee.utils;

public interface IAppController {
    void restartApp();
}
