/*
 * Holds the site's answer to a login as a plain bean: the site, user and room identities, the
 * servers and data centres to reach, payment and barrage switches, and the user's role. String
 * fields are stored exactly as the site sent them, flag-like ones included, with no conversion.
 * GenseeUtils.directSendLog reads uploadCtrlServerUrl from the entity held in GenseeLog.reportInfo
 * to learn where to post the log.
 */
package com.gensee.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The site's answer to loginInfo: what the engine joins the room with.
 */
public class LoginResEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String result;
    private long siteId;
    private long userId;
    private String webcastId;
    private String webcastSubject;
    /**
     * Kept as the site's raw string; the typed ServiceType travels in InitParam instead.
     */
    private String servicetype;
    private String ipowner;
    private String confpassword;
    private String responsetype;
    private String joinType;
    private String nickName;
    private String mainIdcCode;
    private String albServer;
    private String webUrl;
    /**
     * isNeedVisitALB, choosePriorNetwork and ipLibEnabled are raw strings, and nothing in this
     * class turns them into booleans, so a caller must compare the text itself.
     */
    private String clientApi;
    private String isNeedVisitALB;
    private String choosePriorNetwork;
    private String ipLibEnabled;
    private String gcDomain;
    private String gcPort;
    /**
     * The data centres the site lists, each a PingEntity with a code, a name and an address;
     * mainIdc holds a single PingEntity apart from this list.
     */
    private List<PingEntity> pingArray;
    private PingEntity mainIdc;
    /**
     * httpMode is a real boolean, unlike the string flags above.
     */
    private boolean httpMode;
    private int role;
    private String payNotifyUrl;
    /**
     * The two payment switches are separate booleans, so both, either or neither may be true.
     */
    private boolean wxPaySupport;
    private boolean aliPaySupport;
    private boolean barrageEnabled;
    /**
     * The address GenseeUtils.directSendLog posts the log to. When it is null or empty, nothing is
     * sent and, unless the call is silent, the user sees gs_log_no_address. If it already holds a
     * query, directSendLog appends its parameters with & instead of ?.
     */
    private String uploadCtrlServerUrl;
    private String audioCodec;
    private String userData;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getWebcastId() {
        return webcastId;
    }

    public void setWebcastId(String webcastId) {
        this.webcastId = webcastId;
    }

    public String getWebcastSubject() {
        return webcastSubject;
    }

    public void setWebcastSubject(String webcastSubject) {
        this.webcastSubject = webcastSubject;
    }

    public String getServicetype() {
        return servicetype;
    }

    public void setServicetype(String servicetype) {
        this.servicetype = servicetype;
    }

    public void setIpowner(String ipowner) {
        this.ipowner = ipowner;
    }

    public void setConfpassword(String confpassword) {
        this.confpassword = confpassword;
    }

    public void setResponsetype(String responsetype) {
        this.responsetype = responsetype;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setMainIdcCode(String mainIdcCode) {
        this.mainIdcCode = mainIdcCode;
    }

    public String getAlbServer() {
        return albServer;
    }

    public void setAlbServer(String albServer) {
        this.albServer = albServer;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setClientApi(String clientApi) {
        this.clientApi = clientApi;
    }

    public void setIsNeedVisitALB(String isNeedVisitALB) {
        this.isNeedVisitALB = isNeedVisitALB;
    }

    public void setChoosePriorNetwork(String choosePriorNetwork) {
        this.choosePriorNetwork = choosePriorNetwork;
    }

    public void setIpLibEnabled(String ipLibEnabled) {
        this.ipLibEnabled = ipLibEnabled;
    }

    public void setGcDomain(String gcDomain) {
        this.gcDomain = gcDomain;
    }

    public void setGcPort(String gcPort) {
        this.gcPort = gcPort;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up here; it is null
     * until setPingArray runs.
     */
    public List<PingEntity> getPingArray() {
        return pingArray;
    }

    public void setPingArray(List<PingEntity> pingArray) {
        this.pingArray = pingArray;
    }

    public void setMainIdc(PingEntity mainIdc) {
        this.mainIdc = mainIdc;
    }

    public boolean isHttpMode() {
        return httpMode;
    }

    public void setHttpMode(boolean httpMode) {
        this.httpMode = httpMode;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public boolean isWxPaySupport() {
        return wxPaySupport;
    }

    public void setWxPaySupport(boolean wxPaySupport) {
        this.wxPaySupport = wxPaySupport;
    }

    public boolean isAliPaySupport() {
        return aliPaySupport;
    }

    public void setAliPaySupport(boolean aliPaySupport) {
        this.aliPaySupport = aliPaySupport;
    }

    public void setBarrageEnabled(boolean barrageEnabled) {
        this.barrageEnabled = barrageEnabled;
    }

    public String getUploadCtrlServerUrl() {
        return uploadCtrlServerUrl;
    }

    public void setUploadCtrlServerUrl(String uploadCtrlServerUrl) {
        this.uploadCtrlServerUrl = uploadCtrlServerUrl;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }
}
