/*
 * An empty class whose instances carry no fields, so only the type itself signals anything.
 */
package com.veldavo.povarenok.util;

public class CloseSplashEvent {

    public CloseSplashEvent() {

    }
}
