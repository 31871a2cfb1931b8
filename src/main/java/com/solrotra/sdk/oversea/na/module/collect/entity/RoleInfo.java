/*
 * Write-only record of a game role: name, id, level, server, balance, vip, party name and extra
 * text, plus two times. It has setters but no getters, so its values can be read back only through
 * toString.
 */
package com.solrotra.sdk.oversea.na.module.collect.entity;

public class RoleInfo {

    private String roleName;
    private String roleId;
    private String roleLevel;
    private String serverName;
    private String serverId;
    private String balance;
    private String vip;
    private String partyName;
    private String extra;
    /**
     * Stored as given; the class sets no unit, and both times stay 0 until set.
     */
    private long timeCreate;
    private long timeLevelUp;

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setTimeCreate(long timeCreate) {
        this.timeCreate = timeCreate;
    }

    public void setTimeLevelUp(long timeLevelUp) {
        this.timeLevelUp = timeLevelUp;
    }

    @Override
    public String toString() {
        // Text fields print quoted and times unquoted. Unset text prints as null, for example
        // roleName='null'.
        return "RoleInfo{roleName='" + roleName + "', roleId='" + roleId + "', roleLevel='" + roleLevel
                + "', serverName='" + serverName + "', serverId='" + serverId + "', balance='" + balance
                + "', vip='" + vip + "', partyName='" + partyName + "', extra='" + extra
                + "', timeCreate=" + timeCreate + ", timeLevelUp=" + timeLevelUp + "}";
    }
}
