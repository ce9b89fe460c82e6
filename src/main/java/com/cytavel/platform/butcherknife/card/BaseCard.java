/*
 * Card that reads a cell configuration from a CellRegistry, builds or reuses one agent per key,
 * keeps the keys sorted by index, and passes lifecycle events to the agents in that order. bind
 * must run first: it fills orderedItems and agents, then registers the card as an observer of the
 * owner's lifecycle. If the owner is already past CREATED, the lifecycle library replays the
 * missed events, so the cells are created right away. On ON_CREATE each agent gets onCreate, a
 * view from the subclass's createCellView, then bindView. The agents map lives across bind calls,
 * so a later bind reuses agents for known keys, while orderedItems is rebuilt.
 */
package com.cytavel.platform.butcherknife.card;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.cytavel.platform.butcherknife.agent.CellAgent;
import com.cytavel.platform.butcherknife.framework.CellInfo;
import com.cytavel.platform.butcherknife.framework.CellRegistry;
import com.cytavel.platform.butcherknife.framework.WhiteBoard;
import com.cytavel.platform.butcherknife.framework.WhiteBoardOwner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseCard implements LifecycleObserver, WhiteBoardOwner {

    protected Fragment fragment;
    private final WhiteBoard registry;
    private LifecycleOwner owner;

    private static final String TAG = "ButcherKnife";

    public static final String PATH_SEPARATOR = "/";

    public BaseCard(Fragment fragment, WhiteBoard registry, LifecycleOwner owner) {
        this.fragment = fragment;
        this.registry = registry;
        this.owner = owner;
    }

    @Override
    public WhiteBoard getBoard() {
        return registry;
    }


    protected final ArrayList<OrderItem> orderedItems = new ArrayList<>();
    protected final HashMap<String, CellAgent> agents = new HashMap<>();

    public void bind(CellRegistry repository) {
        //加载
        loadCells(repository);

        // Collects the agents that were built, in sorted order; only the size is used, for the log
        // line.
        ArrayList<CellAgent> agentList = new ArrayList<>();
        for (OrderItem item : orderedItems) {
            CellAgent agent = agents.get(item.key);
            if (agent != null) {
                agentList.add(agent);
            }
        }

        Log.d(TAG, "setupAgents size = " + agentList.size());
        owner.getLifecycle().addObserver(this);

    }

    private void loadCells(CellRegistry repository) {
        // Cleared so a repeated bind does not keep duplicate keys; agents is not cleared, so an
        // agent whose key left the config stays in the map but gets no further lifecycle calls.
        orderedItems.clear();
        //读取配置
        Map<String, CellInfo> layoutConfig = readConfig(repository);
        // Null when the registry has neither infos nor types, or when reading it threw; the card
        // then has no items but still observes the lifecycle.
        if (layoutConfig == null) {
            Log.e(TAG, "Failed to find a useful config");
            return;
        }

        // Each entry is tried on its own, so an entry that throws, for example one with a null
        // CellInfo, is logged and skipped without stopping the rest.
        for (Map.Entry<String, CellInfo> config : layoutConfig.entrySet()) {
            try {
                String key = config.getKey();

                if (!agents.containsKey(key)) {
                    // The key enters the order even when construction fails; every lifecycle loop
                    // skips keys that have no agent.
                    orderedItems.add(new OrderItem(config.getValue().index, key));
                    CellAgent agent = createAgent(config.getValue());
                    bindAgent(agent, key, config);
                } else {
                    orderedItems.add(new OrderItem(config.getValue().index, key));
                    bindAgent(agents.get(key), key, config);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        }
        // Sorting after the loop means the map's iteration order does not matter; only index and
        // key decide the final order.
        Collections.sort(orderedItems, ORDER_COMPARATOR);

    }

    /**
     * Stores the agent under its key only when it is non-null, after copying the index and key
     * into it, so a reused agent picks up a changed index.
     */
    private void bindAgent(CellAgent agent, String key, Map.Entry<String, CellInfo> config) {
        if (agent == null) {
            return;
        }
        agent.setIndex(config.getValue().index);
        agent.setKey(key);

        agents.put(key, agent);
    }

    /**
     * Prefers explicit CellInfos; only when those are null does it build one CellInfo per
     * registered type with an empty index, so all such cells tie on index and end up ordered by
     * key.
     */
    private Map<String, CellInfo> readConfig(CellRegistry repository) {
        if (repository.getCellTypes() == null && repository.getCellInfos() == null) {
            return null;
        }
        try {
            Map<String, CellInfo> cellConfig = repository.getCellInfos();
            if (cellConfig == null) {
                cellConfig = new LinkedHashMap<>();
                for (Map.Entry<String, Class<? extends CellAgent>> item : repository.getCellTypes().entrySet()) {
                    cellConfig.put(item.getKey(), new CellInfo(item.getValue(),""));
                }
            }
            // An empty map is still returned, which gives a card with no cells.
            if (cellConfig.size() == 0) {
                Log.e(TAG, " agentListConfig no one should be shown?");
            }
            return cellConfig;
        } catch (Exception e) {
            Log.e("butcherKnfie", e.toString());
        }

        return null;
    }

    /**
     * Tries three constructors in turn and keeps the first that yields a CellAgent; every failure,
     * including a class that is not a CellAgent, is swallowed, and null is returned with a log
     * line when none works.
     */
    private CellAgent createAgent(CellInfo cellInfo) {

        if (cellInfo == null) {
            Log.e(TAG, "Failed to construct a null cell");
            return null;
        }
        Class cellType = cellInfo.cellCalss;
        //构造方法中有一个参数，类型为Object
        CellAgent cell = null;
        try {
            // getConstructor matches only a public constructor whose single parameter is declared
            // exactly as Object, so a (Fragment) constructor is not found here.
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
                // This card is passed as the host, so agents built this way bind and reach the
                // whiteboard through it.
                Object object = constructor.newInstance(fragment,this);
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


    /**
     * Keys without an agent are skipped; the parent passed to bindView is always null.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreateCells() {
        for (OrderItem item : orderedItems) {
            CellAgent agent = agents.get(item.key);

            if (agent != null) {
                agent.onCreate();
                View convertView = createCellView(agent);
                agent.bindView(convertView, null);
                onAgentBound(item.key, agent);
            }
        }
    }

//    可能Host有单独处理的逻辑
    public void onAgentBound(String key, CellAgent agent) {

    }

    /**
     * Called once per agent during ON_CREATE; the result, even null, goes straight to that agent's
     * bindView.
     */
    public abstract View createCellView(CellAgent agent);


    /**
     * Start, resume, pause, stop and destroy all walk the same sorted order, so agents see every
     * phase in index order, teardown included.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void startCells() {
        for (OrderItem item : orderedItems) {
            CellAgent agent = agents.get(item.key);
            if (agent != null)
                agent.onStart();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resumeCells() {
        for (OrderItem item : orderedItems) {
            CellAgent agent = agents.get(item.key);
            if (agent != null)
                agent.onResume();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pauseCells() {
        for (OrderItem item : orderedItems) {
            CellAgent agent = agents.get(item.key);
            if (agent != null)
                agent.onPause();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stopCells() {
        for (OrderItem item : orderedItems) {
            CellAgent agent = agents.get(item.key);
            if (agent != null)
                agent.onStop();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroyCells() {
        // Destroy runs in forward order, not reversed, and the agents stay in both collections
        // afterwards.
        for (OrderItem item : orderedItems) {
            CellAgent agent = agents.get(item.key);
            if (agent != null)
                agent.onDestroy();
        }
    }


    /**
     * Pairs a key with its configured index so sorting needs no lookup in the agents map.
     */
    private static class OrderItem {
        public String index;
        public String key;

        public OrderItem(String index, String key) {
            this.index = index;
            this.key = key;
        }
    }


    /**
     * Index strings compare as text, with the key breaking ties: index "10" sorts before "2", and
     * two cells with index "1" are ordered by key, "a" before "b".
     */
    protected static final Comparator<OrderItem> ORDER_COMPARATOR = new Comparator<OrderItem>() {
        public int compare(OrderItem lhs, OrderItem rhs) {
            if (lhs.index.equals(rhs.index)) {
                return lhs.key.compareTo(rhs.key);
            } else {
                return lhs.index.compareTo(rhs.index);
            }
        }
    };

    /**
     * Agents reach this through register(); it does nothing here, so registering does not change
     * which agents the card drives.
     */
    @Override
    public void bind(CellAgent cellAgent) {

    }
}
