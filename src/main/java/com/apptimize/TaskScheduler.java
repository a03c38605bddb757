/*
 * Empty interface: it declares no methods, so implementing it adds no behaviour.
 */
package com.apptimize;

interface TaskScheduler {
}
