/*
 * Holds activity routers in an eagerly created singleton and hands out increasing integer keys, so
 * a router can be looked up again by its key.
 */
package nl.brabezo.geon.parrocomlib.repo;

import java.util.HashMap;
import java.util.Map;

import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;

/**
 * Keeps the registered activity routers, each under the index it was given when added.
 */

public class LifeCycleRepo {
    public static LifeCycleRepo instance;

    private Integer index = 0;
    private Map<Integer, BaseActivityRouter> routerMap = new HashMap<>();

    private LifeCycleRepo() {
    }

    static {
        instance = new LifeCycleRepo();
    }

    public static LifeCycleRepo getInstance() {
        return instance;
    }


    public Integer addBaseActivityRouter(BaseActivityRouter router) {
        // Keys start at 0 and grow by one per call: the first router gets 0, the second 1. Entries
        // are never removed.
        int indexToAdd = index;
        routerMap.put(indexToAdd, router);
        index = index + 1;
        return indexToAdd;
    }


    public BaseActivityRouter getActivityRouter(Integer index) {
        return routerMap.get(index);
    }


}
