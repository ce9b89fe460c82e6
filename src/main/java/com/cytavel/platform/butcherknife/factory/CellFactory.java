/*
 * Builds a cell agent from a CellInfo by reflection, using the same three constructor attempts as
 * BaseCard, except that the caller supplies the host. The attempts run in order: a public (Object)
 * constructor given the fragment, a public (Fragment, WhiteBoardOwner) constructor, then the
 * no-argument one. The first that yields a CellAgent is kept. Every failure is swallowed, and null
 * is returned and logged when none succeeds or the info is null.
 */
package com.cytavel.platform.butcherknife.factory;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.cytavel.platform.butcherknife.agent.CellAgent;
import com.cytavel.platform.butcherknife.framework.CellInfo;
import com.cytavel.platform.butcherknife.framework.WhiteBoardOwner;

import java.lang.reflect.Constructor;

public class CellFactory {

    public static CellAgent createCell(CellInfo cellInfo, Fragment fragment, WhiteBoardOwner host) {
        if (cellInfo == null) {
            Log.e("cellUtils", "Failed to construct a null cell");
            return null;
        }
        Class cellType = cellInfo.cellCalss;
        //构造方法中有一个参数，类型为Object
        CellAgent cell = null;
        try {
            Constructor constructor = cellType.getConstructor(Object.class);
            Object object = constructor.newInstance(fragment);
            cell = (CellAgent) object;
        } catch (Exception e) {
            //failed to construct , ignore
        }

        //构造方法中有两个参数，第一个是Fragment，另一个是WhiteBoardOwner
        if (cell == null) {
            try {
                Constructor constructor = cellType.getConstructor(Fragment.class, WhiteBoardOwner.class);
                Object object = constructor.newInstance(fragment, host);
                cell = (CellAgent) object;
            } catch (Exception e) {
//            ignore
            }
        }

        //构造方法不需要参数
        if (cell == null) {
            try {
                cell = (CellAgent) cellType.newInstance();
            } catch (Exception e) {
                //ignore
            }
        }

        //没有合适的构造方法，记录日志
        if (cell == null) {
            Log.e("Shield", cellType.getCanonicalName() + ":Failed to construct Agent");
        }
        return cell;

    }

}
