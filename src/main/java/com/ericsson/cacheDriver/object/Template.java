package com.ericsson.cacheDriver.object;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * One active template read from the database, with its parameters (name -> type). It is written to and
 * read from the cache files as a serialized object.
 */
public class Template implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Identificador de la plantilla */
    private String id;

    /** Version de la plantilla */
    private String version;

    /** Mensaje de la plantilla */
    private String message;

    /** Remitente del mensaje */
    private String sender;

    /** Cabecera del email */
    private String subject;

    /** tipo de la plantilla (SMS o SMTP) */
    private String type;

    /** Horario de envio */
    private String schedule;

    /** Hora de inicio del envio */
    private String startHour;

    /** Hora de fin del envio */
    private String finishHour;

    /** Cola de la plantilla */
    private String queue;

    /** pais de la plantilla */
    private String country;

    /** parametros de la plantilla */
    private Hashtable<String, String> parameters;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message
     *            the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return the sender
     */
    public String getSender() {
        return sender;
    }

    /**
     * @param sender
     *            the sender to set
     */
    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @param subject
     *            the subject to set
     */
    public void setSubject(String subject) {
        this.subject = subject;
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
     * @return the schedule
     */
    public String getSchedule() {
        return schedule;
    }

    /**
     * @param schedule
     *            the schedule to set
     */
    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    /**
     * @return the startHour
     */
    public String getStartHour() {
        return startHour;
    }

    /**
     * @param startHour
     *            the startHour to set
     */
    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    /**
     * @return the finishHour
     */
    public String getFinishHour() {
        return finishHour;
    }

    /**
     * @param finishHour
     *            the finishHour to set
     */
    public void setFinishHour(String finishHour) {
        this.finishHour = finishHour;
    }

    /**
     * @return the queue
     */
    public String getQueue() {
        return queue;
    }

    /**
     * @param queue
     *            the queue to set
     */
    public void setQueue(String queue) {
        this.queue = queue;
    }

    /**
     * @return the country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @param country
     *            the country to set
     */
    public void setCountry(String country) {
        this.country = country;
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
}
