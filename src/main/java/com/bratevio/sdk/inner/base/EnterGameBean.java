/*
 * Carries one role report from the game. Eight identity and level values are fixed at
 * construction, and only the report type can be set afterwards. Every value is a String, levels
 * included, and is passed through as given.
 */
package com.bratevio.sdk.inner.base;

/**
 * Role data reported by the game. type is the report type (for example create, enter, level up).
 */
public class EnterGameBean {
    private final String userId;
    private final String serverId;
    private final String serverName;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String payLevel;
    private final String extension;
    /**
     * The only mutable field; it stays null until setType is called, so readers must handle a bean
     * that has no type.
     */
    private String type;

    /**
     * Every parameter is a String, so passing arguments in the wrong order still compiles; the
     * order here is the only guard.
     */
    public EnterGameBean(String userId, String serverId, String serverName, String roleId,
                         String roleName, String roleLevel, String payLevel, String extension) {
        this.userId = userId;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.payLevel = payLevel;
        this.extension = extension;
    }

    public String getUserId() {
        return userId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getPayLevel() {
        return payLevel;
    }

    public String getExtension() {
        return extension;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
