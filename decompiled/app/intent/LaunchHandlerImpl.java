/*
 * Keeps the LaunchHandler contract abstract and adds one shared static Companion instance.
 */
package app.intent;

public abstract class LaunchHandlerImpl extends LaunchHandler {
    public static final LaunchHandlerCompanion Companion = new LaunchHandlerCompanion();
}
