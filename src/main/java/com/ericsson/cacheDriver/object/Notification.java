package com.ericsson.cacheDriver.object;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;

/**
 * Holds one notification built from the posted JSON. It starts in state RECIVED with the receive
 * time given by the caller.
 */
public class Notification implements Serializable {

    private static final long serialVersionUID = 2264330670769687707L;

    /** identifica el estado de "Notification Recived" */
    public static String NOTIFICATION_RECIVED = "RECIVED";

    /** identifica el estado de "Notification Error" */
    public static String NOTIFICATION_ERROR = "ERROR";

    /** identifica el estado de "Notification Sended" */
    public static String NOTIFICATION_SENDED = "SENDED";

    private static final Logger log = Logger.getLogger(Notification.class);

    /** Identificador de la notificacion */
    private BigDecimal id;

    /** Identificador de la plantilla */
    private String templateID;

    /** Version de la plantilla */
    private String templateVersion;

    /** Listado de atributos y valores de la plantilla */
    private Hashtable<String, String> attributeList;

    /** String del que esta generada la notificacion pasado en el post */
    private String originalJsonString;

    /** Estado en el que se ecuentra la notificacion */
    private String state;

    /** Fecha en la que se envio la notificacion */
    private Calendar calendarSended;

    /** Descripcion de la notificacion */
    private String description;

    /** Fecha de recepcion de la notificacion */
    private Date recibedDate;

    /**
     * Constructor con el json que llega por el post y los millisegundos capturados cuando se realiza la llamada
     *
     * @param source
     *            Json de la notificacion
     * @param recibedDate
     *            Fecha en el que se captura la notificacion
     * @throws Exception
     *             Error
     */
    public Notification(String source, long recibedDate) throws Exception {
        originalJsonString = source;
        // Must exist before fillObject runs, because the "vars" branch writes into this table.
        attributeList = new Hashtable<String, String>();
        // Passing false maps the top-level keys to fields. Any JSON error propagates, and the
        // constructor fails.
        fillObject(source, false);
        this.state = Notification.NOTIFICATION_RECIVED;
        this.recibedDate = new Date(recibedDate);
    }

    /**
     * Rellena los datos de la notificacion
     *
     * @param source
     * @param areAttributes
     * @throws Exception
     */
    public void fillObject(String source, boolean areAttributes) throws Exception {
        // Calcula el Json de Entrada
        JSONObject jsonObject = new JSONObject(source);

        // Recibe todos los atributos
        Iterator<String> it = jsonObject.keys();

        // Lee los atributos
        while (it.hasNext()) {
            String name = it.next();

            // Keys match ignoring case. The string form of "vars" is parsed again as JSON with
            // areAttributes true. Only one level is handled: inside it, every key goes to
            // attributeList, including "ID" or "vars".
            if (name.equalsIgnoreCase("vars") && !areAttributes) {
                fillObject(jsonObject.getString(name), true);
            } else if (name.equalsIgnoreCase("ID") && !areAttributes) {
                // The value must be a decimal number string, otherwise NumberFormatException ends
                // the parse.
                this.id = new BigDecimal(jsonObject.getString(name));
            } else if (name.equalsIgnoreCase("templateID") && !areAttributes) {
                this.templateID = jsonObject.getString(name);
            } else if (name.equalsIgnoreCase("templateVersion") && !areAttributes) {
                this.templateVersion = jsonObject.getString(name);
            } else if (areAttributes) {
                attributeList.put(name, jsonObject.getString(name));
            } else {
                // Unknown top-level keys are only logged and are not stored.
                log.info("Attribute not valid, name: " + name + ", value: " + jsonObject.getString(name) + " for item: " + originalJsonString);
            }
        }
    }

    /**
     * @return the templateID
     */
    public String getTemplateID() {
        return templateID;
    }

    /**
     * @param templateID
     *            the templateID to set
     */
    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    /**
     * @return the templateVersion
     */
    public String getTemplateVersion() {
        return templateVersion;
    }

    /**
     * @param templateVersion
     *            the templateVersion to set
     */
    public void setTemplateVersion(String templateVersion) {
        this.templateVersion = templateVersion;
    }

    /**
     * @return the attributeList
     */
    public Hashtable<String, String> getAttributeList() {
        return attributeList;
    }

    /**
     * @param attributeList
     *            the attributeList to set
     */
    public void setAttributeList(Hashtable<String, String> attributeList) {
        this.attributeList = attributeList;
    }

    /**
     * @return the originalJsonString
     */
    public String getOriginalJsonString() {
        return originalJsonString;
    }

    /**
     * @return the state
     */
    public String getState() {
        return state;
    }

    /**
     * @param state
     *            the state to set
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Devuelve la fecha de recepción correctamente formateada para usarla en un insert.
     *
     * @return Fecha en formato de Oracle
     */
    public String getOracleRecivedDate() {
        // In MessageFormat a doubled single quote gives one literal quote. So "05/03/2024
        // 09:07:03" becomes TO_DATE('05/03/2024 09:07:03','DD/MM/YYYY HH24:MI:SS').
        String format = "TO_DATE(''{0}'',''DD/MM/YYYY HH24:MI:SS'')";

        // Fields are read in the JVM default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(recibedDate);

        format = MessageFormat.format(format, returnDate(calendar));

        return format;
    }

    /**
     * Devuelve la fecha de envio correctamente formateada para usarla en un insert.
     *
     * @return Fecha en formato de Oracle
     */
    public String getOracleSendedDate() {
        // Returns the bare SQL word NULL, so the insert stores no send date until
        // registerSendedDate has run.
        if (calendarSended == null) {
            return "NULL";
        }

        String format = "TO_DATE(''{0}'',''DD/MM/YYYY HH24:MI:SS'')";

        format = MessageFormat.format(format, returnDate(calendarSended));

        return format;
    }

    /**
     * Registra la fecha actual como fecha de envio
     */
    public void registerSendedDate() {
        calendarSended = Calendar.getInstance();
    }

    /**
     * Formatea la fecha como DD/MM/YYYY HH24:MI:SS
     *
     * @param calendar
     * @return Fecha formateada
     */
    private String returnDate(Calendar calendar) {
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        // Pads to two digits, so 5 becomes "05". The year is not padded.
        day = day.length() == 1 ? "0" + day : day;

        // Calendar.MONTH is zero-based, so 2 yields "03".
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        month = month.length() == 1 ? "0" + month : month;

        String year = String.valueOf(calendar.get(Calendar.YEAR));

        // HOUR_OF_DAY is 0 to 23, which matches HH24 in the Oracle mask.
        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        hour = hour.length() == 1 ? "0" + hour : hour;

        String minute = String.valueOf(calendar.get(Calendar.MINUTE));
        minute = minute.length() == 1 ? "0" + minute : minute;

        String second = String.valueOf(calendar.get(Calendar.SECOND));
        second = second.length() == 1 ? "0" + second : second;

        return day + "/" + month + "/" + year + " " + hour + ":" + minute + ":" + second;
    }

    /**
     * @return the id
     */
    public BigDecimal getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(BigDecimal id) {
        this.id = id;
    }

}
