// Stand-in for the payment SDK's mp.lib.Tracing: holds the debug tracer, none here.
package mp.lib;

public final class Tracing {
    public static Tracer tracer;
}
