/*
 * Reads and writes a TextView's horizontal gravity: reads mask getGravity with
 * HORIZONTAL_GRAVITY_MASK, writes go through ViewProperty.applyGravity with that mask, and
 * getGravityMethod finds a TextView method by reflection, using a name built once at class load.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

class TextViewGravityProperty extends ViewProperty {
    private static final String methodName;
    TextViewGravityProperty() {
    }

    @Override
    public Class<TextView> getViewClass() {
        return TextView.class;
    }

    @Override
    public Method getGravityMethod() throws NoSuchMethodException {
        // getMethod sees only public methods and throws NoSuchMethodException if none with this
        // name takes a primitive int.
        return TextView.class.getMethod(methodName, Integer.TYPE);
    }

    @Override
    public void setHorizontalGravity(TextView view, Integer value) {
        ViewProperty.applyGravity(view, value, Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Override
    public Integer getHorizontalGravity(TextView view) {
        // Example: gravity LEFT | TOP is 0x33, and 0x33 & 0x07 leaves 0x03, which is LEFT.
        return view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    static {
        // XOR-decode the obfuscated literal
        char[] methodNameArray = "".toCharArray();
        int length = methodNameArray.length;
        int index = 0;

        while (index < length) {
            char current = methodNameArray[index];
            int key;
            // index % 5 selects one of five XOR keys, so the key sequence repeats every five
            // characters.
            switch(index % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 49;
            }

            methodNameArray[index] = (char) (current ^ key);
            ++index;
        }

        // intern makes equal results share one String instance.
        methodName = (new String(methodNameArray)).intern();
    }
}
