/*
 * Stand-in for Splunk Mint's log levels (see Mint.java).
 */
package com.splunk.mint;

public enum MintLogLevel {
    Debug
}
