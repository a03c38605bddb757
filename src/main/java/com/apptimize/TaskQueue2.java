/*
 * Supplies two lists of condition rules, for subject and device.
 */
package com.apptimize;

import java.util.List;

public interface TaskQueue2 {
    List<ConditionRule> getSubjectConditions();

    List<ConditionRule> getDeviceConditions();
}
