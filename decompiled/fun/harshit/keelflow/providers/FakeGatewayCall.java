/*
 * Wraps a server name as a one-argument function whose kind picks the action. Kind 0 tests a
 * WatchSpec and kind 1 a PythonTrigger against the name through FakeServerGateway, and any other
 * kind sets the name as the semantics label of the given scope.
 */
package fun.harshit.keelflow.providers;

import kotlin.jvm.functions.Function1;

import fun.harshit.keelflow.engine.PythonTrigger;
import fun.harshit.keelflow.engine.WatchSpec;

import kotlin.Unit;

import semantics.SemanticsHelpers;
import semantics.SemanticsScope;

public final class FakeGatewayCall implements Function1 {
    public final int kind;
    public final String serverName;

    public FakeGatewayCall(String serverName, int kind) {
        this.kind = kind;
        this.serverName = serverName;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.kind) {
            case 0:
                // The argument's runtime type must fit the kind; a mismatched cast throws
                // ClassCastException.
                return FakeServerGateway.matchesWatchId(this.serverName, (WatchSpec) arg);
            case 1:
                return FakeServerGateway.matchesPythonName(this.serverName, (PythonTrigger) arg);
            case 2: {
                SemanticsScope scope = (SemanticsScope) arg;
                SemanticsHelpers.setLabel(scope, this.serverName);
                return Unit.INSTANCE;
            }
            default: {
                SemanticsScope scope = (SemanticsScope) arg;
                SemanticsHelpers.setLabel(scope, this.serverName);
                return Unit.INSTANCE;
            }
        }
    }
}
