/*
 * Converts between the Endpoint model and rows of the server_info table through DBFlow. find reads
 * one row by module package name plus tag and copies its columns into a new Endpoint. save copies
 * an Endpoint into a fresh ServerInfo row. clear empties the table, and deleteByName removes one
 * module's rows in the background. find and save must keep the same field pairing: host with
 * defaultServerUrl, path with apiServerUrl, label with authServerUrl, region with tcpServer, port
 * with tcpPort.
 */
package com.cytavel.android.component.dao.impl;

import com.cytavel.android.component.dao.EnvironmentDao;
import com.cytavel.android.component.database.model.ServerInfo;
import com.cytavel.android.component.database.model.ServerInfoProperties;
import com.cytavel.android.component.model.Endpoint;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;

public class EnvironmentDaoImpl implements EnvironmentDao {
    public static final String tag = "SysDBAccessorImpl";

    @Override
    public Endpoint find(String modulePackageName, String tag) {
        // Inside this method, tag is the parameter, which shadows the class constant of the same
        // name; the query needs both key columns to pick a single row.
        ServerInfo serverInfo = new Select()
                .from(ServerInfo.class)
                .where(ServerInfoProperties.modulePackageName.eq(modulePackageName),
                        ServerInfoProperties.tag.eq(tag))
                .querySingle();

        // exists() runs a second count query on the same key; when no row matches, the caller gets
        // null instead of an empty Endpoint.
        if (serverInfo != null && serverInfo.exists()) {
            Endpoint endpoint = new Endpoint(modulePackageName, serverInfo.getTag());
            endpoint.setHost(serverInfo.getDefaultServerUrl());
            endpoint.setPath(serverInfo.getApiServerUrl());
            endpoint.setLabel(serverInfo.getAuthServerUrl());
            endpoint.setRegion(serverInfo.getTcpServer());
            endpoint.setPort(serverInfo.getTcpPort());
            return endpoint;
        }
        return null;
    }

    @Override
    public void save(Endpoint endpoint) {
        ServerInfo info = new ServerInfo();
        info.setModulePackageName(endpoint.getKey());
        info.setTag(endpoint.getToken());
        info.setApiServerUrl(endpoint.getPath());
        info.setAuthServerUrl(endpoint.getLabel());
        info.setDefaultServerUrl(endpoint.getHost());
        info.setTcpServer(endpoint.getRegion());
        info.setTcpPort(endpoint.getPort());

        // The row is keyed by module package name and tag, so saving an Endpoint with a pair that
        // is already stored writes over that row and does not add a second one.
        info.save();
    }

    @Override
    public void clear() {
        Delete.tables(ServerInfo.class);
    }

    @Override
    public void deleteByName(String modulePackageName) {
        // async() returns before the delete has run, so a find called right after this may still
        // return the old row.
        SQLite.delete(ServerInfo.class)
                .where(ServerInfoProperties.modulePackageName.is(modulePackageName))
                .async()
                .execute();
    }
}
