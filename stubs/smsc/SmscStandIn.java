/*
 * Stand-in for the SMSC that the SMS platforms send to: a small SMPP server on ch-smpp's
 * DefaultSmppServer, on a localhost port. It accepts any bind, answers each request with its response,
 * keeps what each submit_sm carried and counts the enquire_links.
 */
package smsc;

import com.cloudhopper.commons.charset.CharsetUtil;
import com.cloudhopper.smpp.SmppServerHandler;
import com.cloudhopper.smpp.SmppServerConfiguration;
import com.cloudhopper.smpp.SmppServerSession;
import com.cloudhopper.smpp.SmppSessionConfiguration;
import com.cloudhopper.smpp.impl.DefaultSmppServer;
import com.cloudhopper.smpp.impl.DefaultSmppSessionHandler;
import com.cloudhopper.smpp.pdu.BaseBind;
import com.cloudhopper.smpp.pdu.BaseBindResp;
import com.cloudhopper.smpp.pdu.EnquireLink;
import com.cloudhopper.smpp.pdu.PduRequest;
import com.cloudhopper.smpp.pdu.PduResponse;
import com.cloudhopper.smpp.pdu.SubmitSm;
import com.cloudhopper.smpp.type.Address;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SmscStandIn implements SmppServerHandler {

	/** What each submit_sm carried: "TON/NPI source -> TON/NPI destination: text" */
	public final List<String> received = new CopyOnWriteArrayList<>();

	/** How many enquire_link requests it answered */
	public final AtomicInteger enquireLinks = new AtomicInteger();

	private final DefaultSmppServer server;

	public SmscStandIn(int port) throws Exception {
		SmppServerConfiguration config = new SmppServerConfiguration();
		config.setHost("localhost");
		config.setPort(port);
		config.setJmxEnabled(false);
		server = new DefaultSmppServer(config, this);
		server.start();
	}

	public void stop() {
		server.destroy();
	}

	private static String address(Address address) {
		return address.getTon() + "/" + address.getNpi() + " " + address.getAddress();
	}

	@Override
	public void sessionBindRequested(Long sessionId, SmppSessionConfiguration config, BaseBind bindRequest) {
	}

	@Override
	public void sessionCreated(Long sessionId, SmppServerSession session, BaseBindResp bindResponse) {
		session.serverReady(new DefaultSmppSessionHandler() {
			@Override
			public PduResponse firePduRequestReceived(PduRequest request) {
				if (request instanceof SubmitSm) {
					SubmitSm submit = (SubmitSm) request;
					received.add(address(submit.getSourceAddress()) + " -> " + address(submit.getDestAddress()) + ": "
							+ CharsetUtil.decode(submit.getShortMessage(), CharsetUtil.CHARSET_GSM));
				} else if (request instanceof EnquireLink) {
					enquireLinks.incrementAndGet();
				}
				return request.createResponse();
			}
		});
	}

	@Override
	public void sessionDestroyed(Long sessionId, SmppServerSession session) {
		session.destroy();
	}
}
