/*
 * Callback for a finished task, giving a success flag, an id and a description.
 */
package com.gensee.taskret;

public interface OnTaskRet {
    void onTaskRet(boolean ok, int id, String desc);
}
