/*
 * Stand-in for the mail server (setting config.core.emailSmtpHost, port: the mail.smtp.port system
 * property): GreenMail's SMTP server. Each mail it receives is recorded once per recipient
 * ("MAIL <recipient>" and the whole message) in the record folder's smtp.log.
 */
package standin;

import com.icegreen.greenmail.mail.MailAddress;
import com.icegreen.greenmail.mail.MovingMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.user.MessageDeliveryHandler;
import com.icegreen.greenmail.user.UserException;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.mail.MessagingException;

class Smtp
{
	static void start(int port)
	{
		GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		final MessageDeliveryHandler mailboxes = greenMail.getUserManager().getMessageDeliveryHandler();
		greenMail.getUserManager().setMessageDeliveryHandler(new MessageDeliveryHandler()
		{
			public GreenMailUser handle(MovingMessage message, MailAddress recipient) throws MessagingException, UserException
			{
				try
				{
					ByteArrayOutputStream raw = new ByteArrayOutputStream();
					message.getMessage().writeTo(raw);
					StandIns.record("smtp", "MAIL " + recipient.getEmail(), raw.toByteArray());
				}
				catch (IOException e)
				{
					throw new MessagingException("could not record the mail", e);
				}
				// Delivers only into GreenMail's local mailboxes; nothing is relayed as a mail
				// server would.
				return mailboxes.handle(message, recipient);
			}
		});
		greenMail.start();
	}
}
