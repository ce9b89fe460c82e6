package com.cytavel.dbbundle.repository.impl;

import com.cytavel.dbbundle.repository.api.AppRepository;

/**
 * app相关仓库: the interface declares no member yet.
 */
public class AppRepositoryImpl implements AppRepository {
}
