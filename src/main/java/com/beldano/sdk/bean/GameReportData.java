package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * Role data the game reports (role created, entered the game, levelled up, ...).
 */
public class GameReportData implements Serializable {
    //上报类型
    public String type;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
}
