package com.cytavel.platform.butcherknife.cells;

/**
 * Empty marker interface that declares no members.
 */
public interface AgentMarker {
}
