/*
 * One stored endpoint setting, kept as a DBFlow row in the server_info table. Together, module
 * package name and tag form the key, so each module can hold one row per tag. The string columns
 * are stored as TEXT and the port as INTEGER. ServerInfoAdapter fills and reads these fields, and
 * EnvironmentDaoImpl copies them to and from Endpoint.
 */
package com.cytavel.android.component.database.model;

import com.cytavel.android.component.database.DatabaseConfig;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

@Table(database = DatabaseConfig.class,
        name = ServerInfo.TABLE_NAME)
public class ServerInfo extends BaseModel {

    public static final String TABLE_NAME = "server_info";

    /**
     * First half of the composite key; equal values are allowed as long as the tag differs.
     */
    @PrimaryKey
    @Column
    private String modulePackageName;

    /**
     * Second half of the key; a save with an existing module and tag pair writes over that row.
     */
    @PrimaryKey
    @Column
    private String tag;

    /***
     * 默认业务服务
     */
    @Column
    private String defaultServerUrl;

    /**
     * Filled from Endpoint's path by the DAO and returned as path by find.
     */
    @Column
    private String apiServerUrl;

    /**
     * Filled from Endpoint's label.
     */
    @Column
    private String authServerUrl;

    /**
     * Filled from Endpoint's region.
     */
    @Column
    private String tcpServer;

    /**
     * A primitive int, so a NULL or missing column reads back as 0, not null.
     */
    @Column
    private int tcpPort;

    public String getModulePackageName() {
        return modulePackageName;
    }

    public void setModulePackageName(String modulePackageName) {
        this.modulePackageName = modulePackageName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDefaultServerUrl() {
        return defaultServerUrl;
    }

    public void setDefaultServerUrl(String defaultServerUrl) {
        this.defaultServerUrl = defaultServerUrl;
    }

    public String getApiServerUrl() {
        return apiServerUrl;
    }

    public void setApiServerUrl(String apiServerUrl) {
        this.apiServerUrl = apiServerUrl;
    }

    public String getAuthServerUrl() {
        return authServerUrl;
    }

    public void setAuthServerUrl(String authServerUrl) {
        this.authServerUrl = authServerUrl;
    }

    public String getTcpServer() {
        return tcpServer;
    }

    public void setTcpServer(String tcpServer) {
        this.tcpServer = tcpServer;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public void setTcpPort(int tcpPort) {
        this.tcpPort = tcpPort;
    }
}
