/*
 * An abstract subtype of ServerConfig that adds no members.
 */
package com.apptimize;

abstract class TestConfig extends ServerConfig {
}
