/*
 * Reads a payments list response with a pull parser and keeps a Message for the last payment whose
 * product matches the configured one and whose status is CONFIRMED. parse walks the document root,
 * readPaymentListResponse skips the status text and hands the payments element to readPayments,
 * and unexpected elements are logged and skipped. The service id, user id and pricecode given to
 * the constructor are copied into the built Message.
 */
package mp.lib;

import java.io.IOException;
import java.io.InputStream;

import mp.lib.model.Message;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses XML information from Mobile Payment Service to find any confirmed payments.
 * 
 * Equal to:
 * <payments_list_response>
 *  <status>OK</status>
 *  <payments>
 *   <payment product_name="eeq" payment_code="303747684a666128" status="CONFIRMED"/>
 *   <payment product_name="aaa" payment_code="456487987a665432" status="REFUSED"/>
 *   <payment product_name="qwq" payment_code="789456111a664578" status="NOT_VERIFIED"/>
 *  </payments>
 * </payments_list_response>
 *
 */
public final class PaymentsXmlParser {
	/**
	 * Result of parse; it is not cleared when parse starts, so a reused parser returns its earlier
	 * match when a new stream has none.
	 */
	public mp.lib.model.Message payment;
	public String serviceId;
	public String productName;
	public String pricecode;
	public String userId;

	public PaymentsXmlParser(final String serviceId, final String user_id, final String productName, final String pricecode) {
		this.serviceId = serviceId;
		this.userId = user_id;
		this.productName = productName;
		this.pricecode = pricecode;
	}
	
	/*
	 * Parses the stream and returns the last confirmed payment
	 * found for the product, or null if none was found.
	 * The stream is consumed.
	 */
	public final mp.lib.model.Message parse(InputStream stream) throws IOException {
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(stream, null);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					// Tag names are matched ignoring case, while the status attribute must be
					// exactly "CONFIRMED".
					if (parser.getName().equalsIgnoreCase("payments_list_response")) {
						readPaymentListResponse(parser);
					} else {
						unexpectedTag(parser, "readDocument");
					}
				}
				eventType = parser.next();
			}

			return payment;
		} catch (PaymentException e) {
			throw e;
		} catch (Exception e) {
			// IOExceptions pass through; XML errors and others, such as a payment code that is not
			// a number, become a PaymentException with code -5.
			if (e instanceof IOException) throw (IOException)e;
			throw new PaymentException(false, -5, "reason: " + e.getMessage());
		}
	}
	
	public static void unexpectedTag(XmlPullParser parser, String place) throws IOException, XmlPullParserException {
		SdkLog.warning("Unexpected tag " + parser.getName() + " at " + place);
		SdkLog.warning(parser.getPositionDescription());
		skipElement(parser);
	}

	/**
	 * Reads events until the first end tag or the document end without counting nesting; for a
	 * self-closing payment element that is its own end tag.
	 */
	public static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		int eventType = parser.next();

		while (!(eventType == XmlPullParser.END_DOCUMENT || eventType == XmlPullParser.END_TAG)) {
			eventType = parser.next();
		}
	}

	private void readPaymentListResponse(XmlPullParser parser) throws IOException, XmlPullParserException{
		int eventType = parser.next();

		while (!(eventType == XmlPullParser.END_DOCUMENT || eventType == XmlPullParser.END_TAG)) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equalsIgnoreCase("status")) {
					// The status text is skipped, its value is not checked
					parser.nextText();
				} else if (parser.getName().equalsIgnoreCase("payments")) {
					readPayments(parser);
				} else {
					unexpectedTag(parser, "readPaymentListResponse");
				}
			}
			eventType = parser.next();
		}
	}

	private void readPayments(XmlPullParser parser) throws IOException, XmlPullParserException{
		int eventType = parser.next();

		while (!(eventType == XmlPullParser.END_DOCUMENT || eventType == XmlPullParser.END_TAG)) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equalsIgnoreCase("payment")) {
					String pName  = parser.getAttributeValue(null, "product_name");
					String pStatus = parser.getAttributeValue(null, "status");
					// Later matches overwrite earlier ones, so the last confirmed payment in
					// document order wins.
					if (productName.equals(pName) && "CONFIRMED".equals(pStatus)) {
						String paymentCode = parser.getAttributeValue(null, "payment_code");
						// Only the part before the first 'a' is the id, so "303747684a666128"
						// gives 303747684; a code without 'a' is used whole.
						paymentCode = paymentCode.split("a")[0];
						long paymentId = Long.valueOf(paymentCode);
						Message.Builder builder = new Message.Builder(serviceId, userId, paymentId);
						builder.setProduct(productName, 1);
						builder.setPricecode(pricecode);
						payment = builder.build();
						payment.setStatus(pStatus);
					}
					// Moves to the payment element's end tag, so the loop's next() reads the
					// following sibling.
					skipElement(parser);
				} else {
					unexpectedTag(parser, "readPayment");
				}
			}
			eventType = parser.next();
		}
	}
}
