/*
 * Plain serializable holder whose public fields the game fills; nothing here checks them.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * Role data the game reports: the report type, server id and role id.
 */
public class GameReportData implements Serializable {
    //上报类型
    public String type;
    public String serverId;
    public String roleId;
}
