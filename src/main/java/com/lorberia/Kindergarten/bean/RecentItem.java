/*
 * Describes one recently used login account: id, account, password, refresh count, nickname and a
 * current-login flag. Two items are equal when their userId strings match, whatever the other
 * fields hold, so a hash-based collection keeps one entry per user.
 */
package com.lorberia.Kindergarten.bean;

/**
 * 最近登录账号实体类
 */
public class RecentItem {

    private String userId;
    // 账号
    private String account;
    // 密码
    private String pwd;
    // 动态数
    private String refreshCount;
    // 昵称
    private String niCheng;
    // 当前登陆与否参数
    private int curLogin;

    public RecentItem() {

    }

    public RecentItem(String userId, String account, String pwd, String refreshCount, String niCheng, int curLogin) {
        this.userId = userId;
        this.account = account;
        this.pwd = pwd;
        this.refreshCount = refreshCount;
        this.niCheng = niCheng;
        this.curLogin = curLogin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getRefreshCount() {
        return refreshCount;
    }

    public void setRefreshCount(String refreshCount) {
        this.refreshCount = refreshCount;
    }

    public String getNiCheng() {
        return niCheng;
    }

    public void setNiCheng(String niCheng) {
        this.niCheng = niCheng;
    }

    public int getCurLogin() {
        return curLogin;
    }

    public void setCurLogin(int curLogin) {
        this.curLogin = curLogin;
    }

    /**
     * Hashes only userId so that it agrees with equals. For userId "1" the hash is 49; times 31
     * gives 1519, and shifting right two bits gives 379. A null userId throws NullPointerException
     * here.
     */
    @Override
    public int hashCode() {
        int result;
        result = (userId.hashCode() * 31) >> 2;
        return result;
    }

    /**
     * Compares userIds only, and it dereferences the other object's userId, so that value must be
     * non-null. Because the check uses instanceof, a subclass instance can also be equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            if (o == this) {
                return true;
            } else if (o instanceof RecentItem) {
                RecentItem user = (RecentItem) o;
                if (user.userId.equals(this.userId)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }
}
