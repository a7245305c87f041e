/*
 * Checks the mail flow of TransactionService against TestBackend. Each test registers canned
 * replies per path with TestBackend.answer, calls the service, and then compares, in order, the
 * paths that TestBackend.requests recorded.
 */
package net.velroto.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.velroto.core.model.Device;
import net.velroto.core.model.EventTicket;
import net.velroto.core.model.Item;
import net.velroto.core.model.Message;
import net.velroto.core.model.RetailTransaction;
import net.velroto.core.model.SaleReturnLineItem;
import net.velroto.core.model.Session;

import org.junit.jupiter.api.Test;

class TransactionServiceTest {

	/**
	 * A null invoiceemailuuid leaves the device without an invoice email, which is the no-mail
	 * case below. The varargs become an immutable list.
	 */
	private static RetailTransaction transaction(UUID invoiceemailuuid, SaleReturnLineItem... lines) {
		Device device = new Device();
		if (invoiceemailuuid != null) {
			device.setInvoiceemail(new Message());
			device.getInvoiceemail().setMessageuuid(invoiceemailuuid);
		}
		RetailTransaction transaction = new RetailTransaction();
		transaction.setSession(new Session());
		transaction.getSession().setDevice(device);
		transaction.setSalereturnlineitems(List.of(lines));
		return transaction;
	}

	/**
	 * Every line built here has an event ticket, so the type code alone separates ticket lines
	 * from other lines.
	 */
	private static SaleReturnLineItem line(String typecode, UUID eventuuid) {
		SaleReturnLineItem line = new SaleReturnLineItem();
		line.setItem(new Item());
		line.getItem().setTypecode(typecode);
		line.getItem().setEventticket(new EventTicket());
		line.getItem().getEventticket().setEventuuid(eventuuid);
		return line;
	}

	@Test
	void afterCloseRetailTransactionSendsEachTicketsSignUpThenTheInvoice() throws Exception {
		TransactionService transactions = TestBackend.service(TransactionService.class);
		UUID eventuuid = UUID.randomUUID();
		UUID signupuuid = UUID.randomUUID();
		UUID invoiceuuid = UUID.randomUUID();
		TestBackend.answer("/v2.0/event/" + eventuuid, 200, "{\"signupemail\":{\"messageuuid\":\"" + signupuuid + "\"}}");
		TestBackend.answer("/v2.0/web-mailer/sendmail", 200, "{\"status\":\"OK\"}");

		// Only the third line has type code eventticket. The Merchandise line and the itemless
		// line must cause no event lookup, so exactly three paths are expected.
		transactions.afterCloseRetailTransaction(TestBackend.token(),
				transaction(invoiceuuid, line("Merchandise", UUID.randomUUID()), new SaleReturnLineItem(), line("eventticket", eventuuid)));

		// The event is fetched before its sign-up mail goes out, and the invoice mail comes last.
		assertEquals(List.of("/v2.0/event/" + eventuuid, "/v2.0/web-mailer/sendmail?emailuuid=" + signupuuid,
				"/v2.0/web-mailer/sendmail?emailuuid=" + invoiceuuid), TestBackend.requests.stream().map(TestBackend.Request::path).toList());
	}

	@Test
	void sendRetailTransactionInvoiceMailsTheDevicesInvoiceEmailOnlyWhenSet() throws Exception {
		TransactionService transactions = TestBackend.service(TransactionService.class);
		UUID invoiceuuid = UUID.randomUUID();
		TestBackend.answer("/v2.0/web-mailer/sendmail", 200, "{\"status\":\"OK\"}");

		transactions.sendRetailTransactionInvoice(TestBackend.token(), transaction(null));
		// With no invoice email set on the device, the service sends no request at all.
		assertTrue(TestBackend.requests.isEmpty());

		transactions.sendRetailTransactionInvoice(TestBackend.token(), transaction(invoiceuuid));
		assertEquals("/v2.0/web-mailer/sendmail?emailuuid=" + invoiceuuid, TestBackend.requests.get(0).path());
	}

}
