// Stand-in for the payment SDK's mp.lib.SmallXmlParser. The service XML is the billing provider's
// and is not rebuilt: every service file is refused as unreadable.
package mp.lib;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import mp.lib.model.Service;

public final class SmallXmlParser {
    public SmallXmlParser(Context context, String serviceId, String version) {
    }

    public Service parse(InputStream stream) throws IOException {
        throw new PaymentException(false, -5, "service xml not supported");
    }
}
