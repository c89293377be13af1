/*
 * Holds the parameters a room is joined with, filled in through setters and checked with isValid
 * before a login. A room is named by either its number or its liveId, and isValid accepts either
 * one as long as a domain and a service type are also present. The nickname, the login account and
 * password, and the join password travel with it. TvInitParam extends it with a subject and a save
 * time.
 */
package com.gensee.entity;

import java.io.Serializable;

import com.gensee.common.ServiceType;
import com.gensee.utils.StringUtil;

/**
 * What a room is joined with: the site's domain, the room (number or live id) and who joins.
 */
public class InitParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private String domain;
    private String number;
    private String liveId;
    private String nickName;
    private String loginAccount;
    private String loginPwd;
    private String joinPwd;
    private ServiceType serviceType;
    private String userData;
    private String k;
    /**
     * userId starts at -1 rather than 0, so an object that was never given an id reads -1.
     */
    private long userId = -1;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getJoinPwd() {
        return joinPwd;
    }

    public void setJoinPwd(String joinPwd) {
        this.joinPwd = joinPwd;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public String getUserData() {
        return userData;
    }

    public String getK() {
        return k;
    }

    public long getUserId() {
        return userId;
    }

    /** A domain, a room number or live id, and a service type are needed to log in. */
    public boolean isValid() {
        // Worked case: with domain set, number empty, liveId set and serviceType set, the result
        // is true; the same values with serviceType null give false, whatever the room fields
        // hold.
        return !StringUtil.isEmpty(domain)
                && (!StringUtil.isEmpty(number) || !StringUtil.isEmpty(liveId))
                && null != serviceType;
    }
}
