/*
 * Three strings that say where the paying role is and who it is: the server name, the role name
 * and the level. Each has a getter and a setter, stays null until set, and the level is held as
 * text.
 */
package com.torrora.android.sdk.bean;

/**
 * The game's role that pays: the game fills it.
 */
public class QGRoleInfo {
    private String serverName;
    private String roleName;
    private String roleLevel;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
