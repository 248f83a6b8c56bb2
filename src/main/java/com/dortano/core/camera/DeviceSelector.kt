package com.dortano.core.camera

public object DeviceSelector {
    /**
     * Selects the preferred device from each parent device group, and returns all selected devices.
     *
     * For nodes with a parent device, selects the node with the lowest index from each group.
     * Nodes without parent devices are always included.
     * Resulting list is sorted by index.
     *
     * @param nodes List of V4L2 device nodes
     * @return Filtered list of preferred nodes
     */
    public fun selectPreferred(nodes: List<V4l2Node>): List<V4l2Node> {
        // Nodes with a null parent cannot be grouped, so each is kept.
        val (groupableNodes, standaloneNodes) =
            nodes.partition { it.parentDevice != null }

        val selectedFromGroups =
            groupableNodes
                .groupBy { it.parentDevice }
                .map { (_, nodeGroup) ->
                    nodeGroup.reduce { acc, node ->
                        if (acc.index <= node.index) acc else node
                    }
                }

        // Int.MAX_VALUE indices sort last.
        return (selectedFromGroups + standaloneNodes)
            .sortedBy { it.index }
    }
}
