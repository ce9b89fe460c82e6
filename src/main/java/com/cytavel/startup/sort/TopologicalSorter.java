/*
 * Orders integer-indexed nodes so that for every added edge from v to w, v comes before w, using
 * Kahn's algorithm: count in-degrees, queue every node that has none, then repeatedly take a
 * queued node and queue each successor whose in-degree drops to zero. Edges must be added before
 * sort is called, and indices must lie between 0 and size minus one.
 */
package com.cytavel.startup.sort;

import com.cytavel.startup.util.StartupLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Vector;

public class TopologicalSorter {
    private int size;
    private ArrayList<Integer>[] edges;

    TopologicalSorter(int size) {
        this.size = size;
        this.edges = new ArrayList[this.size];
        for (int i = 0; i < this.size; i++) {
            this.edges[i] = new ArrayList();
        }
    }

    public void addEdge(int v, int w) {
        this.edges[v].add(w);
    }

    /**
     * Example: size 3 with edges 0 to 2 and 1 to 2 gives in-degrees 0, 0 and 2; nodes 0 and 1 are
     * queued, and 2 is queued only after both are taken, giving 0, 1, 2.
     */
    public List<Integer> sort() {
        int[] indegree = new int[this.size];

        int i;
        for (i = 0; i < this.size; ++i) {
            Iterator iterator = this.edges[i].iterator();

            while (iterator.hasNext()) {
                int node = (Integer) iterator.next();
                ++indegree[node];
            }
        }

        Queue<Integer> queue = new LinkedList<>();

        for (i = 0; i < this.size; ++i) {
            if (indegree[i] == 0) {
                queue.add(i);
            }
        }

        Vector<Integer> topOrder = new Vector<>();
        int cnt = 0;
        while (!queue.isEmpty()) {
            int u = this.pollReady(queue, topOrder);
            Iterator successors = this.edges[u].iterator();

            while (successors.hasNext()) {
                i = (Integer) successors.next();
                // A successor is queued once its last incoming edge is taken.
                if (--indegree[i] == 0) {
                    queue.add(i);
                }
            }
            ++cnt;
        }

        // Nodes on a cycle never reach in-degree zero, so they are left out of the returned list
        // and only an error is logged.
        if (cnt != this.size) {
            if (StartupLog.isEnabled()) {
                StartupLog.error("Exists a cycle in the graph or Exists a tash depends more than one");
            }
        }

        return topOrder;
    }

    private int pollReady(Queue<Integer> queue, Vector<Integer> topOrder) {
        Integer i = queue.poll();
        if (i == null) {
            throw new IllegalStateException("结点的索引不可能是null");
        } else {
            if (!topOrder.contains(i)) {
                topOrder.add(i);
            }

            return i;
        }
    }
}
