/*
 * Keeps one process-wide list of BaseServer instances and applies environment changes to them.
 * Servers join through register, which skips any already present. The update methods copy a
 * ServerInfo into the URL and mode setters of matching servers and persist it, while
 * findByBusiness and reloadBusiness pick servers by business name, ignoring case. An empty
 * business name matches nothing. Only register takes the lock, so servers should be registered
 * before other threads call the methods that iterate the list.
 */
package com.cytavel.bundlelibrary.server;

import android.text.TextUtils;

import com.cytavel.publicbundle.logger.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ServerManager {

    private volatile List<BaseServer> servers;

    private ServerManager() {
        servers = new ArrayList<>();
    }

    /**
     * The holder class delays creating INSTANCE until the first getInstance call, and class
     * initialisation makes that creation happen once.
     */
    private static class ServerManagerHolder {

        private static ServerManager INSTANCE = new ServerManager();
    }

    public static ServerManager getInstance() {

        return ServerManagerHolder.INSTANCE;
    }

    public synchronized void register(BaseServer server) {

        // Duplicates are judged by equals, so registering the same server twice leaves one entry.
        if (!servers.contains(server)) {
            servers.add(server);
        }
    }

    @Deprecated
    public void updateAll(ServerInfo serverInfo) {

        for (BaseServer server : servers) {

            // serverName goes to the primary URL, environment to the secondary, domain to the
            // fallback and timeoutMs to the mode; versionCode is not used.
            server.setPrimaryUrl(serverInfo.getServerName())
                    .setSecondaryUrl(serverInfo.getEnvironment())
                    .setFallbackUrl(serverInfo.getDomain())
                    .setMode(serverInfo.getTimeoutMs())
                    .persist();

            AppLogger.log("BaseServer", "==========> update :" + server.getServerName());
        }
    }

    public void updateByBusiness(ServerInfo serverInfo, String business) {

        if (TextUtils.isEmpty(business)) {
            return;
        }

        for (BaseServer server : servers) {
            // Every server whose business name matches is updated, not just the first.
            if (business.equalsIgnoreCase(server.getBusinessName())) {
                server.setPrimaryUrl(serverInfo.getServerName())
                        .setSecondaryUrl(serverInfo.getEnvironment())
                        .setFallbackUrl(serverInfo.getDomain())
                        .setMode(serverInfo.getTimeoutMs())
                        .persist();

                AppLogger.log("BaseServer", "==========> update :" + server.getServerName() + "business:====>" + business);
            }
        }
    }

    public BaseServer findByBusiness(String business) {

        if (TextUtils.isEmpty(business)) {
            return null;
        }

        for (BaseServer server : servers) {
            // Returns the earliest registered match when several servers share a business name.
            if (business.equalsIgnoreCase(server.getBusinessName())) {
                return server;
            }
        }
        return null;
    }

    public void reloadBusiness(String business) {

        if (TextUtils.isEmpty(business)) {
            return;
        }

        for (BaseServer server : servers) {
            if (business.equalsIgnoreCase(server.getBusinessName())) {
                // Rebuilds the server's Endpoint, then clears its cache.
                server.loadOrCreateConfig();
                server.clearCacheFor();
            }
        }
    }

    /**
     * Value holder for the update calls; each setter returns this so values can be chained.
     */
    public static class ServerInfo {
        String serverName;
        String environment;
        String domain;
        int timeoutMs;
        int versionCode;

        public ServerInfo setServerName(String serverName) {
            this.serverName = serverName;
            return this;
        }

        public ServerInfo setEnvironment(String environment) {
            this.environment = environment;
            return this;
        }

        public ServerInfo setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public ServerInfo setTimeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        public ServerInfo setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public String getServerName() {
            return serverName;
        }

        public String getEnvironment() {
            return environment;
        }

        public String getDomain() {
            return domain;
        }

        public int getTimeoutMs() {
            return timeoutMs;
        }

        public int getVersionCode() {
            return versionCode;
        }
    }
}
