/*
 * Contract exposing registered cells by string key, as CellInfo entries and as bare CellAgent
 * classes.
 */
package com.cytavel.platform.butcherknife.framework;

import com.cytavel.platform.butcherknife.agent.CellAgent;

import java.util.Map;

public interface CellRegistry {

  Map<String, CellInfo> getCellInfos();

  Map<String, Class<? extends CellAgent>> getCellTypes();
}
