/* Stand-in for Fabric (io.fabric.sdk.android, not served by any registry here): a kit that Fabric.with takes. */
package io.fabric.sdk.android;

public abstract class Kit {
}
