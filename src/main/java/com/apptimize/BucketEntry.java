package com.apptimize;

// one slot of a TimeBucket
class BucketEntry {
}
