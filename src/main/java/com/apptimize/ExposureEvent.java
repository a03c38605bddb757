/*
 * An event recording an int limit, a fixed set of thread ids and a list of TargetSpec traces, all
 * taken from a SetBuilder. writeJson writes the limit and the ids, then only the traces whose
 * start and end are both set. It adds the traces array only when at least one trace qualifies.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class ExposureEvent extends Event {
    private final int limit;
    /**
     * An unmodifiable view over a private copy, so neither the builder nor callers can change it
     * after construction.
     */
    private final Set<Long> threadIds;
    private final List<TargetSpec> traces;
    /**
     * JSON key for the traces array, computed once in the static initializer.
     */
    private static final String tracesKey;

    static {
        // Derives tracesKey by XOR-ing each character with a mask chosen by its position mod 5,
        // then interns the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int position = 0;
        int end = length;
        char[] buffer = chars;
        int state;
        if (length == 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                char[] work = buffer;
                int offset = position;
                while (true) {
                    char c = work[offset];
                    int mask;
                    switch (position % 5) {
                        case 0:
                            mask = 91;
                            break;
                        case 1:
                            mask = 114;
                            break;
                        case 2:
                            mask = 102;
                            break;
                        case 3:
                            mask = 110;
                            break;
                        default:
                            mask = 68;
                            break;
                    }
                    work[offset] = (char) (c ^ mask);
                    position++;
                    if ((end = end) != 0) {
                        break;
                    }
                    work = buffer;
                    offset = end;
                }
                state = 1;
                continue;
            }
            if ((end = end) <= position) {
                String text = new String(buffer).intern();
                int remaining = end;
                tracesKey = text;
                break;
            }
            state = 0;
        }
    }

    public static SetBuilder<?> factory() {
        return new ListBuilderImpl(EventType.EXPOSURE);
    }

    protected ExposureEvent(SetBuilder<?> builder) {
        super(builder);
        this.limit = builder.limit;
        // The HashSet copy drops duplicate ids and does not keep the builder's order.
        this.threadIds = Collections.unmodifiableSet(new HashSet<Long>(builder.ids));
        this.traces = new ArrayList<TargetSpec>(builder.filters);
    }

    @Override
    protected void writeJson(JSONObject json) throws org.json.JSONException {
        int mode = Event.mode;
        json.put("", this.limit);
        json.put("", new JSONArray(this.threadIds));
        JSONArray tracesJson = new JSONArray();
        for (TargetSpec trace : this.traces) {
            // A trace whose start or end is still -1 is skipped. For example, start 100 and end -1
            // is left out, while start 100 and end 250 is written.
            if (trace.getStart() != -1L && trace.getEnd() != -1L) {
                tracesJson.put(trace.toJson());
            }
            // With Event.mode nonzero, only the first trace is examined.
            if (mode != 0) {
                break;
            }
        }
        // The key is left out entirely, rather than written with an empty array, when no trace
        // qualifies.
        if (tracesJson.length() > 0) {
            json.put(tracesKey, tracesJson);
        }
    }
}
