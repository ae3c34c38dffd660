/*
 * Part of the Intercom stand-in (intercom-sdk-base): the client that Intercom.client() returns before
 * Intercom.initialize. The app checks for it by its simple name.
 */
package io.intercom.android.sdk;

class InvalidIntercom extends Intercom {
}
