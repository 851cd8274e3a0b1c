// Stand-in for the payment SDK's mp.lib.model.MobileNetworkInfo: the operator's country and
// network codes.
package mp.lib.model;

public final class MobileNetworkInfo {
    private final String mcc;
    private final String mnc;

    public MobileNetworkInfo(String mcc, String mnc) {
        this.mcc = mcc;
        this.mnc = mnc;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }
}
