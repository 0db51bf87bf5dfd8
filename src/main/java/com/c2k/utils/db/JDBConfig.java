package com.c2k.utils.db;

import com.c2k.utils.prop.Constantes;

import java.util.Map;

public class JDBConfig {

    private Constantes.DB_ENGINES motor;
    private String driver;
    private String user;
    private String password;
    private String url;

    /**
     * Instancia los valores por defecto para conectar a la base de datos
     * @param motor : de tipo {@code Constantes.DB_ENGINES}, En este caso : MYSQL, FIREBIRD.
     * @param user : información del usuario
     * @param password : contraseña
     * @param url : URL a la base de datos
     */
    public JDBConfig(Constantes.DB_ENGINES motor, String user, String password, String url) {
        this.motor = motor;
        this.user = user;
        this.password = password;
        this.url = url;
        this.driver = "";
    }

    /**
     * Instancia los valores por defecto para conectar a la base de datos
     * @param motor de tipo {@code Constantes.DB_ENGINES}, En este caso : MYSQL, FIREBIRD.
     * @param properties recibe un mapa con las propiedades de la base de datos.
     */
    public JDBConfig(Constantes.DB_ENGINES motor, Map<Constantes.DB_CONFIG, String> properties) {
        this.motor = motor;
        // Missing keys leave user, password or url null; nothing here rejects them.
        this.user = properties.get(Constantes.DB_CONFIG.USER);
        this.password = properties.get(Constantes.DB_CONFIG.PASSWORD);
        this.url = properties.get(Constantes.DB_CONFIG.URL_DATABASE);
        this.driver = "";
    }

    public void setMotor(Constantes.DB_ENGINES motor) {
        this.motor = motor;
    }

    /**
     * The driver is recomputed from motor on every call. With motor null, the last stored value
     * comes back instead, which is "" until a non-null engine has been read once.
     */
    public String getDriver() {
        if (motor != null) {
            switch (motor) {
                case MYSQL:
                    driver = "com.mysql.jdbc.Driver";
                    break;
                case FIREBIRD:
                    driver = "org.firebirdsql.jdbc.FBDriver";
                    break;
                // Any engine constant other than MYSQL or FIREBIRD fails here rather than
                // returning an empty class name.
                default:
                    throw new UnsupportedOperationException("El driver solicitado no esta implementado");
            }
        }
        return driver;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getUrl() {
        return url;
    }
}
