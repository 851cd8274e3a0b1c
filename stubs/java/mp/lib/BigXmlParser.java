// Stand-in for the payment SDK's mp.lib.BigXmlParser. The offline service XML is the billing
// provider's and is not rebuilt: every file is refused as unreadable.
package mp.lib;

import java.io.InputStream;

import mp.lib.model.MobileNetworkInfo;
import mp.lib.model.Service;

public final class BigXmlParser {
    public BigXmlParser(String serviceId, String serviceName, MobileNetworkInfo networkInfo) {
    }

    public Service parse(InputStream stream) throws PaymentException {
        throw new PaymentException(false, -5, "service xml not supported");
    }
}
