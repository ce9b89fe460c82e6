package com.cytavel.transactorlibrary.modulebridge.transactor;

/**
 * The transactor that a module registers with ModuleRouter so that other modules can reach it.
 */
public interface RemoteTransactor extends Transactor {
}
