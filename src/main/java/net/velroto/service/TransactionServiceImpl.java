/*
 * Runs the follow-up steps for a closed retail transaction. Each sale/return line whose item is an
 * event ticket triggers a sign-up message for the transaction's customer through EventService, and
 * the invoice step runs afterwards. The invoice step works only when the session's device has an
 * invoice email setting. It passes that setting's message UUID to the web mailer with the caller's
 * token.
 */
package net.velroto.service;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.velroto.core.model.Item;
import net.velroto.core.model.MessageInstance;
import net.velroto.core.model.Party;
import net.velroto.core.model.RetailTransaction;
import net.velroto.core.model.Token;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TransactionServiceImpl implements TransactionService {

private static final Logger logger = Logger.getLogger(TransactionServiceImpl.class);

@Autowired
private EventService eventService;

@Autowired
private WebMailerConnector webMailerConnector;



	@Override
	public void afterCloseRetailTransaction(Token token, RetailTransaction transaction) {
		
		// standard items
		for (int i = 0; i < transaction.getSalereturnlineitems().size(); i++) {
			if (transaction.getSalereturnlineitems().get(i).getItem() != null) {

				Item item = transaction.getSalereturnlineitems().get(i).getItem();
				
				// event registration
				if (item.getTypecode().equalsIgnoreCase("EventTicket") && item.getEventticket() != null) {
					
					UUID eventuuid = item.getEventticket().getEventuuid();			
					eventService.sendSignUpMessage(token, eventuuid, transaction.getCustomer());

				}

			}
		}
		
		// send retail transaction invoice
		sendRetailTransactionInvoice(token, transaction);
		
	}


	@Override
	public void sendRetailTransactionInvoice(Token token, RetailTransaction transaction) {
		
		
		// When the device has no invoice email configured, nothing is sent and the method returns
		// quietly.
		if (transaction.getSession().getDevice().getInvoiceemail() != null) {

			Party party = transaction.getCustomer();

			
			MessageInstance messageInstance = new MessageInstance();
			messageInstance.setRecipient(party);
			messageInstance.setMessageuuid(transaction.getSession().getDevice().getInvoiceemail().getMessageuuid());
			messageInstance.setTransactionuuid(transaction.getTransactionuuid());
			
			List<MessageInstance> messageinstances =  new ArrayList<MessageInstance>();
			messageinstances.add(messageInstance);
			
			webMailerConnector.sendEmail(token,transaction.getSession().getDevice().getInvoiceemail().getMessageuuid());
			
		}
		
	}

}
