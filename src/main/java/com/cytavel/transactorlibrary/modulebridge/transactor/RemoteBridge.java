/*
 * Read-only except for the host transactor, which is set through setHostTransactor and read
 * through getHostTransactor.
 */
package com.cytavel.transactorlibrary.modulebridge.transactor;

/**
 * The host's handle on another module: the module it targets, that module's transactor and the
 * host's own transactor for calls back.
 */
public interface RemoteBridge {

    RemoteTransactor getRemoteTarget();

    String getTargetBundle();

    void setHostTransactor(RemoteTransactor transactor);

    RemoteTransactor getHostTransactor();
}
