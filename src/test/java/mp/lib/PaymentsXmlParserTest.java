/*
 * Feeds PaymentsXmlParser a payments list with three entries. It checks that the parser returns
 * the confirmed payment for its own product and skips the confirmed payment of another product
 * that is listed first.
 */
package mp.lib;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import mp.lib.model.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentsXmlParserTest {

    @Test
    public void findsTheConfirmedPaymentOfItsProductBehindAnotherProductsPayment() throws Exception {
        String xml = "<payments_list_response>\n <status>OK</status>\n <payments>\n"
                + "  <payment product_name=\"aaa\" payment_code=\"456487987a665432\" status=\"CONFIRMED\"/>\n"
                + "  <payment product_name=\"eeq\" payment_code=\"303747684a666128\" status=\"CONFIRMED\"/>\n"
                + "  <payment product_name=\"qwq\" payment_code=\"789456111a664578\" status=\"NOT_VERIFIED\"/>\n"
                + " </payments>\n</payments_list_response>";

        Message payment = new PaymentsXmlParser("svc", "user", "eeq", "pc")
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        // The id is the digits of payment_code before the a: 303747684a666128 gives 303747684.
        assertEquals(303747684L, payment.getPaymentId());
        assertEquals("eeq", payment.getProductName());
        // CONFIRMED comes out as status 2.
        assertEquals(2, payment.getStatus());
    }
}
