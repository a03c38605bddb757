package com.apptimize;

// the public call that asks for tracked data to be sent now (see FlushLogTask)
interface FlushLogCall {
}
