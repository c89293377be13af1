package com.gensee.entity;

import java.io.Serializable;

/**
 * One data centre (IDC) of the site: its code, name and address.
 */
public class PingEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String code;
    private String name;
    /**
     * ip is kept as the site's string and is not checked as an address.
     */
    private String ip;

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public String toString() {
        return "PingEntity [code=" + code + ", name=" + name + ", ip=" + ip + "]";
    }
}
