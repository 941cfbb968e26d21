package com.ericsson.cacheDriver.pool;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Holds one value taken from the notification sequence. It is marked free when the value was read.
 */
public class IDItem implements Serializable {

    private static final long serialVersionUID = -6483861250781136899L;

    private static String SQL_SECUENCE = "SELECT TC_NGW_NOTIFICATION_SEQ.nextval FROM DUAL";

    /** id obtenido de la secuencia de notificaciones */
    private BigDecimal id;

    /** identifica si el id esta libre */
    private boolean free;

    /**
     * @param con
     *            Conexion con la que se obtiene el siguiente valor de la secuencia
     */
    public IDItem(Connection con) throws Exception {
        // Statement and result set are closed in finally blocks even when the query throws. The
        // exception still propagates.
        Statement st = con.createStatement();
        try {
            ResultSet rs = st.executeQuery(SQL_SECUENCE);
            try {
                // If no row comes back, id stays null and free stays false.
                if (rs.next()) {
                    id = rs.getBigDecimal(1);

                    // Marca como disponible
                    free = true;
                }
            } finally {
                rs.close();
            }
        } finally {
            st.close();
        }
    }

    public BigDecimal getId() {
        return id;
    }

    public boolean isFree() {
        return free;
    }

}
