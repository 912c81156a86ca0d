// Stand-in for the ads SDK's flag store.
package adsinit;

import com.google.android.gms.internal.ads.InitFlags;

public final class ClientFlags {
    public static final ClientFlags instance = new ClientFlags();
    public final Store store = new Store();

    public static final class Store {
        public Boolean read(InitFlags flag) {
            return flag.value();
        }
    }
}
