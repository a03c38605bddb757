/*
 * An ArrayList of PropertyMaps whose first element is the root component, tied to the Hub it was
 * made for.
 */
package com.apptimize;

import java.util.ArrayList;

class ComponentList extends ArrayList<PropertyMap> {
    final PropertyMap rootComponent;
    final Hub hub;

    ComponentList(Hub hub, PropertyMap rootComponent) {
        this.hub = hub;
        this.rootComponent = rootComponent;
        this.add(rootComponent);
    }

}
