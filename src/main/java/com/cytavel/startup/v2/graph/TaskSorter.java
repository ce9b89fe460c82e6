/*
 * Orders tasks so that each comes before its successors, using a depth-first search for strongly
 * connected components over the successor lists. The constructor wraps every task in a GraphNode.
 * Each sort resets the cycle and order lists, and a component of more than one task stops the
 * search and is kept as the cycle. getOrderedTasks and getCycle both rerun the sort, so they share
 * and overwrite the same two lists.
 */
package com.cytavel.startup.v2.graph;

import com.cytavel.startup.v2.log.LogManager;
import com.cytavel.startup.v2.task.impl.TaskNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TaskSorter {
    private List<TaskNode> tasks;
    private List<GraphNode> nodes = new ArrayList<>();
    /**
     * visit looks up each successor here, so every successor must itself be in the task list.
     */
    private Map<TaskNode, GraphNode> nodeMap = new HashMap<>();
    //记录环中的节点
    private List<TaskNode> cycle = new ArrayList<>();
    /**
     * Filled in post-order and then reversed. When a cycle stops the search, it holds only the
     * tasks already finished, unreversed, and getOrderedTasks still returns it.
     */
    private List<TaskNode> order = new ArrayList<>();

    public TaskSorter(List<TaskNode> tasks) {
        // A null list leaves nodes empty, so sorting returns an empty order.
        if (tasks == null)
            return;
        this.tasks = tasks;
        for (TaskNode task : tasks) {
            GraphNode node = new GraphNode(task);
            nodes.add(node);
            nodeMap.put(task, node);
        }

    }

    private List<TaskNode> topoSort() {
        cycle.clear();
        order = new ArrayList<>();
        Deque<GraphNode> stack = new LinkedList<>();

        for (int i = 0; i < nodes.size(); i++) {
            GraphNode task = nodes.get(i);

            // Zero means never visited, since visit sets index to at least one.
            if (task.index == 0) {
                if (visit(stack, task, 0, order)) {
                    //已找到环，直接返回
                    return null;
                }
            }
        }

        // Components are appended when their search finishes, so successors come first: for A→B→C
        // the list is C, B, A, and reversing gives A, B, C.
        Collections.reverse(order);
        return order;
    }

    private static class GraphNode {
        private final TaskNode task;
        private int index = 0;
        private int lowLink = 0;

        private GraphNode(TaskNode task) {
            this.task = task;
        }

    }

    /**
     * The index argument is the caller's depth, so a start node gets 1 and its first successor 2.
     * lowLink falls to the smallest index reachable among nodes still on the stack.
     */
    private boolean visit(Deque<GraphNode> stack, GraphNode task, int index, List<TaskNode> order) {
        stack.push(task);
        task.index = index + 1;
        task.lowLink = index + 1;

        List<TaskNode> deps = task.task.getSuccessors();
        for (int i = 0; i < deps.size(); i++) {
            TaskNode dep = deps.get(i);
            GraphNode n = nodeMap.get(dep);
            if (n.index == 0) {//后继节点还没有被访问
                if (visit(stack, n, index + 1, order)) {
                    return true;
                }
                task.lowLink = Math.min(task.lowLink, n.lowLink);// 如果后继节点的lowLink比当前节点小，更新当前节点的lowLink
            } else if (stack.contains(n)) {
                //后继节点在栈中，表示发现了环，更新当前节点的lowLink
                task.lowLink = Math.min(task.lowLink, n.index);
            }
        }

        if (task.lowLink == task.index) {//当前节点的lowLink等于自己的index，表示它是一个强连通分量的根
            List<TaskNode> component = new ArrayList<TaskNode>();
            while (true) {
                GraphNode pop = stack.pop();
                component.add(pop.task);
                if (pop == task) {
                    //遇到自己结束
                    break;
                }
            }

            // Two or more tasks in one component reach each other, which is a cycle.
            if (component.size() > 1) {
                //出现环，退出整个深度遍历
                cycle.addAll(component);
                return true;
            }
            //不是一个环，继续遍历
            order.addAll(component);
        }
        return false;
    }

    /**
     * Reruns the sort and logs the names of the cycle's tasks when one is found.
     */
    public List<TaskNode> getOrderedTasks() {

        if (topoSort() == null) {
            LogManager.debug("=====存在循环依赖=====");
            for (TaskNode taskNode : cycle) {
                LogManager.debug("====>" + taskNode.getName());
            }
        }

        return order;
    }

    public List<TaskNode> getCycle() {
        // Re-sorts on every call, replacing the previous order and clearing the previous cycle.
        topoSort();
        if (cycle.size() > 1) {
            return cycle;
        }
        return null;
    }

}
