// Stand-in for Immersive Aircraft's Fabric common entrypoint class. Add-ons construct it to make sure
// the host is set up before they register; the stand-in host sets itself up as its classes load.
package immersive_aircraft.fabric;

public final class CommonFabric {
    public CommonFabric() {
    }
}
