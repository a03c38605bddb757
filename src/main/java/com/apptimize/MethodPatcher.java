package com.apptimize;

// the owner of a patched method's time span (see TimeSpan)
interface MethodPatcher {
}
