/*
 * Supplies a shared HTTP client chosen by kind when invoked: 0 takes it from BrowserApi, 1 from
 * HttpProvider, and any other value from ServerApi.
 */
package fun.harshit.keelflow.providers;

import kotlin.jvm.functions.Function0;

public final class ProviderSupplier implements Function0 {
    public final int kind;

    public ProviderSupplier(int flags) {
        this.kind = flags;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return BrowserApi.getSharedHttpClient();
            case 1:
                return HttpProvider.sharedClient();
            default:
                return ServerApi.sharedHttpClient();
        }
    }
}
