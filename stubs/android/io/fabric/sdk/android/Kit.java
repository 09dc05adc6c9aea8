// Stand-in for Fabric's Kit (crash reporting service, not reachable here): base type of the kits.
package io.fabric.sdk.android;

public abstract class Kit {
}
