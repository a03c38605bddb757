package com.apptimize;

// A value that stands for a drawable (for example one loaded from a resource or a URL).
interface DrawableSource {
}
