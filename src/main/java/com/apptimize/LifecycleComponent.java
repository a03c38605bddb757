package com.apptimize;

// Marks a part of the library that follows the app's lifecycle.
interface LifecycleComponent {
}
