/*
 * Supplies BypassRules for the held SkinVpnService; each get call constructs a new instance rather
 * than caching one.
 */
package unnamed;

import java.util.function.Supplier;

import ru.solvario.vpn.SkinVpnService;

public final class BypassRulesLoader implements Supplier {
    public final SkinVpnService service;

    public BypassRulesLoader(SkinVpnService service) {
        this.service = service;
    }

    @Override
    public Object get() {
        return new BypassRules(service);
    }
}
