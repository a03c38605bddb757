package com.apptimize;

// An operation whose failure is carried by a FailureException.
interface Operation {
}
