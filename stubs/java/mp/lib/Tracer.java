// Stand-in for the payment SDK's mp.lib.Tracer: the debug tracer type (the code only reads it).
package mp.lib;

public interface Tracer {
}
