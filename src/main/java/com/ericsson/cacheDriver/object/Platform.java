package com.ericsson.cacheDriver.object;

import com.cloudhopper.commons.charset.CharsetUtil;
import com.cloudhopper.smpp.SmppBindType;
import com.cloudhopper.smpp.SmppSession;
import com.cloudhopper.smpp.SmppSessionConfiguration;
import com.cloudhopper.smpp.impl.DefaultSmppClient;
import com.cloudhopper.smpp.impl.DefaultSmppSessionHandler;
import com.cloudhopper.smpp.pdu.EnquireLink;
import com.cloudhopper.smpp.pdu.SubmitSm;
import com.cloudhopper.smpp.pdu.SubmitSmResp;
import com.cloudhopper.smpp.type.Address;
import com.icon.mail.NotificacionesMail;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Sends through SMTP, or through an SMPP session for any other type. The SMPP path needs
 * createSMPPSession first; while session is null, submit throws NullPointerException.
 */
public class Platform {

    public static String PLATFORM_TYPE_SMPP = "SMS";
    public static String PLATFORM_TYPE_SMTP = "SMTP";

    private static final Logger log = Logger.getLogger(Platform.class);

    /** Nombre de la plataforma */
    private String name;

    /** host de la plataforma */
    private String host;

    /** puerto del host de la plataforma */
    private int port;

    /** tipo de la plataforma */
    private String type;

    /** pais de la plataforma */
    private String coutry;

    /** parametros de la plataforma */
    private Hashtable<String, String> parameters;

    /** session SMPP */
    private SmppSession session;

    /** Create a SmppClient bootstrap for our usage */
    private DefaultSmppClient clientBootstrap;

    private ThreadPoolExecutor executor;
    private ScheduledThreadPoolExecutor monitorExecutor;

    private volatile boolean active;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * @param host
     *            the host to set
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * @param port
     *            the port to set
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the coutry
     */
    public String getCoutry() {
        return coutry;
    }

    /**
     * @param coutry
     *            the coutry to set
     */
    public void setCoutry(String coutry) {
        this.coutry = coutry;
    }

    /**
     * @return the parameters
     */
    public Hashtable<String, String> getParameters() {
        return parameters;
    }

    /**
     * @param parameters
     *            the parameters to set
     */
    public void setParameters(Hashtable<String, String> parameters) {
        this.parameters = parameters;
    }

    /**
     * Envia un mensaje o un email dependiendo del tipo
     *
     * @param msisdn
     *            Origen (Msisdn o email de origen)
     * @param smsc
     *            Destino (Msisdn o email de destino)
     * @param message
     *            Mensaje (puede ser el texto en caso del email)
     * @param subject
     *            Cabecera del email
     * @param attached
     *            Adjunto del email
     * @return Respuesta al envio
     */
    public String sendMessage(String msisdn, String smsc, String message, String subject, String attached) throws Exception {
        // Only the exact value "SMTP" takes this branch. Every other type, including "SMS", goes
        // to SMPP, and a null type throws.
        if (type.equals(PLATFORM_TYPE_SMTP)) {
            // Lanza el servicio de mail
            NotificacionesMail notificacionesMail = new NotificacionesMail(host, String.valueOf(port));
            notificacionesMail.setConnectionTimeout("3000");
            notificacionesMail.setReadTimeout("3000");
            notificacionesMail.setWriteTimeout("3000");

            ArrayList<String> destino = new ArrayList<String>();
            // In this branch smsc is the single recipient address and msisdn is the sender.
            destino.add(smsc);

            notificacionesMail.enviarCorreo(msisdn, destino, message, subject, attached);

            return "Email sended";
        } else {
            SubmitSm request = new SubmitSm();

            // The text is encoded with the GSM charset before being set as the short message.
            byte[] textBytes = CharsetUtil.encode(message, CharsetUtil.CHARSET_GSM);

            // TON and NPI parameters must be decimal strings in the range -128 to 127. A missing
            // key or an out-of-range value throws NumberFormatException.
            byte origenTon = new Byte(parameters.get("TON_ORIGEN")).byteValue();
            byte origenNpi = new Byte(parameters.get("NPI_ORIGEN")).byteValue();
            request.setSourceAddress(new Address(origenTon, origenNpi, msisdn));

            byte destinoTon = new Byte(parameters.get("TON_DESTINO")).byteValue();
            byte destinoNpi = new Byte(parameters.get("NPI_DESTINO")).byteValue();
            request.setDestAddress(new Address(destinoTon, destinoNpi, String.valueOf(smsc)));

            request.setShortMessage(textBytes);

            // Blocks for up to 10000 ms waiting for the submit response. This is below the 30000
            // ms request expiry set on the session.
            SubmitSmResp response = session.submit(request, 10000);

            return response.getResultMessage();
        }
    }

    /**
     * Crea la sesion de SMPP
     *
     * @throws Exception
     */
    public void createSMPPSession() throws Exception {

        // Creates a session only when none exists, so repeated calls leave the current session in
        // place.
        if (session == null) {
            // this is the executor used to process requests/responses
            executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

            // this is for the monitoring thread useed to check for any inflight requests that expired
            // recommend 1 minute above what the request expiration timeout is used
            monitorExecutor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1, new ThreadFactory() {
                private AtomicInteger sequence = new AtomicInteger(0);

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setName("SmppClientSessionWindowMonitorPool-" + sequence.getAndIncrement());
                    return t;
                }
            });

            // a single instance of DefaultSmppClient can be used to create many client sessions
            clientBootstrap = new DefaultSmppClient(executor, 1, monitorExecutor);

            // use DefaultSmppSessionHandler or create your own derived from BaseSmppSessionHandler
            // pass a copy of the session's configuration object to relieve the need to cast it
            DefaultSmppSessionHandler sessionHandler = new DefaultSmppSessionHandler();

            SmppSessionConfiguration config = new SmppSessionConfiguration();
            // At most 10 requests may wait unacknowledged at once.
            config.setWindowSize(10);
            config.setName(parameters.get("SESSION_NAME"));
            config.setType(SmppBindType.TRANSMITTER);
            config.setHost(host);
            config.setPort(port);

            // Connection timeout
            config.setConnectTimeout(Integer.parseInt(parameters.get("TIMEOUT")));

            // System Id y Password
            config.setSystemId(parameters.get("SYSTEM_ID"));
            config.setPassword(parameters.get("PASSWORD"));

            // System type
            config.getLoggingOptions().setLogBytes(true);
            config.setSystemType("SMPP");

            // If an submitRequest or deliverSm requestcomes in, the expiry timeout is the amount of time an
            // inflightpair is considered "active" in memory and contributing towarda window slot
            config.setRequestExpiryTimeout(30000);

            // Window monitorinterval should be less than requestExpiryTimeout, this is how often we scan
            // for inflights that have expired
            config.setWindowMonitorInterval(10000);

            // Counters is an optional feature that keeps specific statistics on if a session was bound,
            // how many requests
            // were sent/received and if a failure occurred
            config.setCountersEnabled(true);

            // Create the session
            try {
                session = clientBootstrap.bind(config, sessionHandler);
            } catch (Exception e) {
                // A failed bind releases the client and its thread pools, as destroySMPPSession does.
                clientBootstrap.destroy();
                executor.shutdownNow();
                monitorExecutor.shutdownNow();
                throw e;
            }

            // Must be true before the HandShake thread starts, or its loop exits at once.
            active = true;
            // Lanza el thread de HandShake
            new HandShake().start();
        }
    }

    /**
     * Destruye la sesion de SMPP
     *
     * @throws Exception
     */
    public void destroySMPPSession() throws Exception {

        if (session != null) {
            // Cleared first so the HandShake loop ends after its current sleep or enquire.
            active = false;
            // Waits up to 5000 ms for the unbind before the session and executors are torn down.
            session.unbind(5000);
            session.destroy();
            clientBootstrap.destroy();
            executor.shutdownNow();
            monitorExecutor.shutdownNow();
            // Lets a later createSMPPSession open a new session.
            session = null;
        }
    }

    /**
     * Thread que realiza el HandShake con SMPP
     */
    private class HandShake extends Thread {

        @Override
        public void run() {
            while (active) {
                try {
                    // Sends an enquire link about every 5 s and waits up to 5 s for the reply.
                    // Failures are logged and the loop keeps running.
                    Thread.sleep(5000);
                    session.enquireLink(new EnquireLink(), 5000);
                } catch (Exception e) {
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));

                    // Keeps only the first 500 characters of the stack trace.
                    String errorSend = errors.toString().length() > 500 ? errors.toString().substring(0, 500) : errors.toString();

                    log.error("Error on HandShake platform:" + name + ", Message: " + errorSend);
                }
            }
        }
    }
}
