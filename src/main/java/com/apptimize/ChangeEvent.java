/*
 * Nodes with no children return an empty list, as BuildFlags does.
 */
package com.apptimize;

import java.util.List;

/**
 * A node of the config tree: visited, and holding the nodes below it.
 */
interface ChangeEvent extends Visitable {
    List<ChangeEvent> getChangeEvents();
}
