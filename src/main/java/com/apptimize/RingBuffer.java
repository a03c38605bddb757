/*
 * Fixed-capacity buffer that overwrites its oldest entry once full; every method is synchronized
 * on the instance. toList returns the entries oldest first, and drain returns them and then
 * empties the buffer.
 */
package com.apptimize;

import java.util.ArrayList;

public class RingBuffer<T> {
    private boolean full = false;
    /**
     * Next slot to write. It wraps to 0 on reaching capacity, which also sets full until reset.
     */
    private int head = 0;
    private Object[] array;

    public RingBuffer(int size) {
        this.array = new Object[size];
    }

    public synchronized void add(T value) {
        this.array[this.head] = value;
        this.head++;
        if (this.head == this.array.length) {
            this.full = true;
            this.head = 0;
        }
    }

    public synchronized ArrayList<T> toList() {
        boolean debug = Config.debug;
        ArrayList<T> list = new ArrayList<>();
        // Reads straight from slot 0 in two cases. When not full, entries fill slots 0 to head-1.
        // When full with head 0, the last write filled the final slot, so slot 0 holds the oldest
        // entry.
        if (!this.full || this.head == 0) {
            int count = this.full ? this.array.length : this.head;
            int i = 0;
            while (i != count) {
                list.add((T) this.array[i]);
                i++;
                if (debug) {
                    break;
                }
            }
            if (!debug) {
                return list;
            }
        }
        // Otherwise the oldest entry is at head. For example, with capacity 4 after 6 adds, head
        // is 2 and the order is slots 2, 3, 0, 1.
        int index = this.head;
        while (true) {
            if (index == this.head - 1) {
                break;
            }
            if (index == this.array.length) {
                index = 0;
                if (index == this.head - 1 && !debug) {
                    break;
                }
            }
            list.add((T) this.array[index]);
            index++;
            if (debug) {
                break;
            }
        }
        // The newest entry, at head-1, is added after the loop because the loop stops just before
        // reaching it.
        list.add((T) this.array[this.head - 1]);
        return list;
    }

    /**
     * Resets only the indices; old references stay in the array until they are overwritten.
     */
    private synchronized void reset() {
        this.head = 0;
        this.full = false;
    }

    /**
     * toList and reset both run under this method's lock, which is reentrant, so no add can land
     * between reading and clearing.
     */
    public synchronized ArrayList<T> drain() {
        ArrayList<T> list;
        list = toList();
        reset();
        return list;
    }
}
