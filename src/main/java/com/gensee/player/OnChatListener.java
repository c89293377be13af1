package com.gensee.player;

import com.gensee.entity.ChatMsg;

public interface OnChatListener {
	/**
	 * The string passed as strCensorType to onChatcensor, meaning strContent holds the offending
	 * nickname.
	 */
	String CENSOR_TYPE_USER = "user"; // 聊天中用户昵称违规
	/**
	 * The type string for a censored message, meaning strContent holds the offending text.
	 */
	String CENSOR_TYPE_MSG = "msg"; // 聊天信息违规

	void onRoomMute(boolean isMute); // 全体禁言
	
	void onMute(boolean isMute); // 禁言
	
	void onPublish(boolean isPublish); // 允许/禁止发布问答（即发公聊消息）
	
	/**
	 * 公聊事件回调
	 */
	void onChatWithPublic(ChatMsg chat);
	
	/**
	 * 私聊事件回调
	 */
	void onChatWithPerson(ChatMsg chat);
	
	/**
	 * 违禁
	 * @param strCensorType {@link OnChatListener#CENSOR_TYPE_USER} 或 {@link OnChatListener#CENSOR_TYPE_MSG}
	 * @param strContent 如为 {@link OnChatListener#CENSOR_TYPE_USER} ,则是有违法昵称; 如为{@link OnChatListener#CENSOR_TYPE_MSG}, 则是违禁信息。
	 */
	void onChatcensor(String strCensorType, String strContent);

	void onReconnection();
}
