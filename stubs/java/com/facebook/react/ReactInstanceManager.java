/* Stand-in for React Native's ReactInstanceManager: the app names it only as a parameter type. */
package com.facebook.react;

public class ReactInstanceManager {
}
