/*
 * A comparator that ranks threads by ascending id, using Long.compare so large ids cannot
 * overflow.
 */
package com.apptimize;

import java.util.Comparator;

// Orders threads by id.
class ThreadOrder implements Comparator<Thread> {
    @Override
    public int compare(Thread a, Thread b) {
        return Long.compare(a.getId(), b.getId());
    }
}
