/* Stand-in for Fabric (io.fabric.sdk.android, not served by any registry here): keeps the kits it is given. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        // Kits are only kept here; Fabric starts them in a shared instance.
        return new Fabric(Arrays.asList(kits));
    }
}
