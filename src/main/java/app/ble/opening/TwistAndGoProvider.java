/*
 * Exposes a library TwistAndGoOpeningTrigger, built once from the given Context, as the manual
 * opening trigger; getTrigger returns that same instance on every call.
 */
package app.ble.opening;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.TwistAndGoOpeningTrigger;

public class TwistAndGoProvider extends ManualOpeningSupport {
    public TwistAndGoOpeningTrigger twistAndGoTrigger;

    public TwistAndGoProvider(Context ctx) {
        twistAndGoTrigger = new TwistAndGoOpeningTrigger(ctx);
    }

    @Override
    public OpeningTrigger getTrigger() {
        return twistAndGoTrigger;
    }
}
