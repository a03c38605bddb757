/*
 * Supplies a config's tests, each as a map of properties.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

interface ConfigStore {
    List<Map<String, Object>> getTests();
}
