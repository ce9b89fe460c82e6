package com.cytavel.dbbundle.repository.api;

/**
 * app相关仓库; RepositoryHolder hands it out, no caller reads a member of it yet.
 */
public interface AppRepository {
}
