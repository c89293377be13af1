package com.gensee.entity.chat;

/**
 * 系统提示（禁言、发布状态）
 */
public class SysMessage extends AbsChatMessage {
}
