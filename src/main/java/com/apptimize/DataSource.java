package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface DataSource {
    void collectInto(Set<DataSource> set);

    List<PropertyMap> getItems();

    RuleTree getSnapshot();

    JSONObject toJson();

    void refresh(boolean clean, Set<DataSource> visited);
}
