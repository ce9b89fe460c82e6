/*
 * Serializable pairing of a CellAgent subclass with an index string; both constructors turn a
 * missing or null index into an empty string, so readers never see null there.
 */
package com.cytavel.platform.butcherknife.framework;

import com.cytavel.platform.butcherknife.agent.CellAgent;

import java.io.Serializable;

public class CellInfo<T extends CellAgent> implements Serializable {

    public Class<T> cellCalss;
    public String index = "";

    public CellInfo(Class<T> cellCalssName) {
        this.cellCalss = cellCalssName;
        this.index = "";
    }

    public CellInfo(Class<T> cellCalssName, String index) {
        if (index == null) {
            index = "";
        }
        this.cellCalss = cellCalssName;
        this.index = index;
    }
}
