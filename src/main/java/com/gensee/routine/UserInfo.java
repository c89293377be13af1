/*
 * Holds one conference participant's identity, role, client type and two bit sets, and answers
 * yes/no questions about them. The status field is tested against the OtherType flags and the long
 * pri field against the Privilege flags, always with the pattern (field & flag) == flag. The
 * clientType field is compared by equality with UserType codes, and role checks are passed to
 * RoleType. update and copyUser refresh an existing object from another one. Both equals and
 * hashCode depend only on id. User data is stored as hex text and decoded each time it is read.
 */
package com.gensee.routine;

import com.gensee.common.RoleType;
import com.gensee.utils.StringUtil;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {
    /**
     * A fixed serialVersionUID means Java serialization uses this value instead of deriving one
     * from the class structure.
     */
    private static final long serialVersionUID = -5529950640501956365L;

    /**
     * The l suffix is required because the literal lies outside int range.
     */
    public static final long LOD_USER_ID = 0x7f00000000000000l;

    /* ID值 */
    private long id;

    /* 用户名 */
    private String name;

    /* 角色值 */
    private int role;

    /**
     * Privilege bit set read by the can_* methods. It is a long while the Privilege constants are
     * ints, so each constant is widened before the AND. It starts at 0, so a new object holds no
     * privileges.
     */
    private long pri = 0;

    private int status;

    /**
     * Holds a single UserType code that is compared by equality, never masked. It defaults to 0,
     * which equals UserType.USER_CLIENT, so an object whose type was never set answers true to
     * IsPcClient and to can_be_asker.
     */
    private int clientType;

    /**
     * Kept as hex-encoded text; getStrUserData and getUserData return the decoded form, and
     * toString prints the raw form.
     */
    private String strUserData;

    /**
     * No logic in this class reads order; only update, copyUser and toString carry it.
     */
    private long order = 0;

    /**
     * Set by the four-argument constructor, update and setChatId; copyUser leaves it unchanged.
     */
    private int chatId;

    /**
     * result and time are set only by the six-argument constructor or their setters; update and
     * copyUser leave both untouched.
     */
    private int result;

    private int time;

    /**
     * Leaves id at 0, name null, and every bit field and code at 0, so only role differs from Java
     * defaults.
     */
    public UserInfo() {
        super();
        // 默认角色值
        this.role = 8;
    }

    /**
     * status, pri and clientType stay 0 here, so every flag and privilege check returns false
     * until they are set, while clientType still reads as USER_CLIENT.
     */
    public UserInfo(long id, String name, int role, int chatId) {
        super();
        this.id = id;
        this.name = name;
        this.role = role;
        this.chatId = chatId;
    }

    /**
     * Chains to the four-argument constructor with chatId 0 and then stores userData unchanged.
     * getStrUserData decodes it later, so callers pass hex text here.
     */
    public UserInfo(int result, long id, String name, int role, String userData, int time) {
        this(id, name, role, 0);
        this.strUserData = userData;
        this.time = time;
        this.result = result;
    }

    // 仅当id相同时更新
    public void update(UserInfo info) {
        // Returns early on a null argument or a different id, leaving every field as it was. For
        // example, this id 5 and an argument id 6 produce no change. result and time are never
        // copied.
        if (info == null || info.getId() != id) {
            return;
        }
        // From here the fields are overwritten without comparison, so a null name or a zero status
        // in the source replaces the current value.
        this.name = info.getName();
        this.role = info.getRole();
        this.chatId = info.getChatId();
        this.status = info.getStatus();
        // The raw hex string is kept; getStrUserData decodes it when read.
        this.strUserData = info.strUserData;
        this.clientType = info.getClientType();
        this.order = info.getOrder();
        this.pri = info.getPri();
    }

    /**
     * 获取用户id，与{@link UserInfo#getId()}相同
     */
    public long getUserId() {
        // Pure alias of getId, kept so both names return the same long.
        return getId();
    }

    /**
     * 获取对象id
     *
     * @return 用户id
     */
    public long getId() {
        return id;
    }

    /**
     * 系统保留接口，无需设置
     */
    public void setUserId(int id) {
        // The int argument widens to long, so only ids within int range can be set through this
        // method.
        setId(id);
    }

    /**
     * 系统保留接口，无需设置
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * 获取用户名称
     *
     * @return 用户名称
     */
    public String getName() {
        return name;
    }

    /**
     * 系统保留接口，无需设置
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取用户角色
     *
     * @return 用户角色
     *
     * @see com.gensee.common.RoleType
     */
    public int getRole() {
        return role;
    }

    /**
     * 系统保留接口，无需设置
     */
    public void setRole(int role) {
        this.role = role;
    }

    public long getPri() {
        return pri;
    }

    public void setPri(long pri) {
        this.pri = pri;
    }

    /**
     * 获取音视频状态
     *
     * @return 音视频状态。按位判断，bit0表示有音频设备，bit1表示有视频设备,...。
     * @see com.gensee.routine.UserInfo.OtherType
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 获取用户登录客户端类型
     *
     * @return 用户登录客户端类型
     * @see com.gensee.routine.UserInfo.UserType#USER_CLIENT
     * @see UserInfo#UserType#USER_WEB
     * @see UserInfo#UserType#USER_CLIENT_IPAD
     * @see UserInfo#UserType#USER_CLIENT_IPHONE
     * @see UserInfo#UserType#USER_CLIENT_ANDRIOD_PAD
     * @see UserInfo#UserType#USER_CLIENT_ANDRIOD_PHONE
     */
    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public String getStrUserData() {
        // A null or empty stored value returns "" without calling the decoder. Otherwise the hex
        // text is decoded on every call, and the result is not cached.
        return StringUtil.isEmpty(strUserData) ? "" : StringUtil.hexStr2Str(strUserData);
    }

    public String getUserData() {
        // Same result as getStrUserData, so both names return decoded text.
        return getStrUserData();
    }

    public void setStrUserData(String strUserData) {
        this.strUserData = strUserData;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Prints strUserData in its raw hex form, not decoded. chatId, result and time are
        // omitted.
        return "UserInfo [id=" + id + ", name=" + name + ", role=" + role + ", pri=" + pri + ", status=" + status + ", clientType=" + clientType + ", strUserData="
                + strUserData + ", order=" + order + "]";
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Client codes for clientType, matched by equality. Most are small consecutive values from
     * 0x00 to 0x11, and USER_MOBILE stands apart at 237.
     */
    public static final class UserType {
        public static final int USER_WEB = 0x01;

        public static final int USER_WEB_HTTP = 0x02;

        public static final int USER_IPAD_WEB = 0x03;

        public static final int USER_IPHONE_WEB = 0x04;

        public static final int USER_ANDRIODPAD_WEB = 0x05;

        public static final int USER_ANDRIODPHONE_WEB = 0x06;

        public static final int USER_CLIENT_IPAD = 0x07;// 正常iPad

        public static final int USER_CLIENT_IPHONE = 0x08;// 正常iPhone

        public static final int USER_CLIENT_ANDRIOD_PAD = 0x09;// 正常AndroidPad

        public static final int USER_CLIENT_ANDRIOD_PHONE = 0x0A;// 正常AndroidPhone

        public static final int USER_CLIENT_MAC = 0x0b;// 正常MAC客户端

        /**
         * 电话登录
         */
        public static final int USER_CLIENT_TEL = 0x0c;

        public static final int USER_CLIENT_FLASH = 0x0d;

        /**
         * Zero is also the default of clientType, so an unset type matches this code.
         */
        public static final int USER_CLIENT = 0x00;

        public static final int USER_MOBILE = 237;

        public static final int USER_IOS_PLAYERSDK = 0x10;

        public static final int USER_ANDROID_PLAYERSDK = 0x11;

        public static final int USER_CLIENT_MOBILE_SDK = 0x0e;

        public static final int USER_CLIENT_PC_SDK = 0x0f;

    }

    /**
     * Flags for the status field, each a single bit from 0x1 to 0x8000 tested by one method.
     * RT_APPLY_MASK instead covers the upper 16 bits, and no method here tests it.
     */
    public static final class OtherType {
        public static final int RT_HAVE_AUDIO = 0x1;

        public static final int RT_HAVE_VIDEO = 0x2;

        /**
         * 已经打开音频
         */
        public static final int RT_OPEN_AUDIO = 0x4;

        /**
         * 已经打开视频
         */
        public static final int RT_OPEN_VIDEO = 0x8;

        /**
         * 禁用音频
         */
        public static final int RT_MUTE_AUDIO = 0x10;

        /**
         * 禁用视频
         */
        public static final int RT_MUTE_VIDEO = 0x20;

        /**
         * 申请升级
         */
        public static final int RT_REQUEST_UPGRADE = 0x40;

        /**
         * 禁言
         */
        public static final int RT_MUTE_CHAT = 0x80;

        /**
         * 关注
         */
        public static final int RT_ATTENTION = 0x100;

        /**
         * 点名回答1
         */
        public static final int RT_ROLLCALL1 = 0x200;

        /**
         * 点名回答2
         */
        public static final int RT_ROLLCALL2 = 0x400;

        /**
         * 语音邀请
         */
        public static final int RT_WEB_AUDIO_INVITING = 0x800;

        /**
         * 语音连麦
         */
        public static final int RT_WEB_AUDIO = 0x1000;

        /**
         * 视频已激活
         */
        public static final int RT_ACTIVED_VIDEO = 0x2000;

        /**
         * 发送语音连麦申请
         */
        public static final int RT_REQUEST_WEBVOICE = 0x4000;

        /**
         * 申请类型掩码
         */
        public static final int RT_APPLY_MASK = 0xffff0000;

        /**
         * 举手
         */
        public static final int RT_HANDUP = 0x8000;

    }

    /**
     * One bit per permission, from bit 0 (CAN_DOC_CREATE) to bit 31 (CAN_VOICE_CHAT), tested
     * against pri. Interface fields are implicitly public static final ints.
     */
    public interface Privilege {
        /**
         * 文档-创建
         */
        int CAN_DOC_CREATE = 0x00000001;
        /**
         * 文档-批注
         */
        int CAN_DOC_ANNO = 0x00000002;
        /**
         * 文档-翻页
         */
        int CAN_DOC_SYNC_PAGE = 0x00000004;
        /**
         * 视频-开启本人视频
         */
        int CAN_VIDEO_OPEN_SELF = 0x00000008;
        /**
         * 视频-设主画面
         */
        int CAN_VIDEO_SET_MAIN = 0x00000010;
        /**
         * 音频-开启本人音频
         */
        int CAN_AUDIO_OPEN_SELF = 0x00000020;
        /**
         * 应用共享（桌面共享）-开始
         */
        int CAN_AS_OPEN = 0x00000040;
        /**
         * 问答聊天-公聊
         */
        int CAN_CHAT_PUBLIC = 0x00000080;
        /**
         * 问答聊天-私聊
         */
        int CAN_CHAT_PRIVATE = 0x00000100;
        /**
         * 投票-创建/删除
         */
        int CAN_VOTE_CREATE_DEL = 0x00000200;
        /**
         * 投票-发布
         */
        int CAN_VOTE_PUBLISH = 0x00000400;
        /**
         * 投票-发布结果
         */
        int CAN_VOTE_PUBLISH_RESULT = 0x00000800;
        /**
         * 投票-投票
         */
        int CAN_VOTE_VOTE = 0x00001000;
        /**
         * 投票-通过消息框发布
         */
        int CAN_VOTE_PUBLISH_POPUP = 0x00002000;
        /**
         * 问答-分组发送
         */
        int CAN_QA_REPLY = 0x00004000;
        /**
         * 问答-将问题显示在网页端
         */
        int CAN_QA_PUBLISH = 0x00008000;
        /**
         * 点播-开始直播、结束直播（是否可以设置直播点播选项）
         */
        int CAN_LVOD_BEGIN_END = 0x00010000;
        /**
         * 用户-显示在概览页面，不显示在花名册
         */
        int CAN_USER_SHOW_OVERVIEW = 0x00020000;
        /**
         * 用户-可以控制他人的语音会议和视频（网页端）
         */
        int CAN_USER_CTRL_OTHER_MEDIA = 0x00040000;
        /**
         * 用户-可以授予角色
         */
        int CAN_USER_GRANT_ROLE = 0x00080000;
        /**
         * 用户-允许网页端升级至PC端
         */
        int CAN_USER_ALLOW_UPGRADE_FROM_WEB = 0x00100000;
        /**
         * 用户-踢出用户
         */
        int CAN_USER_KICKOUT = 0x00200000;
        /**
         * 全局控制-广播视频
         */
        int CAN_GLOBAL_CTRL_BROADCAST = 0x00400000;
        /**
         * 全局控制-开启录制
         */
        int CAN_GLOBAL_CTRL_RECORD = 0x00800000;
        /**
         * 全局控制-在网页端可以切换布局
         */
        int CAN_GLOBAL_SWITCH_LAYOUT_ON_WEB = 0x01000000;
        /**
         * 全局控制-实时文本
         */
        int CAN_GLOBAL_LIVETEXT = 0x02000000;
        /**
         * 全局控制-消息
         */
        int CAN_GLOBAL_MESSAGE = 0x04000000;
        /**
         * 全局控制-抽奖
         */
        int CAN_GLOBAL_LOTTERY = 0x08000000;
        /**
         * 视频-高级布局中的视频模式
         */
        int CAN_VIDEO_WATCH_WALL = 0x10000000;
        /**
         * 问答-派发问题
         */
        int CAN_QA_DISPATCH_QUESTION = 0x20000000;

        /**
         * Bit 30, read by can_doc_change_page.
         */
        int CAN_DOC_CHANGE_PAGE = 0x40000000;
        /**
         * 是否有语音会议权限
         */
        int CAN_VOICE_CHAT = 0x80000000;

    }


    public boolean IsPcClient() {
        // True only for code 0, which is also the default when clientType was never set.
        return clientType == UserType.USER_CLIENT;
    }

    public boolean IsMacClient() {
        return clientType == UserType.USER_CLIENT_MAC;
    }

    public boolean IsWebClient() {
        // Counts three codes as web: USER_WEB (0x01) and the two player-SDK codes (0x10, 0x11).
        // USER_WEB_HTTP (0x02) and the pad or phone web codes are not included; they have their
        // own checks.
        return (clientType == UserType.USER_WEB)
                || (clientType == UserType.USER_IOS_PLAYERSDK)
                || (clientType == UserType.USER_ANDROID_PLAYERSDK);
    }

    public boolean IsWebHttpClient() {
        return clientType == UserType.USER_WEB_HTTP;
    }

    public boolean IsIPadWebClient() {
        return clientType == UserType.USER_IPAD_WEB;
    }

    public boolean IsIPhoneWebClient() {
        return clientType == UserType.USER_IPHONE_WEB;
    }

    public boolean IsAndroidPadWebClient() {
        return clientType == UserType.USER_ANDRIODPAD_WEB;
    }

    public boolean IsAndroidPhoneWebClient() {
        return clientType == UserType.USER_ANDRIODPHONE_WEB;
    }

    public boolean IsIPadClient() {
        return clientType == UserType.USER_CLIENT_IPAD;
    }

    public boolean IsAndroidPadClient() {
        return clientType == UserType.USER_CLIENT_ANDRIOD_PAD;
    }

    public boolean IsAndroidPhoneClient() {
        return clientType == UserType.USER_CLIENT_ANDRIOD_PHONE;
    }

    public boolean IsMobileClient() {
        // Matches only code 237, not the iPhone or Android phone client codes, which
        // IsIPhoneClient and IsAndroidPhoneClient test.
        return clientType == UserType.USER_MOBILE;
    }

    public boolean IsIPhoneClient() {
        return clientType == UserType.USER_CLIENT_IPHONE;
    }

    public boolean IsRoleGreater(int otherUserRole) {
        // Passes the other user's role first and this user's role second to
        // RoleType.isRoleGreater; the result comes wholly from that call.
        return RoleType.isRoleGreater(otherUserRole, role);
    }

    /**
     * 是否是宾客用户
     *
     * @return true是，false否
     */
    public boolean IsLodUser() {
        // Like the other role checks below, this reads only the role field and hands it to
        // RoleType.
        return RoleType.isLodUser(role);
    }

    /**
     * 是否是主持人
     *
     * @return true是，false否
     */
    public boolean IsHost() {
        return RoleType.isHost(role);
    }

    /**
     * 是否是主讲
     *
     * @return true是，false否
     */
    public boolean IsPresentor() {
        return RoleType.isPresentor(role);
    }

    /**
     * 是否是助教
     *
     * @return true是，false否
     */
    public boolean IsPanelist() {
        return RoleType.isPanelist(role);
    }

    /**
     * 是否是与会者
     *
     * @return true是，false否
     */
    public boolean IsAttendee() {
        return RoleType.isAttendee(role);
    }

    /**
     * 是否是网页端与会者
     *
     * @return true是，false否
     */
    public boolean IsAttendeeWeb() {
        return RoleType.isAttendeeWeb(role);
    }

    /**
     * 是否存在音视频
     *
     * @return true是，false否
     */
    public boolean hasAVDevice() {
        // True when either device bit (0x1 or 0x2) is set in status.
        return hasAudioDevice() || hasVideoDevice();
    }

    /**
     * 是否开音视频
     *
     * @return true是，false否
     */
    public boolean isAVOpen() {
        // True when either open bit is set: RT_OPEN_AUDIO (0x4) or RT_OPEN_VIDEO (0x8).
        return IsAudioOpen() || IsVideoOpen();
    }

    /**
     * 是否存在音频
     *
     * @return true是，false否
     */
    public boolean hasAudioDevice() {
        // Masks status with the flag and compares the result to the flag. For example, status 0x5
        // gives true for audio device (0x1) and audio open (0x4), but false for video device
        // (0x2).
        return (status & OtherType.RT_HAVE_AUDIO) == OtherType.RT_HAVE_AUDIO;
    }

    /**
     * 是否存在视频
     *
     * @return true是，false否
     */
    public boolean hasVideoDevice() {
        return (status & OtherType.RT_HAVE_VIDEO) == OtherType.RT_HAVE_VIDEO;
    }

    /**
     * 音频开启
     *
     * @return true是，false否
     */
    public boolean IsAudioOpen() {
        return (status & OtherType.RT_OPEN_AUDIO) == OtherType.RT_OPEN_AUDIO;
    }

    /**
     * 音频禁言
     *
     * @return true是，false否
     */
    public boolean IsAudioMute() {
        // Tests bit 0x10 only; it is independent of the open bit, so audio can read both open and
        // muted.
        return (status & OtherType.RT_MUTE_AUDIO) == OtherType.RT_MUTE_AUDIO;
    }

    /**
     * 视频开启
     *
     * @return true是，false否
     */
    public boolean IsVideoOpen() {
        return (status & OtherType.RT_OPEN_VIDEO) == OtherType.RT_OPEN_VIDEO;
    }

    /**
     * 视频激活
     *
     * @return true是，false否
     */
    public boolean IsVideoActived() {
        return (status & OtherType.RT_ACTIVED_VIDEO) == OtherType.RT_ACTIVED_VIDEO;
    }

    /**
     * 申请升级
     *
     * @return true是，false否
     */
    public boolean IsRequestUpgrade() {
        return (status & OtherType.RT_REQUEST_UPGRADE) == OtherType.RT_REQUEST_UPGRADE;
    }

    /**
     * 禁言
     *
     * @return true是，false否
     */
    public boolean IsChatMute() {
        return (status & OtherType.RT_MUTE_CHAT) == OtherType.RT_MUTE_CHAT;
    }

    /**
     * 举手
     */
    public boolean IsHandup() {
        // Tests bit 15 (0x8000), the highest of the single-bit status flags.
        return (status & OtherType.RT_HANDUP) == OtherType.RT_HANDUP;
    }

    /**
     * 点名
     */
    public boolean IsRollcall_1() {
        return (status & OtherType.RT_ROLLCALL1) == OtherType.RT_ROLLCALL1;
    }

    /**
     * 点名2
     */
    public boolean IsRollcall_2() {
        return (status & OtherType.RT_ROLLCALL2) == OtherType.RT_ROLLCALL2;
    }

    /**
     * web语音邀请
     */
    public boolean IsWebAudioInvite() {
        return (status & OtherType.RT_WEB_AUDIO_INVITING) == OtherType.RT_WEB_AUDIO_INVITING;
    }

    /**
     * web语音连麦
     */
    public boolean IsWebAudio() {
        return (status & OtherType.RT_WEB_AUDIO) == OtherType.RT_WEB_AUDIO;
    }

    public boolean IsRequestVoice() {
        return (status & OtherType.RT_REQUEST_WEBVOICE) == OtherType.RT_REQUEST_WEBVOICE;
    }

    /**
     * 是否可提问
     */
    public boolean can_be_asker() {
        // Accepts seven codes: PC, plain web, the four native pad and phone clients, and Mac.
        // Web-on-device codes, HTTP web, SDK codes and USER_MOBILE return false.
        return clientType == UserType.USER_CLIENT || clientType == UserType.USER_WEB
                || clientType == UserType.USER_CLIENT_IPAD
                || clientType == UserType.USER_CLIENT_IPHONE
                || clientType == UserType.USER_CLIENT_ANDRIOD_PAD
                || clientType == UserType.USER_CLIENT_ANDRIOD_PHONE
                || clientType == UserType.USER_CLIENT_MAC;
    }

    /**
     * 是否可连麦
     */
    public boolean can_be_rostrum() {
        // The same list as can_be_asker without USER_WEB, so six codes; a plain web user can ask
        // but is not accepted here.
        return clientType == UserType.USER_CLIENT
                || clientType == UserType.USER_CLIENT_IPAD
                || clientType == UserType.USER_CLIENT_IPHONE
                || clientType == UserType.USER_CLIENT_ANDRIOD_PAD
                || clientType == UserType.USER_CLIENT_ANDRIOD_PHONE
                || clientType == UserType.USER_CLIENT_MAC;
    }

    /**
     * 创建文档
     *
     * @return true是，false否
     */
    public boolean can_doc_create() {
        // Each can_* method below follows this pattern. With pri 0x180, can_chat_public (0x80) and
        // can_chat_private (0x100) return true, while this check (0x1) returns false.
        return ((pri & Privilege.CAN_DOC_CREATE) == Privilege.CAN_DOC_CREATE);
    }

    /**
     * 文档批注
     *
     * @return true是，false否
     */
    public boolean can_doc_anno() {
        return ((pri & Privilege.CAN_DOC_ANNO) == Privilege.CAN_DOC_ANNO);
    }

    /**
     * 文档同步页
     *
     * @return true是，false否
     */
    public boolean can_doc_sync_page() {
        return ((pri & Privilege.CAN_DOC_SYNC_PAGE) == Privilege.CAN_DOC_SYNC_PAGE);
    }

    /**
     * 视频开启
     *
     * @return true是，false否
     */
    public boolean can_video_open_self() {
        return ((pri & Privilege.CAN_VIDEO_OPEN_SELF) == Privilege.CAN_VIDEO_OPEN_SELF);
    }

    /**
     * 设置视频主画面
     *
     * @return true是，false否
     */
    public boolean can_video_set_main() {
        return ((pri & Privilege.CAN_VIDEO_SET_MAIN) == Privilege.CAN_VIDEO_SET_MAIN);
    }

    /**
     * 音频开启
     *
     * @return true是，false否
     */
    public boolean can_audio_open_self() {
        return ((pri & Privilege.CAN_AUDIO_OPEN_SELF) == Privilege.CAN_AUDIO_OPEN_SELF);
    }

    /**
     * 语音会议开启
     */
    public boolean can_voice_chat() {
        // CAN_VOICE_CHAT is the int 0x80000000, which is negative, so it is masked to its low 32
        // bits before it meets the long pri; only bit 31 is tested.
        return ((pri & (Privilege.CAN_VOICE_CHAT & 0xFFFFFFFFL)) == (Privilege.CAN_VOICE_CHAT & 0xFFFFFFFFL));
    }

    /**
     * 桌面开始
     *
     * @return true是，false否
     */
    public boolean can_as_open() {
        // Bit 6 (0x40); like the other positive constants, it widens to long without sign bits.
        return ((pri & Privilege.CAN_AS_OPEN) == Privilege.CAN_AS_OPEN);
    }

    /**
     * 公聊
     *
     * @return true是，false否
     */
    public boolean can_chat_public() {
        return ((pri & Privilege.CAN_CHAT_PUBLIC) == Privilege.CAN_CHAT_PUBLIC);
    }

    /**
     * 私聊
     *
     * @return true是，false否
     */
    public boolean can_chat_private() {
        return ((pri & Privilege.CAN_CHAT_PRIVATE) == Privilege.CAN_CHAT_PRIVATE);
    }

    /**
     * 创建投票
     *
     * @return true是，false否
     */
    public boolean can_vote_create_del() {
        return ((pri & Privilege.CAN_VOTE_CREATE_DEL) == Privilege.CAN_VOTE_CREATE_DEL);
    }

    /**
     * 发布投票
     *
     * @return true是，false否
     */
    public boolean can_vote_publish() {
        return ((pri & Privilege.CAN_VOTE_PUBLISH) == Privilege.CAN_VOTE_PUBLISH);
    }

    /**
     * 发布投票结果
     *
     * @return true是，false否
     */
    public boolean can_vote_publish_result() {
        return ((pri & Privilege.CAN_VOTE_PUBLISH_RESULT) == Privilege.CAN_VOTE_PUBLISH_RESULT);
    }

    /**
     * 投票
     *
     * @return true是，false否
     */
    public boolean can_vote_vote() {
        return ((pri & Privilege.CAN_VOTE_VOTE) == Privilege.CAN_VOTE_VOTE);
    }

    /**
     * 投票弹屏发布
     *
     * @return true是，false否
     */
    public boolean can_vote_publish_popup() {
        return ((pri & Privilege.CAN_VOTE_PUBLISH_POPUP) == Privilege.CAN_VOTE_PUBLISH_POPUP);
    }

    /**
     * 问答回复
     *
     * @return true是，false否
     */
    public boolean can_qa_reply() {
        return ((pri & Privilege.CAN_QA_REPLY) == Privilege.CAN_QA_REPLY);
    }

    /**
     * 问答发布
     *
     * @return true是，false否
     */
    public boolean can_qa_publish() {
        return ((pri & Privilege.CAN_QA_PUBLISH) == Privilege.CAN_QA_PUBLISH);
    }

    /**
     * 点播开始结束
     *
     * @return true是，false否
     */
    public boolean can_lvod_begin_end() {
        return ((pri & Privilege.CAN_LVOD_BEGIN_END) == Privilege.CAN_LVOD_BEGIN_END);
    }

    /**
     * 显示用户概览页
     *
     * @return true是，false否
     */
    public boolean can_user_show_overview() {
        return ((pri & Privilege.CAN_USER_SHOW_OVERVIEW) == Privilege.CAN_USER_SHOW_OVERVIEW);
    }

    /**
     * 控制其他人的音频视频
     *
     * @return true是，false否
     */
    public boolean can_user_ctrl_other_media() {
        return ((pri & Privilege.CAN_USER_CTRL_OTHER_MEDIA) == Privilege.CAN_USER_CTRL_OTHER_MEDIA);
    }

    /**
     * 授权角色
     *
     * @return true是，false否
     */
    public boolean can_user_grant_role() {
        return ((pri & Privilege.CAN_USER_GRANT_ROLE) == Privilege.CAN_USER_GRANT_ROLE);
    }

    /**
     * 网页端升级
     *
     * @return true是，false否
     */
    public boolean can_user_allow_upgrade_from_web() {
        return ((pri & Privilege.CAN_USER_ALLOW_UPGRADE_FROM_WEB) == Privilege.CAN_USER_ALLOW_UPGRADE_FROM_WEB);
    }

    /**
     * 踢人
     *
     * @return true是，false否
     */
    public boolean can_user_kickout() {
        return ((pri & Privilege.CAN_USER_KICKOUT) == Privilege.CAN_USER_KICKOUT);
    }

    /**
     * 音视频广播
     *
     * @return true是，false否
     */
    public boolean can_global_ctrl_broadcast() {
        // Bit 22 (0x400000).
        return ((pri & Privilege.CAN_GLOBAL_CTRL_BROADCAST) == Privilege.CAN_GLOBAL_CTRL_BROADCAST);
    }

    /**
     * 开启录制
     *
     * @return true是，false否
     */
    public boolean can_global_ctrl_record() {
        return ((pri & Privilege.CAN_GLOBAL_CTRL_RECORD) == Privilege.CAN_GLOBAL_CTRL_RECORD);
    }

    /**
     * 切换布局
     *
     * @return true是，false否
     */
    public boolean can_global_switch_layout_on_web() {
        return ((pri & Privilege.CAN_GLOBAL_SWITCH_LAYOUT_ON_WEB) == Privilege.CAN_GLOBAL_SWITCH_LAYOUT_ON_WEB);
    }

    /**
     * 直播文本
     *
     * @return true是，false否
     */
    public boolean can_global_livetext() {
        return ((pri & Privilege.CAN_GLOBAL_LIVETEXT) == Privilege.CAN_GLOBAL_LIVETEXT);
    }

    /**
     * 消息文本
     *
     * @return true是，false否
     */
    public boolean can_global_message() {
        return ((pri & Privilege.CAN_GLOBAL_MESSAGE) == Privilege.CAN_GLOBAL_MESSAGE);
    }

    /**
     * 抽奖功能
     *
     * @return true是，false否
     */
    public boolean can_global_lottery() {
        // Bit 27 (0x8000000).
        return ((pri & Privilege.CAN_GLOBAL_LOTTERY) == Privilege.CAN_GLOBAL_LOTTERY);
    }

    /**
     * 视频墙
     *
     * @return true是，false否
     */
    public boolean can_video_watch_wall() {
        return ((pri & Privilege.CAN_VIDEO_WATCH_WALL) == Privilege.CAN_VIDEO_WATCH_WALL);
    }

    /**
     * 问答派发问题
     *
     * @return true是，false否
     */
    public boolean can_qa_dispatch_question() {
        // Bit 29 (0x20000000), the highest positive bit apart from bit 30.
        return ((pri & Privilege.CAN_QA_DISPATCH_QUESTION) == Privilege.CAN_QA_DISPATCH_QUESTION);
    }

    public boolean can_doc_change_page() {
        // CAN_DOC_CHANGE_PAGE is a positive int (bit 30), so widening it to long sets no upper
        // bits, and no masking is needed here.
        return ((pri & Privilege.CAN_DOC_CHANGE_PAGE) == Privilege.CAN_DOC_CHANGE_PAGE);
    }

    public void copyUser(UserInfo userInfo) {
        // copyUser does not compare ids, so it copies from any user. Each field is compared before
        // it is assigned, which gives the same result as a plain assignment. id, chatId, result
        // and time are not copied. A null argument throws NullPointerException on the first field
        // read.
        if (this.name == null || !this.name.equals(userInfo.name)) {
            this.name = userInfo.name;
        }
        // role, pri, status, clientType and order are primitives, so != compares values directly.
        if (this.role != userInfo.role) {
            this.role = userInfo.role;
        }
        if (this.pri != userInfo.pri) {
            this.pri = userInfo.pri;
        }
        if (this.status != userInfo.status) {
            this.status = userInfo.status;
        }
        if (this.clientType != userInfo.clientType) {
            this.clientType = userInfo.clientType;
        }
        // strUserData is copied raw here, without decoding, as in update.
        if (this.strUserData == null || !this.strUserData.equals(userInfo.strUserData)) {
            this.strUserData = userInfo.strUserData;
        }
        if (this.order != userInfo.order) {
            this.order = userInfo.order;
        }
    }

    /**
     * 是否学员角色（非主持人且非助教）
     * true 是，false否
     */
    public boolean isStudentRole() {
        // Counts any role that is neither host nor panelist as a student. Both checks go through
        // RoleType, so which roles qualify depends on its rules.
        return !IsHost() && !IsPanelist();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, then applies the 31
        // multiplier. For id 5 this gives 31 * 1 + 5 = 36. Only id is hashed, which keeps hashCode
        // consistent with equals.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact-class check means a subclass instance never equals a plain UserInfo, even when
        // the ids match.
        if (getClass() != obj.getClass())
            return false;
        final UserInfo other = (UserInfo) obj;
        // Only id decides equality, so two objects with different names or roles but the same id
        // are equal, and hash-based collections treat them as one entry.
        if (id != other.id)
            return false;
        return true;
    }
}
