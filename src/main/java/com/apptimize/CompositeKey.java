/*
 * Value key made of a class, a name and an integer position, with equality and hashing over all
 * three so it can key hash maps.
 */
package com.apptimize;

class CompositeKey {
    private final Class<?> type;
    private final String name;
    private final Integer position;

    public CompositeKey(Class<?> type, String name, Integer position) {
        this.type = type;
        this.name = name;
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            CompositeKey that = (CompositeKey)o;
            // Each field is compared null-safely: two nulls match, and null against non-null does
            // not.
            if(this.type != null) {
                if(!this.type.equals(that.type)) {
                    return false;
                }
            } else if(that.type != null) {
                return false;
            }

            if(this.name != null) {
                if(!this.name.equals(that.name)) {
                    return false;
                }
            } else if(that.name != null) {
                return false;
            }

            return this.position != null?this.position.equals(that.position):that.position == null;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hash with multiplier 31 over the three fields, null counting as 0, so all-null keys hash
        // to 0 and equal keys always hash alike.
        int result = this.type != null?this.type.hashCode():0;
        result = 31 * result + (this.name != null?this.name.hashCode():0);
        result = 31 * result + (this.position != null?this.position.hashCode():0);
        return result;
    }
}
