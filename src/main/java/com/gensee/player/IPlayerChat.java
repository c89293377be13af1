/*
 * Chat module handle: sends a message to everyone or to one person, with an OnTaskRet callback and
 * a boolean return.
 */
package com.gensee.player;

import com.gensee.entity.ChatMsg;
import com.gensee.taskret.OnTaskRet;

public interface IPlayerChat extends IPlayerModule {
    boolean chatToPublic(ChatMsg msg, OnTaskRet taskRet);

    boolean chatToPersion(ChatMsg msg, OnTaskRet taskRet);
}
