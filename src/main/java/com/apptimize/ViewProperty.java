/*
 * Lets a subclass expose part of a TextView's gravity as a MethodAccessor. get and set cast the
 * view to TextView and call the subclass's horizontal gravity accessors. findMethod returns the
 * subclass's gravity method as the one to hook.
 */
package com.apptimize;

import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * A property of a text view read and written through its gravity; the setter is the method to hook.
 */
abstract class ViewProperty extends MethodAccessor {
    ViewProperty() {
        super(TextView.class, Integer.TYPE, "");
    }

    public abstract Class<TextView> getViewClass();

    public abstract Method getGravityMethod() throws NoSuchMethodException;

    public abstract void setHorizontalGravity(TextView view, Integer value);

    public abstract Integer getHorizontalGravity(TextView view);

    static void applyGravity(TextView view, Integer value, int mask) {
        // Replaces only the masked bits. With gravity 0x33, mask 0x07 and value 0x05, the result
        // is (0x33 & ~0x07) | 0x05 = 0x30 | 0x05 = 0x35.
        view.setGravity((view.getGravity() & ~mask) | (value & mask));
    }

    @Override
    Method findMethod() throws NoSuchMethodException {
        return getGravityMethod();
    }

    @Override
    Object get(View view) {
        return getHorizontalGravity((TextView) view);
    }

    @Override
    void set(View view, Object value) {
        // The view must be a TextView and the value an Integer, or the cast throws
        // ClassCastException.
        setHorizontalGravity((TextView) view, (Integer) value);
    }
}
