package com.apptimize;

// Owner of a ConnectionFactory: the session whose connections it creates.
interface TransportProvider {
}
