/*
 * Contract for an object that holds a WhiteBoard and accepts CellAgent instances through bind.
 */
package com.cytavel.platform.butcherknife.framework;

import com.cytavel.platform.butcherknife.agent.CellAgent;

public interface WhiteBoardOwner {

  void bind(CellAgent cellAgent);

  WhiteBoard getBoard();
}
